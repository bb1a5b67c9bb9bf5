package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class PackedDataReaderTest {
    @Test
    public void readsEntriesInOrderAndSkipsInChunksAndClamps() throws Exception {
        byte[][] entries = { { 1, 2, 3 }, new byte[70000], { 4, 5 }, { 6 }, { 7, 8 } };
        entries[1][69999] = 9;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(entries.length);
        int offset = 0;
        for (int i = 0; i < entries.length; i++) {
            out.writeInt(offset);
            offset += entries[i].length;
        }
        out.writeInt(offset);
        for (int i = 0; i < entries.length; i++) {
            out.write(entries[i]);
        }
        PackedDataReader reader = new PackedDataReader(new ByteArrayInputStream(bytes.toByteArray()));

        assertArrayEquals(entries[0], reader.nextEntry().data);
        assertEquals(70000, reader.skipEntries(1));
        assertArrayEquals(entries[2], reader.nextEntry().data);
        assertEquals(3, reader.skipEntries(5));
        assertEquals(0, reader.skipEntries(1));
        assertNull(reader.nextEntry());
    }
}
