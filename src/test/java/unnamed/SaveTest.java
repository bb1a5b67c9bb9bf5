/*
 * Saves to slot 1 and reads the record store back to check that the slot's contents and CRC are
 * valid. It also checks that a freshly opened buffer saved whole verifies too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
    @Test
    public void savingToASlotStoresItInTheRecordStoreWithAValidCrc() throws Exception {
        BattleScene scene = Emulator.newGame();
        int[] playerStats = (int[]) Emulator.field(scene, "playerStats");
        playerStats[0] = 777;
        Emulator.saveToSlot(1);
        // After saving, the menu is in mode 4 and screenVars[61] is 2.
        assertEquals(4, scene.menuMode);
        int[] screenVars = (int[]) Emulator.field(scene, "screenVars");
        assertEquals(2, screenVars[61]);

        RecordBackedBuffer store = Emulator.savedStore();
        int[] saved = new int[1229];
        store.seek(1, 0, 0);
        store.readInts(saved, 0, 1229);
        // Int 0 is -1, int 1 the week, and the money sits at 3 + 360 = 363.
        assertEquals(-1, saved[0]);
        assertEquals(playerStats[2], saved[1]);
        assertEquals(777, saved[3 + 360]);

        // A freshly opened buffer saved as a whole, as on the first start, verifies too.
        RecordBackedBuffer fresh = new RecordBackedBuffer();
        fresh.open((KTG_CAFE) GameCore.midlet, "KTGCAFE", 2);
        fresh.setRecordSize(0, 2);
        fresh.setRecordSize(1, 4916);
        // save returns true, and savedStore checks the CRC again.
        assertTrue(fresh.save());
        Emulator.savedStore();
    }
}
