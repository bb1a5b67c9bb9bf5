package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BusinessDayTest {
    @Test
    public void customersAreSeatedServedAndPayAndTheLeftSoftKeyEndsTheDay() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[][] cardStats = (int[][]) Emulator.field(scene, "cardStats");
        // A team of well-trained staff (stats 9): computeStats grades them on their average.
        for (int staff = 0; staff < 3; staff++) {
            cardStats[staff][2] = cardStats[staff][3] = cardStats[staff][4] = 9;
        }
        Emulator.startDay(scene);
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        assertTrue(playerStats[7] > 0);
        assertTrue(cardStats[0][10] + cardStats[1][10] + cardStats[2][10] > 0);

        // Watch the customers (actors of kind 2) until one has eaten (state 8) and left, and the
        // staff (kind 1) until one walks a customer's way (state 14, arriving in state 1).
        boolean ate = false;
        boolean left = false;
        boolean escorted = false;
        int before = 0;
        long end = System.currentTimeMillis() + 80000;
        while ((!left || !escorted) && System.currentTimeMillis() < end) {
            int customers = 0;
            for (int[] actor : scene.actorStates) {
                if (actor[0] == 2) {
                    customers++;
                    ate |= actor[1] == 8;
                }
                escorted |= actor[0] == 1 && actor[1] == 14 && actor[2] == 1;
            }
            left |= customers < before;
            before = customers;
            if (scene.dayPhase == 4) {
                Emulator.press(Canvas.FIRE); // a staff show's pages
            }
            Thread.sleep(10);
        }
        assertTrue(ate);
        assertTrue(left);
        assertTrue(escorted);

        // The dial still has over 20 s to run; the left soft key ends the day at once.
        assertTrue(scene.dayTicksLeft > 200);
        long pressed = System.currentTimeMillis();
        Emulator.endDay(scene);
        assertTrue(System.currentTimeMillis() - pressed < 12000);
    }
}
