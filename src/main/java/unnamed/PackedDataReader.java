/*
 * Reads a packed resource made of numbered entries. The header holds a 16-bit entry count and then
 * count + 1 big-endian 32-bit offsets, the last of which marks the end of the data. The entry
 * bytes follow in order, and each entry's length is the difference between neighbouring offsets.
 * nextEntry and skipEntries share readIndex and consume the stream strictly in sequence, so
 * entries can only be visited forwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackedDataReader
{
  private DataInputStream input;

  private int entryCount;

  private int[] offsets;

  private int readIndex;

  public PackedDataReader(InputStream source)
    throws IOException
  {
    this.input = new DataInputStream(source);
    this.entryCount = this.input.readShort();
    this.offsets = new int[this.entryCount + 1];
    byte[] offsetData = new byte[this.entryCount * 4];
    this.input.readFully(offsetData, 0, this.entryCount * 4);
    for (int i = 0; i < this.entryCount; i++)
    {
      int bPtr = i * 4;
      this.offsets[i] = ByteUtil.readInt(offsetData, bPtr);
    }
    offsetData = null;
    // This end offset gives the length of the last entry. For example, offsets [0, 10, 25] with an
    // end offset of 40 give lengths 10, 15 and 15.
    this.offsets[this.entryCount] = this.input.readInt();
    this.readIndex = 0;
  }

  public Chunk nextEntry()
    throws IOException
  {
    if (this.readIndex >= this.entryCount) {
      return null;
    }
    Chunk chunk = new Chunk();
    chunk.length = (this.offsets[(this.readIndex + 1)] - this.offsets[this.readIndex]);
    chunk.data = new byte[chunk.length];
    this.input.readFully(chunk.data, 0, chunk.length);

    this.readIndex += 1;
    return chunk;
  }

  public int skipEntries(int count)
    throws IOException
  {
    if (this.readIndex >= this.entryCount) {
      return 0;
    }
    // A count that reaches past the last entry is cut down to the entries that remain.
    if (this.readIndex + count >= this.entryCount)
    {
      count = this.entryCount - this.readIndex;
    }
    int size = this.offsets[(this.readIndex + count)] - this.offsets[this.readIndex];
    // Large skips are read through a reused 30720-byte buffer. For 70000 bytes, that is two full
    // reads and then 8560 bytes.
    if (size < 30720) {
      byte[] data = new byte[size];
      this.input.readFully(data);
      data = null;
    } else {
      int nums = size / 30720;
      int rem = size % 30720;
      byte[] data = new byte[30720];
      for (int i = 0; i < nums; i++) {
        this.input.readFully(data);
      }
      if (rem != 0) {
        this.input.readFully(data, 0, rem);
      }
      data = null;
    }
    this.readIndex += count;
    // The return value is the number of bytes skipped, not the number of entries.
    return size;
  }

  public void close()
    throws IOException
  {
    this.input.close();
  }
}
