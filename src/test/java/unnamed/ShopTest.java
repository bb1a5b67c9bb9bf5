/*
 * Opens the shop from a new game (menuMode 3) and works out the expected goods from cellData rows
 * of eight shorts. Those goods must be listed three to a page. A purchase is first declined, then
 * accepted with money exactly equal to the price, and last refused once the money is gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
    @Test
    public void listsTheRanksGoodsByPageAndBuysOnlyWhatTheMoneyCovers() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        int[] owned = (int[]) Emulator.field(scene, "owned");
        short[] cellData = scene.cellData;
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(3, scene.menuMode);
        int goods = 0;
        for (int i = 0; i < 136; i++) {
            // Row i starts at i * 8. An item counts as goods when field 7 is below 1 and field 1
            // is above playerStats[3].
            if (cellData[i * 8 + 7] < 1 && cellData[i * 8 + 1] > playerStats[3]) {
                goods++;
            }
        }
        assertEquals(goods, scene.itemCount);
        // Ceiling division by three, so 7 goods give (7 + 2) / 3 = 3 pages.
        assertEquals((goods + 2) / 3, scene.pageCount);
        Emulator.press(Canvas.RIGHT);
        assertEquals(1, scene.pageIndex);
        // The first entry of page 1 is expected three indexes past firstItem.
        int item = scene.firstItem + 3;
        assertEquals(item, scene.listedItems[0]);

        // Field 0 of the row is the price. Money is set to exactly that, so a real purchase must
        // leave 0.
        int price = cellData[item * 8];
        playerStats[0] = price;
        Emulator.press(Canvas.FIRE);
        assertEquals(2, scene.menuStep);
        // The confirm step's default choice backs out to step 1 and spends nothing.
        Emulator.press(Canvas.FIRE);
        assertEquals(1, scene.menuStep);
        assertEquals(price, playerStats[0]);
        assertEquals(0, owned[item]);

        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        assertEquals(0, playerStats[0]);
        assertEquals(1, owned[item]);

        // The next item is tried with no money left, so the menu returns to step 1 and nothing is
        // owned.
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertEquals(1, scene.menuStep);
        assertEquals(0, owned[item + 1]);
    }
}
