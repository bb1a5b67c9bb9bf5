/*
 * Drives the café menu with key presses and checks where the cursor and menu mode land. It also
 * draws the rank list and collection book pages into a recording Graphics so the text they produce
 * can be inspected. The main menu cursor lives in choiceValues[0] and wraps both ways. Each
 * sub-screen keeps its own choiceValues slot, and the left soft key (-6) backs out one level at a
 * time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CafeMenuTest {
    @Test
    public void entriesMoveAndInfoShowsIntroRankListStaffProfileAndCollectionBook() throws Exception {
        BattleScene scene = Emulator.newGame();
        // Up from entry 0 wraps to the last of five entries (index 4).
        Emulator.press(Canvas.UP);
        assertEquals(4, scene.choiceValues[0]);
        // Three downs from 4 wrap through 0 and 1 to land on entry 2: 4→0→1→2.
        for (int i = 0; i < 3; i++) {
            Emulator.press(Canvas.DOWN);
        }
        assertEquals(2, scene.choiceValues[0]);
        Emulator.press(Canvas.FIRE);
        assertEquals(1, scene.menuMode);
        // The intro takes three fire presses, with menuStep staying 0 on each page; the third one
        // returns to the info list with its cursor on entry 1.
        for (int page = 0; page < 3; page++) {
            assertEquals(0, scene.menuStep);
            Emulator.press(Canvas.FIRE);
        }
        assertEquals(1, scene.menuStep);

        // Rank list: page 2 goes on with the rivals after page 1's (rank 9, the last row).
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(5, scene.menuMode);
        // Right sets hardMode, so the page drawn below is the hard-mode rank list.
        Emulator.press(Canvas.RIGHT);
        assertTrue(scene.hardMode);
        final StringBuffer drawn = new StringBuffer();
        final int[] y = new int[2]; // the last text's y; the gap above a page number "n/23"
        // Only drawString records anything; the image, region and color calls are overridden to do
        // nothing.
        Graphics recorder = new Graphics() {
            public void drawString(String s, int x, int ty, int anchor) {
                drawn.append(s).append('\n');
                // The gap is measured only when the page-number string is drawn, as its y minus
                // the y of the text drawn just before it.
                y[1] = s.endsWith("/23") ? ty - y[0] : y[1];
                y[0] = ty;
            }
            public void drawImage(Image img, int x, int ty, int anchor) {
            }
            public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int g, int h) {
            }
            public void setColor(int rgb) {
            }
        };
        scene.drawRankingPage(recorder, 0);
        assertTrue(drawn.toString(), drawn.indexOf(scene.labels[126] + scene.labels[217]) >= 0);
        Emulator.press(Canvas.LEFT);
        assertFalse(scene.hardMode);
        // The left soft key leaves the rank list and returns to the info list (menuMode 1).
        Emulator.pressKey(-6);
        assertEquals(1, scene.menuMode);

        // Staff profile: left/right change the member (low byte), down turns to page 2.
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.FIRE);
        assertEquals(6, scene.menuMode);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.DOWN);
        // Left wraps member 0 to 4 in the low byte, and down adds 256 for page 2, giving 260.
        assertEquals(4 + 256, scene.choiceValues[6]);
        Emulator.pressKey(-6);

        // Collection book: 23 pages of six for the 136 items, wrapping.
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(7, scene.menuMode);
        // Left from page 0 wraps to the last page, 22, of the 23.
        Emulator.press(Canvas.LEFT);
        assertEquals(22, scene.choiceValues[7]);
        scene.drawCollectionPage(recorder, 22);
        // The page number must sit at least one font height below the last row, so the two do not
        // overlap.
        assertTrue(y[1] >= scene.painter.fontHeight);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.RIGHT);
        // Two rights go from 22 through the wrap to 0 and then to 1.
        assertEquals(1, scene.choiceValues[7]);
        Emulator.pressKey(-6);
        Emulator.pressKey(-6);
        assertEquals(0, scene.menuMode);
    }
}
