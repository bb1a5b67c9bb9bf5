/*
 * Plays sequence 3 and follows SoundPlayer.current and playState through volume changes. Volume 0
 * stops the sequence and clears current. The next nonzero volume restarts that same sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest {
    @Test
    public void loadScenePlaysItsSequenceAndVolumeZeroMutesUntilTheNextVolumeRestartsIt() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        SoundPlayer sequence = scene.midiSequences[3];
        // volume is a static field, so it is read by reflection with a null receiver.
        Field volume = SoundPlayer.class.getDeclaredField("volume");
        volume.setAccessible(true);

        scene.playMusic(3);
        assertSame(sequence, SoundPlayer.current);
        assertEquals(0, sequence.playState);
        scene.setVolume(2);
        // Level 2 gives 40 and level 5 gives 100, which is 20 per level.
        assertEquals(40, volume.get(null));

        scene.setVolume(0);
        assertNull(SoundPlayer.current);
        assertEquals(1, sequence.playState);

        scene.setVolume(5);
        assertSame(sequence, SoundPlayer.current);
        assertEquals(0, sequence.playState);
        assertEquals(100, volume.get(null));
    }
}
