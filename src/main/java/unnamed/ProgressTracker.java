/*
 * Counts loading steps up to maxValue and repaints only at each further 10 percent, so maxValue
 * must be positive.
 */
package unnamed;

public class ProgressTracker
{
  public GameCore game;
  public int maxValue;
  public int currentValue;
  public int nextThreshold;
  public static boolean enabled;

  public void refreshGame()
  {
    GameCore.repaintNow();
  }

  public void advance(Object ignored)
  {
    this.currentValue += 1;
    if (this.currentValue > this.maxValue)
      this.currentValue = this.maxValue;
    // For maxValue 50, the first call gives 2%, which is at least 0, so it repaints and raises the
    // threshold to 10. The next repaint comes at step 5.
    if (this.currentValue * 100 / this.maxValue >= this.nextThreshold) {
      this.nextThreshold += 10;
      refreshGame();
    }
  }

  public static void setEnabled(boolean val) {
    enabled = val;
  }
}
