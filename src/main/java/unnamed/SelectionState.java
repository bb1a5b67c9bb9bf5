/*
 * Holds the choice index that showChoice starts from, which is always 0 here.
 */
package unnamed;

public class SelectionState
{
  private static int initialIndex = 0;
  private static int altValue = 1;

  public static int getInitialIndex() {
    return initialIndex;
  }
}
