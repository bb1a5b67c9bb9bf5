package unnamed;

/**
 * One part of an animation frame: a region of a sprite image drawn at an offset from the sprite's
 * position. AnimationPlayer.paintFrame anchors the region at its bottom centre, so a part with dx
 * 0 and dy 0 stands on the sprite's position.
 */
public class AnimationFrame
{
    /** Sprite transform (0 plain, 2 mirror, ... as Sprite.TRANS_*); bit 0x100 forces 2. */
    public int type;
    /** Offset of the part's bottom centre from the sprite position, in pixels. */
    public int dx;
    public int dy;
    /** Region of the image the part shows. */
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    /** Which of the player's two images the part is cut from (0 or 1; others are skipped). */
    public int imageIndex;
}
