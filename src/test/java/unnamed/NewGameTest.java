/*
 * Starts a new game and checks that it reaches the café menu (3840) at week 0, rank 9, menuMode 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameStartsFreshStatsRunsTheIntroAndReachesTheCafeMenu() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        assertEquals(3840, scene.nextState & 0xffff00);
        assertEquals(0, playerStats[2]);
        assertEquals(9, playerStats[3]);
        assertEquals(0, scene.menuMode);
    }
}
