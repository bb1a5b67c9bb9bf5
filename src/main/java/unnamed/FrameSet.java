package unnamed;

/**
 * The animations of one sprite kind, read from an entry of the packed data file (entries
 * 125..140).
 * <p>
 * Byte layout, all values big-endian signed 16-bit:
 * <pre>
 *   sequenceCount
 *   sequenceCount times:
 *     stepCount
 *     stepCount times:
 *       frame duration
 * </pre>
 * A frame below 0 is a marker (see FrameStep): -1 end, -2 hold, -3 loop to step 0, -4 jump to
 * step duration. For example, a set of one sequence that shows frame 2 for 5 ticks and loops is
 * the 12 bytes {@code 00 01  00 02  00 02 00 05  ff fd 00 00}. tools/make_data.py writes these
 * entries.
 */
public class FrameSet
{
    /** The animations, indexed by AnimationPlayer.currentSequence. */
    public FrameSequence[] sequences;

    public FrameSet(byte[] data)
    {
        int pos = 0;
        int sequenceCount = AnimationData.readShort(data, pos);
        pos += 2;
        sequences = new FrameSequence[sequenceCount];
        for (int s = 0; s < sequenceCount; s++) {
            FrameSequence sequence = new FrameSequence();
            int stepCount = AnimationData.readShort(data, pos);
            pos += 2;
            sequence.steps = new FrameStep[stepCount];
            for (int i = 0; i < stepCount; i++) {
                FrameStep step = new FrameStep();
                step.frame = AnimationData.readShort(data, pos);
                step.duration = AnimationData.readShort(data, pos + 2);
                pos += 4;
                sequence.steps[i] = step;
            }
            sequences[s] = sequence;
        }
    }
}
