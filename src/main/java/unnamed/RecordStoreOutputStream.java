/*
 * Collects written data in memory. On close it copies the bytes into the caller's record array at
 * the given offset and stores the whole array as the given record of an existing store, turning
 * store failures into IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Data output stream that copies its bytes into a record's data and stores that record on close.
 */
public class RecordStoreOutputStream extends DataOutputStream {
    /**
     * The caller's array is changed in place when the stream is closed, so it should hold the
     * record's full current contents.
     */
    public static DataOutputStream create(int recordId, byte[] recordData, int offset, String storeName) {
        return new RecordStoreOutputStream(new ByteArrayOutputStream(), recordId, recordData, offset, storeName);
    }

    /**
     * The store is opened without creating it, so a missing store fails. A full store gets its own
     * message, other store errors keep theirs, and the store is closed in every case.
     */
    public void close() throws IOException {
        RecordStore store = null;
        try {
            out.flush();
            byte[] bytes = out.toByteArray();
            // Throws IndexOutOfBoundsException, which is not converted, when the written bytes do
            // not fit in the array after offset.
            System.arraycopy(bytes, 0, recordData, offset, bytes.length);
            store = RecordStore.openRecordStore(storeName, false);
            store.setRecord(recordId, recordData, 0, recordData.length);
        } catch (RecordStoreFullException e) {
            throw new IOException("\u5132\u5b58\u7a7a\u9593\u5df2\u6eff");
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ex) {
                    // ignore
                }
            }
        }
    }

    public ByteArrayOutputStream out;
    public int recordId;
    public byte[] recordData;
    public int offset;
    public String storeName;

    private RecordStoreOutputStream(ByteArrayOutputStream out, int recordId, byte[] recordData, int offset, String storeName) {
        super(out);
        this.out = out;
        this.recordId = recordId;
        this.recordData = recordData;
        this.offset = offset;
        this.storeName = storeName;
    }
}
