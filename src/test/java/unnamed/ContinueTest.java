/*
 * Saves money 555 to slot 1, changes it, goes back to the title and continues from that slot to
 * check that the saved value comes back. Along the way it checks the week each slot reports and
 * that choosing empty slot 0 does nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueListsTheSavedSlotRefusesAnEmptyOneAndLoadsTheChosenOne() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[] screenVars = (int[]) Emulator.field(scene, "screenVars");
        playerStats[0] = 555;
        Emulator.saveToSlot(1);
        // The money is changed after saving, so a successful load shows up as 555 returning.
        playerStats[0] = 1;

        // Out of the save screen, then back to the title through the options' last entry.
        Emulator.pressKey(-6);
        Emulator.pressKey(-6);
        Emulator.pressKey(-7);
        Emulator.waitForState(scene, 2816);
        // This path leads through the options' last entry; its yes confirmation leads to the title
        // (2304).
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 2304);
        assertEquals(1, scene.titleCursor);
        Emulator.press(Canvas.FIRE);
        assertEquals(1, scene.loadListOpen);
        // getSlotWeek returns the saved week for a filled slot and -1 for an empty one.
        assertEquals(playerStats[2], scene.getSlotWeek(1));
        assertEquals(-1, scene.getSlotWeek(0));

        // Fire on empty slot 0 is refused, so screenVars[61] stays 0.
        Emulator.press(Canvas.FIRE);
        assertEquals(0, screenVars[61]);
        // Down to slot 1, fire, then left and fire to answer yes to loading.
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 3840);
        assertEquals(555, playerStats[0]);
    }
}
