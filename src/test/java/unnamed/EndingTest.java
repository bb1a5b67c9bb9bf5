/*
 * Pushes the game to the top rank with money and a week number, runs the ending, and checks that
 * the week record is inserted into the records table in order and saved with a valid CRC. It then
 * checks that the credits scroll and that the soft key skips them through the records page back to
 * the title.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest {
    @Test
    public void reachingTheTopRankRunsTheEndingSavesTheRecordAndRunsTheCredits() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[] records = (int[]) Emulator.field(scene, "records");
        Emulator.startDay(scene);
        playerStats[0] = 4500; // rank 0 needs coords[113]
        playerStats[2] = 20;
        // With 10 and 50 already recorded, week 20 must go between them; unused slots stay -1.
        int[] expected = { 10, 20, 50, -1, -1, -1, -1, -1, -1, -1 };
        java.util.Arrays.fill(records, -1);
        records[0] = 10;
        records[1] = 50;
        Emulator.endDay(scene);
        int fire = ((GameView) GameCore.canvas).getKeyCode(Canvas.FIRE);
        // Fire pages through the evening until state 6912, where the rank has become 0.
        Emulator.pressUntil(scene, 6912, fire);
        assertEquals(0, playerStats[3]);

        // The ending script, then the record goes into the table in week order and is saved.
        for (int i = 0; i < 60 && scene.subState == 0; i++) {
            Emulator.press(Canvas.FIRE);
        }
        assertArrayEquals(expected, records);
        // The store is opened with the record layout the game uses: 2 bytes and 4916 bytes.
        RecordBackedBuffer store = new RecordBackedBuffer();
        store.open((KTG_CAFE) GameCore.midlet, "KTGCAFE", 2);
        store.setRecordSize(0, 2);
        store.setRecordSize(1, 4916);
        assertTrue(store.verify());
        // 4916 bytes read as 1229 ints.
        int[] saved = new int[1229];
        store.seek(1, 0, 0);
        store.readInts(saved, 0, 1229);
        // Record table entries 1 and 2 (20 and 50) sit at ints 1084 and 1085.
        assertEquals(20, saved[1084]);
        assertEquals(50, saved[1085]);

        // The credits scroll; the left soft key skips them to the records page, then the title.
        Emulator.waitForState(scene, 6912);
        // subState 2 is the credits; scrollX must shrink over 500 ms as they scroll.
        assertEquals(2, scene.subState);
        int scroll = scene.scrollX;
        Thread.sleep(500);
        assertTrue(scene.scrollX < scroll);
        Emulator.pressKey(-6);
        // The left soft key jumps to subState 7, the records page.
        assertEquals(7, scene.subState);
        Emulator.pressUntil(scene, 2304, fire);
    }
}
