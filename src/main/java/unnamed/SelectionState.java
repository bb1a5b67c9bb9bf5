package unnamed;

public class SelectionState
{
  private static int baseValue = 0;
  private static int altValue = 1;

  /**
   * Initial selection index that showChoice stores before waiting.
   */
  public static int getBaseValue() {
    return baseValue;
  }
}
