package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Byte-level helpers for the packed data files.
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Opens the packed data file "/data" + file + ".bin" from the application resources. The
     * whole file is read at once.
     * 
     * @param file the data file number
     * @param size the expected length of the file in bytes, used to size the buffer
     * @return a stream over the file's bytes
     * @throws IOException if the resource is missing or cannot be read
     */
    public static InputStream openDataFile(int file, int size) throws IOException {
        String path = "/data" + file + ".bin";
        InputStream in = ByteUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        try {
            return new ByteArrayInputStream(readAll(in, size));
        } finally {
            in.close();
        }
    }

    /**
     * Reads a big-endian int.
     * 
     * @param data the bytes
     * @param offset the index of the first (highest) byte
     * @return the int value
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24
            | (data[offset + 1] & 0xff) << 16
            | (data[offset + 2] & 0xff) << 8
            | (data[offset + 3] & 0xff);
    }

    /**
     * Decodes an image (PNG) from a byte range.
     * 
     * @param data the bytes
     * @param offset the start of the image data
     * @param length the length of the image data
     * @return the image
     */
    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    /**
     * Reads a stream to its end.
     * 
     * @param in the stream
     * @param size the expected length, or 0 if unknown
     * @return the bytes read
     * @throws IOException if reading fails
     */
    static byte[] readAll(InputStream in, int size) throws IOException {
        byte[] buffer = new byte[size > 0 ? size : 4096];
        int used = 0;
        while (true) {
            if (used == buffer.length) {
                // One byte more than expected: the file is longer, so grow and keep reading.
                int b = in.read();
                if (b < 0) {
                    break;
                }
                byte[] bigger = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, bigger, 0, used);
                buffer = bigger;
                buffer[used++] = (byte) b;
            }
            int n = in.read(buffer, used, buffer.length - used);
            if (n < 0) {
                break;
            }
            used += n;
        }
        if (used == buffer.length) {
            return buffer;
        }
        byte[] result = new byte[used];
        System.arraycopy(buffer, 0, result, 0, used);
        return result;
    }
}
