/*
 * Sets the week to the last one of year five, ends the day and visits a staff member. It checks
 * that the week rolls to 240 and the date text with it, and that the final script starts instead
 * of the usual one and returns to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NextWeekTest {
    @Test
    public void afterTheLastWeekOfTheFifthYearTheFinalScriptRunsAndTheTitleReturns() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[] screenVars = (int[]) Emulator.field(scene, "screenVars");
        Emulator.startDay(scene);
        // With 48 weeks a year and 4 a month, 239 gives year 239/48 + 1 = 5, month (47/4) + 1 =
        // 12, week 47 % 4 + 1 = 4.
        playerStats[2] = 239;
        assertEquals("第 5 年12月 4週", scene.currentDateText());
        Emulator.endDay(scene);
        int fire = ((GameView) GameCore.canvas).getKeyCode(Canvas.FIRE);
        // 11008 is the staff visit.
        Emulator.pressUntil(scene, 11008, fire);
        // The staff visit: talk to the first staff member.
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.FIRE);
        Emulator.pressUntil(scene, 12288, fire);
        assertEquals(240, playerStats[2]);
        assertEquals("第 6 年 1月 1週", scene.currentDateText());

        // Week 240 starts the final script (538) instead of the week-start script.
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for screenVars[0] to reach 3; 3 or 4 shows the final script is running.
        while (screenVars[0] < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(screenVars[0] == 3 || screenVars[0] == 4);
        Emulator.pressUntil(scene, 2304, fire);
    }
}
