package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. It hands painting, keys, visibility and size changes to the current
 * screen (GameCore.current).
 */
public class GameView extends Canvas {

    /**
     * Creates the canvas in full screen mode.
     */
    public GameView() {
        setFullScreenMode(true);
    }

    /**
     * Paints the current screen.
     * 
     * @param g the graphics context
     */
    protected void paint(Graphics g) {
        GameCore screen = GameCore.current;
        if (screen != null) {
            screen.paint(g);
        }
    }

    /**
     * Passes a key press to the current screen with its game action.
     * 
     * @param keyCode the key code
     */
    protected void keyPressed(int keyCode) {
        GameCore screen = GameCore.current;
        if (screen != null) {
            screen.onKeyPressed(keyCode, actionOf(keyCode));
        }
    }

    /**
     * Passes a key release to the current screen with its game action.
     * 
     * @param keyCode the key code
     */
    protected void keyReleased(int keyCode) {
        GameCore screen = GameCore.current;
        if (screen != null) {
            screen.onKeyReleased(keyCode, actionOf(keyCode));
        }
    }

    /**
     * Resumes the game when the canvas is shown again after a pause. The first show needs no
     * resume: the game thread is running already, and the display has no current screen yet.
     */
    protected void showNotify() {
        if (GameCore.state == 2) {
            GameCore.setState(1);
        }
    }

    /**
     * Pauses the game when the canvas is hidden.
     */
    protected void hideNotify() {
        if (GameCore.state == 1) {
            GameCore.setState(2);
        }
    }

    /**
     * Hands the new size to the current screen, which applies it on its next tick.
     * 
     * @param w the new width
     * @param h the new height
     */
    protected void sizeChanged(int w, int h) {
        GameCore screen = GameCore.current;
        if (screen != null) {
            screen.setPendingSize(w, h);
        }
    }

    /**
     * Returns the game action of a key, or 0 for a key that has none (such as a soft key, for
     * which some phones throw).
     */
    private int actionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
