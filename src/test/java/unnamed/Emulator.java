package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display and drives it with key presses, as a
 * player would.
 */
public class Emulator {
    /** Starts KTG_CAFE headless and returns the game screen once its thread runs it. */
    public static BattleScene start() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "unnamed.KTG_CAFE" });
        long end = System.currentTimeMillis() + 20000;
        while (!(GameCore.current instanceof BattleScene)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game screen never started");
            }
            Thread.sleep(20);
        }
        return (BattleScene) GameCore.current;
    }

    /**
     * Waits until the game's state (nextState & 0xffff00) is the given one for 300 ms: a screen
     * transition flips between its target and 25344, and a new state ignores its first keys.
     */
    public static void waitForState(BattleScene scene, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (int seen = 0; seen < 15; Thread.sleep(20)) {
            seen = (scene.nextState & 0xffff00) == state ? seen + 1 : 0;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " never came; state is " + scene.nextState);
            }
        }
    }

    /** Waits until no sequence plays (after a pause: until the game loop stopped and waits). */
    public static void waitForSilence() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (SoundPlayer.current != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the sound never stopped");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses a key every 300 ms (none during a screen transition) until the game's state is the
     * given one: the way to page through or skip a script.
     */
    public static void pressUntil(BattleScene scene, int state, int keyCode) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while ((scene.nextState & 0xffff00) != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " never came; state is " + scene.nextState);
            }
            if ((scene.nextState & 0xffff00) != 25344) {
                pressKey(keyCode);
            }
            Thread.sleep(100);
        }
        waitForState(scene, state);
    }

    /** Starts a new game from the title menu and skips its scripts to the café menu. */
    public static BattleScene newGame() throws Exception {
        BattleScene scene = start();
        waitForState(scene, 2304);
        press(Canvas.FIRE);
        pressUntil(scene, 12288, -6);
        pressUntil(scene, 3840, ((GameView) GameCore.canvas).getKeyCode(Canvas.FIRE));
        return scene;
    }

    /**
     * From the café menu: puts staff 0, 1 and 2 on the team, answers "start?" yes and pages
     * through the morning script until the business day's opening countdown is over.
     */
    public static void startDay(BattleScene scene) throws Exception {
        int[] playerStats = (int[]) field(scene, "playerStats");
        press(Canvas.FIRE);
        for (int staff = 0; staff < 3; staff++) {
            // Up puts the raised staff member on the team and never takes one off.
            for (int i = 0; i < 10 && playerStats[24] != staff && playerStats[25] != staff
                    && playerStats[26] != staff; i++) {
                press(Canvas.UP);
            }
            press(Canvas.RIGHT);
        }
        pressKey(-6);
        for (int i = 0; i < 4; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        pressUntil(scene, 8448, ((GameView) GameCore.canvas).getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 200 && scene.dayPhase < 2; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Ends the business day with the left soft key (turning the pages of a staff show with fire
     * when one is up) and skips the evening script to the weekly result.
     */
    public static void endDay(BattleScene scene) throws Exception {
        while ((scene.nextState & 0xffff00) == 8448) {
            if (scene.dayPhase == 4) {
                press(Canvas.FIRE);
            } else {
                pressKey(-6);
            }
        }
        pressUntil(scene, 9216, -6);
    }

    /** From the café menu: the save entry, the given slot, and yes. */
    public static void saveToSlot(int slot) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        for (int i = 0; i < slot; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
    }

    /** Opens the game's record store "KTGCAFE" the way the game does and checks its CRC. */
    public static RecordBackedBuffer savedStore() {
        RecordBackedBuffer store = new RecordBackedBuffer();
        store.open((KTG_CAFE) GameCore.midlet, "KTGCAFE", 2);
        store.setRecordSize(0, 2);
        store.setRecordSize(1, 4916);
        if (!store.verify()) {
            throw new AssertionError("the record store fails its CRC check");
        }
        return store;
    }

    /** Reads one of the game's private fields, such as playerStats. */
    public static Object field(BattleScene scene, String name) throws Exception {
        java.lang.reflect.Field field = BattleScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(scene);
    }

    /** Presses and releases the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    public static void press(int gameAction) throws InterruptedException {
        GameView view = (GameView) GameCore.canvas;
        pressKey(view.getKeyCode(gameAction));
    }

    /** Presses and releases a key code; -6 and -7 are the left and right soft keys. */
    public static void pressKey(int keyCode) throws InterruptedException {
        GameView view = (GameView) GameCore.canvas;
        view.keyPressed(keyCode);
        Thread.sleep(150);
        view.keyReleased(keyCode);
        Thread.sleep(250);
    }
}
