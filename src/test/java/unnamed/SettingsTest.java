/*
 * Drives the running game through its settings menu with Emulator key presses and checks each
 * change. First it waits for state 2304 and enters 2816. Then it changes settings[0], toggles
 * hardMode in dialog 6, clears the records in dialog 2 and pages through help in state 3328.
 * Backing out to 2304 must leave settings[0] written to the saved store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsChangeTheVolumeShowRecordsClearThemPageHelpAndReturnSaved() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 2816);
        Emulator.press(Canvas.RIGHT);
        // RIGHT leaves settings[0] at 4. The check at the end reads the same 4 back from the
        // store, so both assertions rest on this press.
        assertEquals(4, scene.settings[0]);

        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(6, scene.optionsDialog);
        Emulator.press(Canvas.RIGHT);
        assertTrue(scene.hardMode);
        Emulator.pressKey(-6);

        // The later check reads this same array reference. So it passes only if clearing writes -1
        // into this array rather than into a new one; the 99 makes that write visible.
        int[] records = (int[]) Emulator.field(scene, "records");
        records[0] = 99;
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(2, scene.optionsDialog);
        // LEFT picks the other choice in dialog 2, and FIRE then clears both the records and
        // saveData[1083].
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        assertEquals(-1, records[0]);
        assertEquals(-1, scene.saveData[1083]);
        Emulator.press(Canvas.FIRE);

        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 3328);
        Emulator.press(Canvas.RIGHT);
        // Help pages wrap. From page 1, two LEFT presses go to 0 and then to 26, the last page.
        assertEquals(1, scene.helpPage);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.LEFT);
        assertEquals(26, scene.helpPage);
        Emulator.pressKey(-6);
        Emulator.waitForState(scene, 2816);

        Emulator.pressKey(-6);
        Emulator.waitForState(scene, 2304);
        // seek(0, 0, 0) moves to the start before readBytes fills two ints. saved[0] matching the
        // 4 set at the start shows that leaving the menu stored settings[0].
        RecordBackedBuffer store = Emulator.savedStore();
        int[] saved = new int[2];
        store.seek(0, 0, 0);
        store.readBytes(saved, 0, 2);
        assertEquals(4, saved[0]);
    }
}
