package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StaffVisitTest {
    @Test
    public void aVisitTalksGivesABoughtGiftChangesFavourAndReturnsToTheWeeklyResult() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[] owned = (int[]) Emulator.field(scene, "owned");
        int[][] cardStats = (int[][]) Emulator.field(scene, "cardStats");
        // The weekly result past the rank table, on a week without a contest.
        scene.resultStep = 8;
        scene.nextState = 9216;
        Emulator.waitForState(scene, 11008);
        assertEquals(9216, scene.visitReturnState);
        int[] favour = new int[5];
        for (int i = 0; i < 5; i++) {
            favour[i] = cardStats[i][5];
        }

        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        int member = scene.activeSlots[1];
        assertEquals(member, scene.currentStaff);
        for (int i = 0; scene.scriptState != 5; i++) { // the talk script up to its choice
            assertTrue(i < 20);
            Emulator.press(Canvas.FIRE);
        }
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(6, scene.scriptState);

        int gift = scene.listedItems[0];
        int money = playerStats[0];
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        for (int i = 0; scene.stage < 9; i++) { // the rest of the talk, then the gift is given
            assertTrue(i < 20);
            Emulator.press(Canvas.FIRE);
        }
        assertEquals(money - scene.cellData[gift * 8], playerStats[0]);
        assertEquals(1, owned[gift]);
        for (int i = 0; i < 5; i++) {
            assertTrue("favour of " + i, i == member ? cardStats[i][5] > favour[i] : cardStats[i][5] == favour[i] - 2);
        }

        // Back in the weekly result, which then starts the next week.
        long end = System.currentTimeMillis() + 30000;
        while (scene.resultStep != 10 && System.currentTimeMillis() < end) {
            Emulator.press(Canvas.FIRE);
        }
        assertEquals(1, playerStats[2]);

        // No talk is keyed to week 1, so each member's talk is drawn from its whole -1 pool.
        boolean[] drawn = new boolean[115];
        for (int i = 0; i < 200; i++) {
            scene.assignCards();
            for (int slot = 0; slot < 5; slot++) {
                drawn[playerStats[43 + slot]] = true;
            }
        }
        for (int row = 0; row < 115; row++) {
            boolean pool = scene.cardTable[row * 7] >= 0 && scene.cardTable[row * 7 + 1] == -1;
            assertTrue("pool row " + row, drawn[row] || !pool);
        }
    }
}
