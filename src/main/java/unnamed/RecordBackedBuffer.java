/*
 * Maps a fixed set of RMS records, with IDs 1 to n, onto one contiguous byte array. The last
 * record is a 4-byte CRC-32 trailer over all bytes before it. Callers open the buffer, declare
 * payload sizes with setRecordSize, then seek and read or write integers. Writes mark the current
 * record dirty. save writes every record, flushDirty rewrites only dirty records plus the trailer,
 * and verify checks the store layout and then reloads everything to compare the CRC.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Fixed cached buffer backed by an RMS store with CRC32 verification.
 */
public class RecordBackedBuffer {
    private KTG_CAFE midlet;
    private String storeName;
    private int recordCount;
    private int currentRecord;
    private int totalSize;
    /**
     * Byte length of each record. Record i starts after the sum of sizes 0 to i-1 and is stored
     * under record ID i + 1.
     */
    private int[] recordSizes;
    private byte[] bytes;
    private int position;
    /**
     * Bit i refers to record i. Writes set bits, and a successful save, flush or load clears them
     * all.
     */
    private int dirtyMask;

    public void open(KTG_CAFE midlet, String storeName, int payloadRecordCount) {
        this.midlet = midlet;
        this.storeName = storeName;
        // One extra record is kept for the CRC trailer.
        this.recordCount = payloadRecordCount + 1;
        currentRecord = 0;
        totalSize = 0;
        recordSizes = new int[recordCount];
        bytes = null;
        position = 0;
        dirtyMask = 0;
        setRecordSize(recordCount - 1, 4);
    }

    /**
     * Each call reallocates the whole array for the new total and discards its contents, so all
     * sizes must be set before any data is written. For example, two payloads sized 10 and 6 plus
     * the trailer give 20 bytes: record 1 covers bytes 10 to 15 and the trailer bytes 16 to 19. An
     * index out of range returns false.
     */
    public boolean setRecordSize(int index, int size) {
        if (index >= 0 && index < recordCount) {
            if (recordSizes[index] > 0)
                totalSize -= recordSizes[index];
            recordSizes[index] = size;
            totalSize += size;
            bytes = new byte[totalSize];
            return true;
        }
        return false;
    }

