package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start sets up the framework and runs the game screen on its own thread;
 * later starts resume it.
 */
public class KTG_CAFE extends MIDlet {
    private boolean started;

    /**
     * Starts the game the first time, resumes it afterwards.
     */
    protected void startApp() {
        if (started) {
            GameCore.setState(1);
            return;
        }
        started = true;
        GameCore.init(this);
        try {
            GameCore.changeScreen(new BattleScene(this));
        } catch (Exception e) {
            e.printStackTrace();
            notifyDestroyed();
        }
    }

    /**
     * Pauses the game.
     */
    protected void pauseApp() {
        if (started) {
            GameCore.setState(2);
        }
    }

    /**
     * Stops the sound.
     * 
     * @param unconditional whether the MIDlet must end
     */
    protected void destroyApp(boolean unconditional) {
        SoundPlayer.stopPlaying();
    }
}
