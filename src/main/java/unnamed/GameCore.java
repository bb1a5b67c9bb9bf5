package unnamed;

import au.Authorize;

import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public class GameCore implements Runnable, CommandListener, ItemStateListener {
    private int[][] hitRegions = null;
    private boolean hasPendingTouch = false;
    private int touchX;
    private int touchY;
    private int hitIndex;
    public static int lastKeyCode = -1;
    public static boolean quitRequested = false;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean repaintEnabled = true;
    private static volatile long lastFrameTime;
    private static boolean firstFrame = true;
    public static Display display;
    public static MIDlet midlet;
    public static Canvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    public static int pendingWidth;
    public static int pendingHeight;
    public static boolean sizeChanged;
    public static GameCore current;
    public static GameCore mainScreen;
    public static volatile int state;
    public static Command leftCommand;
    public static Command rightCommand;
    public String leftLabel;
    public String rightLabel;
    public static Object emptyLock = new int[0];
    public GameCore parentScreen;
    public int commandCode;
    public static volatile int pressedKeyCode = 0;
    public static volatile int pressedAction = 0;
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Records the key pressed last.
     * 
     * @param keyCode the key code
     * @param action its game action
     */
    public void onKeyPressed(int keyCode, int action) {
        pressedKeyCode = keyCode;
        pressedAction = action;
    }

    /**
     * Hook receiving a key release; does nothing by default.
     * 
     * @param keyCode the key code
     * @param action its game action
     */
    public void onKeyReleased(int keyCode, int action) {
    }

    /**
     * Forgets the key pressed last.
     */
    public void clearPressedKey() {
        pressedKeyCode = 0;
        pressedAction = 0;
    }

    /**
     * Handles item state changes for the choice group.
     * 
     * @param item the changed item
     */
    public void itemStateChanged(Item item) {
        DialogHelper.selectedIndex = DialogHelper.choiceGroup.getSelectedIndex();
    }

    /**
     * Clears the pending touch event.
     */
    public void clearTouch() {
        hasPendingTouch = false;
        touchX = Integer.MIN_VALUE;
        touchY = Integer.MIN_VALUE;
    }

    /**
     * Returns the hit regions for touch detection.
     * 
     * @return the hit regions array
     */
    public int[][] getHitRegions() {
        return hitRegions;
    }

    /**
     * Checks if a point is inside a rectangular region.
     * 
     * @param px the point X coordinate
     * @param py the point Y coordinate
     * @param rx the rectangle X position
     * @param ry the rectangle Y position
     * @param rw the rectangle width
     * @param rh the rectangle height
     * @return true if the point is inside the rectangle
     */
    public boolean isInsideRect(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
    }

    /**
     * Finds which hit region contains the given point.
     * 
     * @param px the point X coordinate
     * @param py the point Y coordinate
     * @param regions the hit regions to search
     * @return the hit region's data values, or null if no hit
     */
    public int[] findHitRegion(int px, int py, int[][] regions) {
        for (int i = 0; i < regions.length; i++) {
            if (isInsideRect(px, py, regions[i][0], regions[i][1], 
                             regions[i][2], regions[i][3])) {
                hitIndex = i;
                return new int[] { regions[i][4], regions[i][5] };
            }
        }
        return null;
    }

    /**
     * Called when the state changes.
     */
    public void onStateChanged() {
    }

    /**
     * Sets the pending size for delayed resize.
     * 
     * @param width the new width
     * @param height the new height
     */
    public void setPendingSize(int width, int height) {
        pendingWidth = width;
        pendingHeight = height;
        sizeChanged = true;
    }

    /**
     * Called when the size changes.
     */
    public void onSizeChanged() {
    }

    /**
     * Paints the screen content.
     * 
     * @param g the graphics context
     */
    public void paint(Graphics g) {
    }

    /**
     * Returns the next screen in the navigation chain.
     * 
     * @return the next screen, or null to exit
     * @throws Exception if navigation fails
     */
    public GameCore nextScreen() throws Exception {
        return null;
    }

    /**
     * Returns the screen width.
     * 
     * @return the screen width in pixels
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns the screen height.
     * 
     * @return the screen height in pixels
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Sets the current displayable.
     * 
     * @param d the displayable to set
     */
    public static void setDisplayable(Displayable d) {
        display.setCurrent(d);
        while (display.getCurrent() != d) {
            sleep(100L);
        }
    }

    /**
     * Shows a message dialog.
     * 
     * @param message the message to display
     */
    public static void showMessage(String message) {
        DialogHelper.showMessage("", message, "", null, display, mainScreen);
    }

    /**
     * Shows a yes/no question dialog.
     * 
     * @param message the question to display
     * @param yesSecond true if choice index 1 means yes, false if choice index 0 does
     * @return true if the choice meaning yes was selected
     */
    public static boolean askYesNo(String message, boolean yesSecond) {
        if (yesSecond) {
            ChoiceCodes.setNoIndex(0);
            ChoiceCodes.setYesIndex(1);
            DialogHelper.showChoice("", message, "", "", null, display, mainScreen);
        } else {
            ChoiceCodes.setYesIndex(0);
            ChoiceCodes.setNoIndex(1);
            DialogHelper.showChoice("", message, "", "", null, display, mainScreen);
        }
        if (DialogHelper.getSelectedIndex() == ChoiceCodes.getNoIndex()) {
            return false;
        }
        if (DialogHelper.getSelectedIndex() == ChoiceCodes.getYesIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Initializes the application framework.
     * 
     * @param midlet the MIDlet instance
     */
    public static void init(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        GameCore.midlet = midlet;
        canvas = new GameView();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        mainScreen = new GameCore();
        current = mainScreen;
    }

    /**
     * Returns the current state.
     * 
     * @return the state value
     */
    public static int getState() {
        return state;
    }

    /**
     * Sets the new state.
     * 
     * @param newState the state to set
     */
    public static void setState(int newState) {
        state = newState;
        current.onStateChanged();
        if (newState == 2) {
            ProgressTracker.setEnabled(true);
        }
    }

    /**
     * Puts the current thread to sleep.
     * 
     * @param ms milliseconds to sleep
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * Ticks the game loop for the specified number of milliseconds.
     * 
     * @param frameMs milliseconds per frame
     * @return true if tick succeeded, false if state is stopped
     */
    public static boolean tick(long frameMs) {
        if (state == 0) {
            return false;
        }
        if (state == 2) {
            current.onKeyReleased(pressedKeyCode, pressedAction);
            current.clearPressedKey();
            SoundPlayer savedItem = SoundPlayer.current;
            int savedValue = savedItem == null ? 1 : savedItem.playState;
            SoundPlayer.stopPlaying();
            while (state == 2) {
                sleep(150L);
            }
            if (savedItem != null && savedValue == 0) {
                try {
                    savedItem.play(0);
                } catch (Exception ex) {
                }
            }
        }
        if (current.hitRegions != null && current.hasPendingTouch) {
            int[] pos = current.findHitRegion(current.touchX, current.touchY, 
                                              current.getHitRegions());
            if (pos != null) {
                pressedAction = pos[0];
                pressedKeyCode = pos[1];
            }
            current.clearTouch();
        }
        if (sizeChanged) {
            screenWidth = pendingWidth;
            screenHeight = pendingHeight;
            sizeChanged = false;
            current.onSizeChanged();
        }
        repaintNow();
        Thread.yield();
        long remaining = frameMs - (System.currentTimeMillis() - lastFrameTime);
        if (remaining > 0L) {
            sleep(remaining);
        }
        lastFrameTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Immediately repaints the canvas.
     */
    public static void repaintNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Returns the canvas used as displayable.
     * 
     * @return the displayable
     */
    public Displayable getDisplayable() {
        return canvas;
    }

    /**
     * Sets the labels for the left and right softkeys.
     * 
     * @param left the left label
     * @param right the right label
     */
    public void setLabels(String left, String right) {
        if (left != null) {
            leftLabel = left.length() == 0 ? null : left;
        }
        if (right != null) {
            rightLabel = right.length() == 0 ? null : right;
        }
        if (current == this) {
            refresh();
        }
    }

    /**
     * Refreshes the current screen.
     */
    public void refresh() {
        clearPressedKey();
        if (leftCommand == null ? leftLabel == null : leftCommand.getLabel().equals(leftLabel)) {
            if (rightCommand == null) {
                if (rightLabel == null) {
                }
            } else if (rightCommand.getLabel().equals(rightLabel)) {
            }
        }
        if (display.getCurrent() != canvas) {
            setDisplayable(canvas);
        }
    }

    /**
     * Changes to a new screen.
     * 
     * @param target the target screen
     * @throws Exception if screen change fails
     */
    public static void changeScreen(GameCore target) throws Exception {
        if (current != mainScreen) {
            GameCore original = current;
            GameCore screen = target;
            do {
                screen.refresh();
                current = screen;
                screen = screen.nextScreen();
            } while (state != 0 && screen != null);
            original.refresh();
            current = original;
        } else {
            current = target;
            new Thread(mainScreen).start();
        }
    }

    /**
     * Thread run method.
     */
    public void run() {
        state = 1;
        try {
            GameCore screen = current;
            while (true) {
                screen.refresh();
                current = screen;
                screen = screen.nextScreen();
                if (state == 0 || screen == null) {
                    current = mainScreen;
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            showMessage("");
            quitRequested = true;
            showMessage("");
        }
        exitApp();
    }

    /**
     * Handles command actions.
     * 
     * @param command the command executed
     * @param d the displayable
     */
    public void commandAction(Command command, Displayable d) {
        if (command == leftCommand) {
            onKeyPressed(-6, 0);
        } else if (command == rightCommand) {
            onKeyPressed(-7, 0);
        }
        DialogHelper.dialogDone = true;
    }

    /**
     * Sets the command code.
     * 
     * @param code the command code
     */
    public void setCommandCode(int code) {
        commandCode = code;
    }

    /**
     * Opens the platform URL of the given type.
     * 
     * @param type the URL type
     * @param message the confirmation message
     */
    public static void showDialog(int type, String message) {
        String url = "";
        switch (type) {
            case 0:
                url = Authorize.a(4);
                break;
            case 1:
                if (message == null) {
                    message = "";
                }
                url = Authorize.a(2);
                break;
        }
        openUrl(url, message);
    }

    /**
     * Opens a URL through the platform after an optional confirmation, then exits.
     * 
     * @param url the URL to request
     * @param message the confirmation message, or null to open without asking
     */
    public static void openUrl(String url, String message) {
        boolean confirmed = false;
        if (message != null) {
            confirmed = askYesNo(message, true);
        }
        int errorCode = 0;
        try {
            if (message == null || confirmed) {
                SoundPlayer.releaseAll();
                midlet.platformRequest(url);
            }
        } catch (ConnectionNotFoundException e) {
            errorCode = 1;
        } catch (SecurityException e) {
        } catch (Exception e) {
            errorCode = 2;
        }
        if (errorCode == 1) {
            showMessage("");
        } else if (errorCode == 2) {
            showMessage("");
        }
        quitRequested = true;
        exitApp();
    }

    /**
     * Exits the application.
     */
    public static void exitApp() {
        state = 0;
        SoundPlayer.stopPlaying();
        if (!quitRequested) {
            int result = Authorize.a();
            switch (result) {
                case 0:
                    break;
                case 1:
                    showMessage("");
                case 2:
                    break;
            }
        }
        midlet.notifyDestroyed();
    }
}
