/*
 * Loads the game data and checks the tables for the properties their readers rely on. It covers
 * images and sprite tables, script termination from known starts and from each card's script
 * columns, and a staff pool row for each of the five members. It also checks items for each of the
 * ten ranks and the floor map's required spots and seat placement.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTest {
    /** Operands of each script opcode, as runScript reads them; opcode 11 ends a script. */
    private static final int[] OPERANDS = { 2, 2, 3, 3, 0, 1, 2, 2, 2, 0, 3, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1 };

    @Test
    public void theLoaderReadsEveryTableWithWhatItsReadersNeed() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        // Every image slot must be filled once loading reaches the title.
        for (int i = 0; i < scene.images.length; i++) {
            assertNotNull("image " + i, scene.images[i]);
        }
        for (Object table : new Object[] { Emulator.field(scene, "spriteFrames"), Emulator.field(scene, "spriteAnimations") }) {
            for (Object entry : (Object[]) table) {
                assertNotNull(entry);
            }
        }

        // Known script start offsets, each of which must run to an opcode 11.
        int[] starts = { 0, 97, 538, 576, 611, 681, 4595 };
        for (int start : starts) {
            assertEndsWithOpcode11(scene.scriptData, start);
        }
        boolean[] pool = new boolean[5];
        // cardTable is 115 rows of 7 shorts; rows whose first value is negative are skipped.
        for (int row = 0; row < 115; row++) {
            short[] card = new short[7];
            System.arraycopy(scene.cardTable, row * 7, card, 0, 7);
            if (card[0] < 0) {
                continue;
            }
            // A row with card[1] == -1 marks a pool row for the staff member in card[0].
            pool[card[0]] |= card[1] == -1;
            // Columns 2, 4 and 6 hold script start offsets.
            for (int column = 2; column < 7; column += 2) {
                assertEndsWithOpcode11(scene.scriptData, card[column]);
            }
        }
        for (int member = 0; member < 5; member++) {
            assertTrue("pool row of staff " + member, pool[member]);
        }

        for (int rank = 0; rank < 10; rank++) {
            int goods = 0;
            int gifts = 0;
            for (int item = 0; item < 136; item++) {
                short tier = scene.cellData[item * 8 + 1];
                short category = scene.cellData[item * 8 + 7];
                // Goods (category below 1) count for a rank when their tier is at least rank + 1;
                // gifts must match the tier exactly, and each rank needs at least three.
                goods += category < 1 && tier >= rank + 1 ? 1 : 0;
                gifts += category >= 1 && tier == rank + 1 ? 1 : 0;
            }
            assertTrue("goods for rank " + rank, goods > 0);
            assertTrue("gifts for rank " + rank, gifts >= 3);
        }

        int[] spots = new int[32];
        boolean seatAtTable = false;
        byte[][] floor = BattleScene.floorMap;
        for (int y = 0; y < floor.length; y++) {
            for (int x = 0; x < floor[y].length; x++) {
                int kind = floor[y][x];
                spots[kind]++;
                // Kinds 4 to 7 face direction kind - 4; at least one must face a cell of kind 8
                // inside the map.
                if (kind >= 4 && kind <= 7) {
                    int facing = kind - 4;
                    int tx = x + BattleScene.DIR_DX[facing];
                    int ty = y + BattleScene.DIR_DY[facing];
                    seatAtTable |= ty >= 0 && ty < floor.length && tx >= 0 && tx < floor[ty].length && floor[ty][tx] == 8;
                }
            }
        }
        // Kinds 3, 9, 15, 16 and 17 must each appear exactly once.
        for (int kind : new int[] { 3, 9, 15, 16, 17 }) {
            assertEquals("floor spot " + kind, 1, spots[kind]);
        }
        assertTrue(spots[19] + spots[20] + spots[21] + spots[22] > 0);
        assertTrue(seatAtTable);
    }

    /**
     * Walks opcode by opcode, skipping each opcode's operands, so an operand equal to 11 never
     * ends the walk. An out-of-range index throws and fails the test. For example, {5, 7, 11} goes
     * from 0 to 2 because opcode 5 has one operand, then stops on the 11.
     */
    private static void assertEndsWithOpcode11(short[] script, int start) {
        int at = start;
        while (script[at] != 11) {
            at += 1 + OPERANDS[script[at]];
        }
    }
}
