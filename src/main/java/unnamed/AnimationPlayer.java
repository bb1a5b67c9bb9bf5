/*
 * Plays frame-based sprite animations and draws the current frame as a set of image parts. init
 * binds the animation data, its sequences and up to two images, and selects the first step of
 * sequence 0. Each advance call is one tick: it moves through the current sequence's steps
 * according to their durations and end markers, and updates currentFrame. paintFrame then looks up
 * that frame's parts and draws each one through a GraphicsDrawer, with an optional horizontal
 * mirror. Position, depth and draw mode are plain fields that callers set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationPlayer implements Drawable
{
  /**
   * Mirroring maps the transform at index i to the one at index (i + 4) % 8, which gives the pairs
   * 0↔2, 5↔7, 3↔1 and 6↔4.
   */
  public static final int[] ROTATION_ORDER = { 0, 5, 3, 6, 2, 7, 1, 4 };

  public AnimationData data;
  public FrameSet frameSet;
  /**
   * Slot 0 holds the main image and slot 1 the overlay; a part whose imageIndex is outside 0..1 is
   * not drawn.
   */
  public Image[] images = new Image[2];

  public int currentSequence;
  public int stepIndex;
  public int elapsed;
  public int loopCount;
  public int currentFrame;
  public boolean mirrored;
  public int inUse;
  public int posX;
  public int posY;
  public int depth;
  public int pivotX;
  public int drawMode;

  public void init(AnimationData data, FrameSet frameSet, Image image, Image overlay)
  {
    this.data = data;
    this.frameSet = frameSet;
    this.images[0] = image;
    this.images[1] = overlay;

    this.currentSequence = 0;
    this.stepIndex = 0;
    this.elapsed = 0;
    this.loopCount = 0;
    this.mirrored = false;
    // With no frame set, currentFrame keeps its old value, and advance and paintFrame do nothing.
    if (this.frameSet != null) {
      this.currentFrame = this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame;
    }
    resetPosition();
  }

  public void setSequence(int sequence)
  {
    // Asking for the sequence that is already playing keeps its step, elapsed time and loop count.
    // Only a change restarts it. This method needs frameSet to be non-null.
    if (sequence != this.currentSequence) {
      this.currentSequence = sequence;
      this.stepIndex = 0;
      this.elapsed = 0;
      this.loopCount = 0;
      this.currentFrame = this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame;
    }
  }

  public void advance()
  {
    if (this.frameSet != null) {
      this.elapsed += 1;
      // elapsed counts calls to advance. A step with duration 3 stays on screen for three calls,
      // and the third call moves to the next step.
      if (this.elapsed >= this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].duration)
      {
        this.elapsed = 0;
        this.stepIndex += 1;
        // -1 ends the sequence: loopCount becomes 1 and the step before the marker stays up.
        if (this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame == -1) {
          this.stepIndex -= 1;
          this.loopCount = 1;
        }
        else if (this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame == -2) {
          this.stepIndex -= 1;
          this.loopCount = 1;
        }
        else if (this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame == -3) {
          this.stepIndex = 0;
          this.loopCount += 1;
        }
        else if (this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame == -4) {
          // For -4, the marker's duration field holds the step index to jump to rather than a tick
          // count.
          this.stepIndex = this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].duration;
          this.loopCount += 1;
        }
        // Any step reached by a jump or a loop must hold a real frame, because its value is used
        // here as a frame index without a check.
        this.currentFrame = this.frameSet.sequences[this.currentSequence].steps[this.stepIndex].frame;
      }
    }
  }

  public void paint(Graphics g, GraphicsDrawer painter, int clip)
  {
    paintFrame(g, painter, this.posX, this.posY, clip);
  }

  public void paintFrame(Graphics g, GraphicsDrawer painter, int posX, int posY, int clip)
  {
    if (this.frameSet != null) {
      AnimationFrame[] parts = this.data.frames[this.currentFrame].parts;
      int partIndex = 0;
      // The do-while draws part 0 before it checks partCount, so every frame must have at least
      // one part.
      do
      {
        int transform = parts[partIndex].type;
        int dstOffsetX = parts[partIndex].dx;
        int dstOffsetY = parts[partIndex].dy;
        int srcX = parts[partIndex].srcX;
        int srcY = parts[partIndex].srcY;
        int srcW = parts[partIndex].width;
        int srcH = parts[partIndex].height;
        int imgIndex = parts[partIndex].imageIndex;

        // Bit 0x100 in a part's type replaces all other transform bits with transform 2.
        if ((transform & 0x100) == 256) {
          transform = 2;
        }
        // The transform is swapped for its pair, and the part's x offset is negated so that the
        // part flips around posX.
        if (this.mirrored) {
          for (int cnt = 7; cnt >= 0; cnt--) {
            if (transform == ROTATION_ORDER[cnt]) {
              transform = ROTATION_ORDER[((cnt + 4) % 8)];
              break;
            }
          }
          dstOffsetX = -dstOffsetX;
        }

        if (transform == 0) {
          if ((imgIndex >= 0) && (imgIndex < 2)) {
            // (posX, posY) is the bottom-centre point of each part. For a 16x32 part with zero
            // offsets at (100, 200), the top-left corner is (92, 168).
            painter.drawImageClippedRelative(g, this.images[imgIndex], srcX, srcY, srcW, srcH, posX + dstOffsetX - srcW / 2, posY + dstOffsetY - srcH, 20, clip);
          }
        }
        else
        {
          int boxW = srcW;
          int boxH = srcH;
          // For these transforms the drawn box is rotated, so it is centred and bottomed using the
          // swapped width and height.
          if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4)) {
            boxW = srcH;
            boxH = srcW;
          }

          if ((imgIndex >= 0) && (imgIndex < 2)) {
            painter.drawImageRegionRelative(g, this.images[imgIndex], srcX, srcY, srcW, srcH, transform, posX + dstOffsetX - boxW / 2, posY + dstOffsetY - boxH, 20, clip);
          }
        }
        partIndex++;
      }
      while (partIndex < this.data.frames[this.currentFrame].partCount);
    }
  }

  public AnimationPlayer()
  {
    reset();
  }

  public void reset()
  {
    // Unlike resetPosition, reset also clears inUse and depth.
    this.inUse = 0;
    this.posX = 0;
    this.posY = 0;
    this.pivotX = 0;
    this.drawMode = 0;

    this.depth = 0;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  public void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y; }

  public void setDrawMode(int mode) {
    this.drawMode = mode; }

  public void resetPosition() {
    this.posX = 0;
    this.posY = 0;

    this.pivotX = 0;
    this.drawMode = 0;
  }
}
