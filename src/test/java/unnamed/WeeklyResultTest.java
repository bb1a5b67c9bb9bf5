/*
 * Runs one day from a new game and then steps through the weekly result. The income must equal
 * sales times a rate from coords plus playerStats[52]. The shown total must count up to the new
 * money. The result then reaches state 10496 with the new rank, shows the promotion message and
 * ends in 11008.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WeeklyResultTest {
    @Test
    public void theWeeksIncomeIsCountedUpAndTheNewRankShownWithItsPromotion() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[][] cardStats = (int[][]) Emulator.field(scene, "cardStats");
        Emulator.startDay(scene);
        playerStats[0] = 290; // rank 7 needs 300 (coords[120])
        Emulator.endDay(scene);
        // The evening gave the team experience, and nobody else.
        assertTrue(cardStats[0][9] > 0);
        assertEquals(0, cardStats[3][9]);

        // Sales is read before the press because playerStats[7] holds the income afterwards.
        int sales = playerStats[7];
        // The rate comes from coords at offset 512, indexed by playerStats[51].
        int percent = scene.coords[512 + playerStats[51]];
        Emulator.press(Canvas.FIRE);
        assertEquals(2, scene.resultStep);
        int income = playerStats[7];
        // A delta of 1 absorbs integer rounding; for example, 150 in sales at 33 percent is 49.5
        // before the bonus.
        assertEquals(sales * percent / 100.0 + playerStats[52], income, 1);
        assertEquals(290 + income, playerStats[0]);

        // The total counts up from the old money to the new.
        Emulator.press(Canvas.FIRE);
        boolean between = false;
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds. between is set only if some value strictly between 290 and
        // the new total is shown, which needs an income of at least 2.
        while (scene.resultStep == 3 && System.currentTimeMillis() < end) {
            between |= scene.shownMoney > 290 && scene.shownMoney < playerStats[0];
            Thread.sleep(5);
        }
        assertTrue(between);
        assertEquals(playerStats[0], scene.shownMoney);

        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 10496);
        assertEquals(9, playerStats[4]);
        assertEquals(7, playerStats[3]);
        // rankUpStaff must hold a member, not -1, before FIRE opens the promotion message.
        assertTrue(scene.rankUpStaff != -1);
        Emulator.press(Canvas.FIRE);
        assertEquals(1, scene.resultState); // the promotion message
        Emulator.press(Canvas.FIRE);
        Emulator.waitForState(scene, 11008);
    }
}
