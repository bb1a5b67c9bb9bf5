package unnamed;

/**
 * One frame of an AnimationData: the parts drawn together, in order. AnimationPlayer draws the
 * first part before it checks partCount, so a pose has at least one part.
 */
public class AnimationPose
{
    /** The parts, parts.length == partCount. */
    public AnimationFrame[] parts;
    /** Number of parts. */
    public int partCount;
}
