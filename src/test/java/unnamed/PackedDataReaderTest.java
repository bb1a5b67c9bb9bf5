/*
 * Builds a packed file in memory and reads it back with PackedDataReader. The file is a short
 * entry count, count + 1 int offsets, then the data. The test covers reading entries, skipping a
 * large one, clamping skips at the end and returning null once entries run out, from a whole
 * stream and from one returning seven bytes per read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class PackedDataReaderTest {
    /**
     * The 70000-byte entry makes a skip larger than a 16-bit count.
     */
    private static final byte[][] ENTRIES = { { 1, 2, 3 }, new byte[70000], { 4, 5 }, { 6 }, { 7, 8 } };

    @Test
    public void readsEntriesInOrderAndSkipsInChunksAndClamps() throws Exception {
        readAll(new ByteArrayInputStream(packed()));
    }

    @Test
    public void readsTheSameFromAStreamThatDeliversSevenBytesAtATime() throws Exception {
        readAll(new ByteArrayInputStream(packed()) {
            // Each read returns at most 7 bytes, so the reader must loop to fill what it asks for.
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 7));
            }
        });
    }

    private static void readAll(InputStream in) throws Exception {
        PackedDataReader reader = new PackedDataReader(in);
        assertArrayEquals(ENTRIES[0], reader.nextEntry().data);
        // skipEntries returns the bytes skipped: 70000 for entry 1.
        assertEquals(70000, reader.skipEntries(1));
        assertArrayEquals(ENTRIES[2], reader.nextEntry().data);
        // Five entries are asked for, but only entries 3 and 4 remain, 1 + 2 = 3 bytes.
        assertEquals(3, reader.skipEntries(5));
        assertEquals(0, reader.skipEntries(1));
        assertNull(reader.nextEntry());
    }

    /**
     * Offsets come out as 0, 3, 70003, 70005, 70006 and a closing 70008.
     */
    private static byte[] packed() throws Exception {
        ENTRIES[1][69999] = 9;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(ENTRIES.length);
        int offset = 0;
        for (int i = 0; i < ENTRIES.length; i++) {
            out.writeInt(offset);
            offset += ENTRIES[i].length;
        }
        out.writeInt(offset);
        for (int i = 0; i < ENTRIES.length; i++) {
            out.write(ENTRIES[i]);
        }
        return bytes.toByteArray();
    }
}
