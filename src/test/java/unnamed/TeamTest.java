/*
 * Opens the team menu (menuMode 2) from a new game and edits the three team slots held in
 * playerStats[24..26]. Key -6 is refused with menuStep 4 while a slot holds 5. Once all three
 * slots hold staff, leaving writes each member's slot into cardStats[i][17].
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TeamTest {
    @Test
    public void staffGoInAndOutOfTheSlotsAnEmptySlotWarnsAndAFullTeamIsStored() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[][] cardStats = (int[][]) Emulator.field(scene, "cardStats");
        Emulator.press(Canvas.FIRE);
        assertEquals(2, scene.menuMode);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.FIRE);
        // The first selection puts staff 1 into the middle slot, and 5 fills the third.
        assertArrayEquals(new int[] { 0, 1, 5 }, Arrays.copyOfRange(playerStats, 24, 27));

        Emulator.pressKey(-6);
        assertEquals(2, scene.menuMode);
        assertEquals(4, scene.menuStep);
        Emulator.press(Canvas.FIRE);
        // FIRE dismisses the warning and returns to step 1.
        assertEquals(1, scene.menuStep);

        Emulator.press(Canvas.DOWN);
        // DOWN replaces the middle entry with 5. 5 is not among the staff indexes 0 to 4 that the
        // final check reads.
        assertArrayEquals(new int[] { 0, 5, 5 }, Arrays.copyOfRange(playerStats, 24, 27));
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.FIRE);
        assertArrayEquals(new int[] { 0, 3, 4 }, Arrays.copyOfRange(playerStats, 24, 27));

        Emulator.pressKey(-6);
        assertEquals(0, scene.menuMode);
        int[] slots = new int[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = cardStats[i][17];
        }
        // Team {0, 3, 4} stores member 0 in slot 0, member 3 in slot 1 and member 4 in slot 2.
        // Members 1 and 2, who are outside the team, get 3, one past slot positions 0 to 2.
        assertArrayEquals(new int[] { 0, 3, 3, 1, 2 }, slots);
    }
}
