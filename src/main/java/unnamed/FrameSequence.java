package unnamed;

/**
 * One animation of a FrameSet, chosen with AnimationPlayer.setSequence. The last step is a
 * marker, because AnimationPlayer.advance reads the step after each frame without a bound check.
 */
public class FrameSequence
{
    /** The steps, in play order. */
    public FrameStep[] steps;
}
