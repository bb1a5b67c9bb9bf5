/*
 * Plays a one-tick sequence that ends in the -1 marker through an AnimationPlayer and paints it on
 * each tick; the test asserts nothing, so it passes when no tick throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimationPlayerTest {
    @Test
    public void aSequenceThatReachesItsEndMarkerKeepsPaintingItsLastFrame() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        AnimationData[] frames = (AnimationData[]) Emulator.field(scene, "spriteFrames");
        // One sequence: frame 0 for one tick, then the end marker -1.
        FrameSet once = new FrameSet(new byte[] { 0, 1, 0, 2, 0, 0, 0, 1, -1, -1, 0, 0 });
        AnimationPlayer player = new AnimationPlayer();
        player.init(frames[0], once, scene.images[0], scene.images[0]);
        Graphics g = Image.createImage(240, 240).getGraphics();
        // Three ticks run the one-tick frame, then reach the end marker, then paint once more
        // after it.
        for (int tick = 0; tick < 3; tick++) {
            player.advance();
            player.paint(g, scene.painter, 0);
        }
    }
}
