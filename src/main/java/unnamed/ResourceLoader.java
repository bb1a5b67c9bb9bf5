package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images, music and raw data from the application resources (the root of the jar).
 */
public class ResourceLoader {
    private static int setting;
    private static String appName = "";
    private static Object context;

    private ResourceLoader() {
    }

    /**
     * Keeps the settings the application gives. The object, when not null, is the one whose
     * class finds the resources; null means this class.
     * 
     * @param value the numeric setting (kept as given)
     * @param name the application name, used in error messages
     * @param owner the object whose class finds the resources, or null
     */
    public static void configure(int value, String name, Object owner) {
        setting = value;
        appName = name == null ? "" : name;
        context = owner;
    }

    /**
     * Loads the image resource "/" + name + ".png".
     * 
     * @param name the image name
     * @return the image
     * @throws IOException if the resource is missing
     * @throws IllegalArgumentException if the resource is not an image
     */
    public static Image loadImage(String name) throws IOException {
        byte[] data = read("/" + name + ".png", context);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Loads the packed music file "/" + name + ".bin": one MIDI sequence per entry, in the
     * format PackedDataReader reads.
     * 
     * @param name the file name
     * @param owner the object whose class finds the resource, or null for the configured one
     * @return one sequence per entry, in file order
     * @throws IOException if the resource is missing or cannot be read
     */
    public static SoundPlayer[] loadSequences(String name, Object owner) throws IOException {
        byte[] data = read("/" + name + ".bin", owner != null ? owner : context);
        PackedDataReader reader = new PackedDataReader(new ByteArrayInputStream(data));
        Vector list = new Vector();
        Chunk chunk;
        while ((chunk = reader.nextEntry()) != null) {
            list.addElement(new SoundPlayer(chunk.data));
        }
        reader.close();
        SoundPlayer[] sequences = new SoundPlayer[list.size()];
        list.copyInto(sequences);
        return sequences;
    }

    /**
     * Opens the resource "/" + name. The whole resource is read at once, so available() on the
     * result gives its full length.
     * 
     * @param name the resource name, with its extension if it has one
     * @return a stream over the resource bytes
     * @throws IOException if the resource is missing or cannot be read
     */
    public static DataInputStream open(String name) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(read("/" + name, context)));
    }

    private static byte[] read(String path, Object owner) throws IOException {
        Class loaderClass = owner == null ? ResourceLoader.class : owner.getClass();
        InputStream in = loaderClass.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(appName + ": missing resource " + path);
        }
        try {
            return ByteUtil.readAll(in, 0);
        } finally {
            in.close();
        }
    }
}
