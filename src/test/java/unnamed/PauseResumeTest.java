/*
 * Pauses and resumes the running MIDlet and checks the effects. pauseApp sets state 2, drops
 * pending input and stops the sound, and the loop then leaves new keys unread. startApp sets state
 * 1, repaints, and plays the same sequence again from play state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseResumeTest {
    @Test
    public void pauseAppStopsTheLoopSoundAndInputAndStartAppResumesThem() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        KTG_CAFE midlet = (KTG_CAFE) GameCore.midlet;
        // The title screen has a sequence playing; it is kept to compare after resuming.
        SoundPlayer playing = SoundPlayer.current;
        assertNotNull(playing);

        scene.getInputSource().push(15);
        midlet.pauseApp();
        assertEquals(2, GameCore.state);
        // Pausing clears the key pushed just before it.
        assertEquals(-1, scene.getInputSource().pop());
        Emulator.waitForSilence();
        // The loop waits, so a key pressed now stays pending.
        scene.getInputSource().push(15);
        Thread.sleep(500);
        assertEquals(15, scene.getInputSource().pop());

        // Clearing currentGraphics shows whether startApp repaints.
        BattleScene.currentGraphics = null;
        midlet.startApp();
        assertEquals(1, GameCore.state);
        assertNotNull(BattleScene.currentGraphics);
        Thread.sleep(500);
        assertSame(playing, SoundPlayer.current);
        assertEquals(0, playing.playState);
    }
}
