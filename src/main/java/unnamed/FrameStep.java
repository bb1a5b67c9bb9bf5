package unnamed;

/**
 * One step of a FrameSequence: show a frame for a number of ticks, or a marker.
 * <p>
 * A negative frame is a marker that AnimationPlayer.advance acts on when it reaches the step:
 * -1 ends the sequence (loopCount becomes 1 and the step before it stays up), -2 holds the step
 * before it, -3 loops back to step 0, and -4 jumps to the step numbered by duration.
 */
public class FrameStep
{
    /** AnimationData frame index, or a marker (-1 .. -4). */
    public int frame;
    /** Ticks the frame stays up; for marker -4 the step to jump to. */
    public int duration;
}
