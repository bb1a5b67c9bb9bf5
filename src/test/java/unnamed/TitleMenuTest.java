/*
 * Boots to state 2304 and checks that DOWN moves titleCursor through three entries. It then paints
 * the scene onto a 240×320 image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void bootsThroughLoadingToTheTitleMenuWhoseCursorMovesDown() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        int before = scene.titleCursor;
        Emulator.press(Canvas.DOWN);
        // The modulo makes the check hold when the cursor starts on the last entry, where 2 wraps
        // to 0.
        assertEquals((before + 1) % 3, scene.titleCursor);

        // A soft key with no label still lets the status bar paint.
        scene.setStatus(null, Updatable.softKeyLabels[6]);
        // Passes as long as paint throws nothing; no pixels are checked.
        scene.paint(Image.createImage(240, 320).getGraphics());
    }
}
