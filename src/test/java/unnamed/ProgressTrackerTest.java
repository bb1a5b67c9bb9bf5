package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgressTrackerTest {
    @Test
    public void advanceCountsUpToMaxValueAndRepaintsEveryTenPercent() throws Exception {
        // Checks that advance stops at maxValue and repaints on the first step and then every
        // tenth of maxValue.
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        // Paused, the loop paints nothing itself: each paint seen comes from advance.
        ((KTG_CAFE) GameCore.midlet).pauseApp();
        Emulator.waitForSilence();
        ProgressTracker tracker = new ProgressTracker();
        tracker.maxValue = 20;
        String repaints = "";
        for (int i = 1; i <= 24; i++) {
            // currentGraphics is cleared before each step, so a non-null value means that step
            // painted.
            BattleScene.currentGraphics = null;
            tracker.advance(null);
            if (BattleScene.currentGraphics != null) {
                repaints += " " + i;
            }
        }
        // With maxValue 20 a tenth is 2 steps: paints at 1 and every even count up to 20, none for
        // 21 to 24.
        assertEquals(" 1 2 4 6 8 10 12 14 16 18 20", repaints);
        assertEquals(20, tracker.currentValue);
    }
}
