/*
 * Checks that RecordStoreOutputStream writes into a copy of a record at the given offset and
 * stores the record back when closed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStoreOutputStreamTest {
    @Test
    public void bytesLandAtTheOffsetAndTheRecordIsStoredOnClose() throws Exception {
        Emulator.start();
        RecordStore store = RecordStore.openRecordStore("RSOSTEST", true);
        byte[] data = { 1, 2, 3, 4, 5, 6 };
        // A six-byte record is stored first, so the stream has bytes to overwrite.
        int id = store.addRecord(data, 0, data.length);
        store.closeRecordStore();

        // The stream starts at offset 2 of the record's data.
        DataOutputStream out = RecordStoreOutputStream.create(id, data, 2, "RSOSTEST");
        // writeShort is big-endian: 0x7f then 0x10 replace bytes 2 and 3.
        out.writeShort(0x7f10);
        out.close();

        store = RecordStore.openRecordStore("RSOSTEST", false);
        byte[] stored = store.getRecord(id);
        store.closeRecordStore();
        // The store is deleted so later runs start clean.
        RecordStore.deleteRecordStore("RSOSTEST");
        assertArrayEquals(new byte[] { 1, 2, 0x7f, 0x10, 5, 6 }, stored);
    }
}