    public boolean save() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // The CRC covers everything except the trailer and is stored least significant byte
            // first, unlike readInt and writeInt, which are big-endian.
            int crc = crc32(bytes, totalSize - 4);
            for (int i = 3; i >= 0; i--)
                bytes[totalSize - 4 + i] = (byte) (crc >> i * 8);
            // Assumes record IDs run from 1 without gaps. With three records, a new store has next
            // ID 1, so all three are added. A store that already holds three has next ID 4, so all
            // three are overwritten in place.
            int nextRecordId = store.getNextRecordID();
            if (nextRecordId > recordCount) {
                int offset = 0;
                for (int i = 0; i < recordCount; i++) {
                    store.setRecord(i + 1, bytes, offset, recordSizes[i]);
                    offset += recordSizes[i];
                }
            } else {
                int i = 0;
                int offset = 0;
                for (; i < nextRecordId - 1; i++) {
                    store.setRecord(i + 1, bytes, offset, recordSizes[i]);
                    offset += recordSizes[i];
                }
                for (; i < recordCount; i++) {
                    store.addRecord(bytes, offset, recordSizes[i]);
                    offset += recordSizes[i];
                }
            }
            store.closeRecordStore();
            store = null;
            dirtyMask = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close(store);
            return false;
        }
    }

    public boolean flushDirty() {
        if (dirtyMask == 0)
            return true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            int crc = crc32(bytes, totalSize - 4);
            for (int i = 3; i >= 0; i--)
                bytes[totalSize - 4 + i] = (byte) (crc >> i * 8);
            // The trailer is always rewritten, because any change to a payload record changes the
            // CRC. setRecord is used throughout, so every record must already exist in the store.
            dirtyMask |= 1 << recordCount - 1;
            int offset = 0;
            for (int i = 0; i < recordCount; i++) {
                if ((dirtyMask & 1 << i) != 0) {
                    store.setRecord(i + 1, bytes, offset, recordSizes[i]);
                    dirtyMask &= ~(1 << i);
                }
                offset += recordSizes[i];
            }
            store.closeRecordStore();
            store = null;
            dirtyMask = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close(store);
            return false;
        }
    }

    /**
     * Reads only when some dirty bit is set; checkCrc sets all bits to force a full read into each
     * record's slice of the array.
     */
    public boolean load() {
        if (dirtyMask == 0)
            return true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            int offset = 0;
            for (int i = 0; i < recordCount; i++) {
                store.getRecord(i + 1, bytes, offset);
                offset += recordSizes[i];
            }
            store.closeRecordStore();
            store = null;
            dirtyMask = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close(store);
            return false;
        }
    }

    public boolean verify() {
        boolean invalid = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // The store must hold exactly recordCount IDs, each record with its declared size. A
            // missing store counts as invalid rather than an error.
            if (store.getNextRecordID() == recordCount + 1) {
                for (int i = 0; i < recordCount; i++) {
                    store.getRecordSize(i + 1);
                    if (store.getRecordSize(i + 1) != recordSizes[i]) {
                        invalid = true;
                        break;
                    }
                }
            } else {
                invalid = true;
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreNotFoundException e) {
            invalid = true;
        } catch (Exception e) {
            e.printStackTrace();
            close(store);
            invalid = true;
        }
        if (invalid)
            return false;
        // On a valid layout, checkCrc replaces the in-memory bytes with the stored ones.
        return checkCrc();
    }

    /** Closes a store left open by a failed read or write. */
    private static void close(RecordStore store) {
        try {
            if (store != null)
                store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public boolean checkCrc() {
        dirtyMask = (1 << recordCount) - 1;
        if (!load())
            return false;
        int crc = crc32(bytes, totalSize - 4);
        int stored = 0;
        for (int i = 3; i >= 0; i--)
            stored |= (bytes[totalSize - 4 + i] & 0xff) << i * 8;
        return stored == crc;
    }

    public void seek(int record, int mode, int offset) {
        if (record < 0 || record >= recordCount)
            return;
        int start = 0;
        // start and end bound the chosen record's bytes, with end exclusive. Mode 0 positions from
        // start, mode 1 moves from the current position and mode 2 positions from end. With sizes
        // 10 and 6, record 1 spans 10 to 16, and mode 2 with offset -2 gives position 14.
        // currentRecord decides which dirty bit later writes set.
        int end = recordSizes[0];
        for (int i = 0; i < record; i++) {
            start += recordSizes[i];
            end += recordSizes[i + 1];
        }
        if (mode == 1) {
            if (position + offset < start && position + offset >= end)
                return;
            position += offset;
            currentRecord = record;
        } else if (mode == 0) {
            if (start + offset < start && start + offset >= end)
                return;
            position = start + offset;
            currentRecord = record;
        } else if (mode == 2) {
            if (end + offset < start && end + offset >= end)
                return;
            position = end + offset;
            currentRecord = record;
        }
    }

    /**
     * Reads size bytes big-endian without sign extension below four bytes, so 0xFF 0x01 with size
     * 2 gives 65281.
     */
    public int readInt(int size) {
        int value = 0;
        for (int shift = (size - 1) * 8, i = 0; i < size; i++, shift -= 8)
            value |= (bytes[position + i] & 0xff) << shift;
        position += size;
        return value;
    }

    /**
     * Writes the low size bytes of value big-endian and drops any higher bits. Only currentRecord
     * is marked dirty, even when the write crosses into the next record.
     */
    public void writeInt(int value, int size) {
        for (int shift = (size - 1) * 8, i = 0; i < size; i++, shift -= 8)
            bytes[position + i] = (byte) (value >> shift);
        position += size;
        dirtyMask |= 1 << currentRecord;
    }

    public void readInts(int[] values, int offset, int count) {
        for (int i = 0; i < count; i++)
            values[offset + i] = readInt(4);
    }

    /**
     * The byte cast sign-extends, so a stored 0xFF reads as -1 here but as 255 from readInt(1).
     */
    public void readBytes(int[] values, int offset, int count) {
        for (int i = 0; i < count; i++)
            values[offset + i] = (byte) readInt(1);
    }

    public void writeInts(int[] values, int offset, int count) {
        for (int i = 0; i < count; i++)
            writeInt(values[offset + i], 4);
    }

    public void writeBytes(int[] values, int offset, int count) {
        for (int i = 0; i < count; i++)
            writeInt(values[offset + i], 1);
    }

    /**
     * Rebuilds the standard reflected CRC-32 table on every call, then runs the usual all-ones
     * start and final inversion over the first length bytes.
     */
    public static int crc32(byte[] data, int length) {
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xedb88320 ^ c >> 1 : c >> 1;
            table[n] = c;
        }
        int crc = -1;
        for (int i = 0; i < length; i++)
            crc = table[(crc ^ data[i]) & 0xff] ^ crc >> 8;
        table = null;
        return ~crc;
    }
}
