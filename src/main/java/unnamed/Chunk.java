package unnamed;

/**
 * One entry of a packed data file, as read by PackedDataReader.
 */
public class Chunk {
    /** The entry bytes. */
    public byte[] data;
    /** The number of bytes in the entry. */
    public int length;
}
