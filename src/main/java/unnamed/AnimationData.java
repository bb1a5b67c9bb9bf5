package unnamed;

/**
 * The frames of one sprite kind, read from an entry of the packed data file (entries 112..124).
 * <p>
 * Byte layout, all values big-endian signed 16-bit:
 * <pre>
 *   frameCount
 *   frameCount times:
 *     partCount                      (at least 1)
 *     partCount times:
 *       type dx dy srcX srcY width height imageIndex
 * </pre>
 * For example, one frame of one 16x28 part cut from (0, 0) of image 0 is the 20 bytes
 * {@code 00 01  00 01  00 00 00 00 00 00 00 00 00 00 00 10 00 1c 00 00}.
 * tools/make_data.py writes these entries.
 */
public class AnimationData
{
    /** The frames, indexed by the frame numbers of a FrameSet. */
    public AnimationPose[] frames;

    public AnimationData(byte[] data)
    {
        int pos = 0;
        int frameCount = readShort(data, pos);
        pos += 2;
        frames = new AnimationPose[frameCount];
        for (int f = 0; f < frameCount; f++) {
            AnimationPose pose = new AnimationPose();
            pose.partCount = readShort(data, pos);
            pos += 2;
            pose.parts = new AnimationFrame[pose.partCount];
            for (int p = 0; p < pose.partCount; p++) {
                AnimationFrame part = new AnimationFrame();
                part.type = readShort(data, pos);
                part.dx = readShort(data, pos + 2);
                part.dy = readShort(data, pos + 4);
                part.srcX = readShort(data, pos + 6);
                part.srcY = readShort(data, pos + 8);
                part.width = readShort(data, pos + 10);
                part.height = readShort(data, pos + 12);
                part.imageIndex = readShort(data, pos + 14);
                pos += 16;
                pose.parts[p] = part;
            }
            frames[f] = pose;
        }
    }

    /**
     * Reads a big-endian signed short at pos; 0xff 0xfe gives -2.
     */
    static int readShort(byte[] data, int pos)
    {
        return (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
    }
}
