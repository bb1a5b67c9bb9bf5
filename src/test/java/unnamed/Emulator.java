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

    /** Waits until the game's state (nextState & 0xffff00) is the given one. */
    public static void waitForState(BattleScene scene, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while ((scene.nextState & 0xffff00) != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " never came; state is " + scene.nextState);
            }
            Thread.sleep(20);
        }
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
