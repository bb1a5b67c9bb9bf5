/*
 * Plays a harvest-week contest end to end and then checks rival stat generation on its own. It
 * forces the week and staff stats, ends the day and steers the contest with key presses. Once
 * three rounds are won, it checks that the prize matching the current rank was paid. The second
 * part reruns generateRivalStats(1) and checks each rival's point budget and per-stat ceiling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContestTest {
    @Test
    public void onAHarvestWeekThePickedStaffMemberWinsThreeRoundsAndThePrize() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[][] cardStats = (int[][]) Emulator.field(scene, "cardStats");
        Emulator.startDay(scene);
        playerStats[2] = 4; // the first harvest week
        // Card 1's stats 2 to 4 are all set to 10, high enough to beat the rival.
        cardStats[1][2] = cardStats[1][3] = cardStats[1][4] = 10;
        Emulator.endDay(scene);
        int fire = ((GameView) GameCore.canvas).getKeyCode(Canvas.FIRE);
        Emulator.pressUntil(scene, 7424, fire);
        // The money is recorded on entering the contest, so the prize can be checked as a
        // difference.
        int money = playerStats[0];

        Emulator.press(Canvas.FIRE);
        // Right moves the pick from staff 0 to staff 1; the left-then-fire that follows answers
        // the confirmation with yes.
        Emulator.press(Canvas.RIGHT);
        assertEquals(1, scene.contestStaff);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        assertEquals(4, scene.contestPhase);
        // The rival's stats come from coords[133 + rank]; a staff member with 10 in each beats them.
        while ((scene.nextState & 0xffff00) == 7424 && scene.contestPhase < 13) {
            Emulator.press(Canvas.FIRE);
        }
        assertEquals(3, scene.contestRound);
        // contestScore equal to contestRound means every round was won.
        assertEquals(3, scene.contestScore);
        Emulator.pressUntil(scene, 11008, fire);
        // The prize is coords indexed by 122 plus the rank in playerStats[3].
        assertEquals(money + scene.coords[122 + playerStats[3]], playerStats[0]);

        // Each rival spends all coords[133 + level] points; a stat leaves the draw once past 10.
        int[][] rivalScores = (int[][]) Emulator.field(scene, "rivalScores");
        // Rival stats are drawn at random, so the checks are repeated 20 times.
        for (int i = 0; i < 20; i++) {
            scene.generateRivalStats(1);
            for (int[] rival : rivalScores) {
                // For level 1 the budget is coords[133 + 1], so the three stats must add up to
                // coords[134].
                assertEquals(scene.coords[134], rival[2] + rival[3] + rival[4]);
                // A stat that has just passed 10 receives no more points, so none can exceed 11.
                assertTrue(rival[2] <= 11 && rival[3] <= 11 && rival[4] <= 11);
            }
        }
    }
}
