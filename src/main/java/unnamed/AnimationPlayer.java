package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationPlayer implements Drawable
{
  /**
   * Sprite transforms listed as four rotations followed by their mirrored forms. Index i and index
   * i+4 are plain and mirrored counterparts.
   */
  public static final int[] ROTATION_ORDER = { 0, 5, 3, 6, 2, 7, 1, 4 };

  public AnimationData data;
  public FrameSet frameSet;
  public Image[] images = new Image[2];

  public int currentSet;
  public int frameIndex;
  public int elapsed;
  public int loopCount;
  public int currentFrame;
  public boolean mirrored;
  public int baseX;
  public int posX;
  public int posY;
  public int rotation;
  public int pivotX;
  public int opacity;

  public void init(AnimationData data, FrameSet frameSet, Image img0, Image img1)
  {
    this.data = data;
    this.frameSet = frameSet;
    this.images[0] = img0;
    this.images[1] = img1;

    this.currentSet = 0;
    this.frameIndex = 0;
    this.elapsed = 0;
    this.loopCount = 0;
    this.mirrored = false;
    if (this.frameSet != null) {
      this.currentFrame = this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame;
    }
    resetPosition();
  }

  public void setCurrentSet(int setIndex)
  {
    if (setIndex != this.currentSet) {
      this.currentSet = setIndex;
      this.frameIndex = 0;
      this.elapsed = 0;
      this.loopCount = 0;
      this.currentFrame = this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame;
    }
  }

  /**
   * Counts ticks on the current step. When its duration is reached, moves to the next step and
   * handles marker frames.
   */
  public void advance()
  {
    if (this.frameSet != null) {
      this.elapsed += 1;
      if (this.elapsed >= this.frameSet.sequences[this.currentSet].steps[this.frameIndex].duration)
      {
        this.elapsed = 0;
        this.frameIndex += 1;
        // -1 ends the sequence: loopCount becomes 1 and the step before the marker stays up.
        if (this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame == -1) {
          this.frameIndex -= 1;
          this.loopCount = 1;
        }
        else if (this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame == -2) {
          this.frameIndex -= 1;
          this.loopCount = 1;
        }
        else if (this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame == -3) {
          this.frameIndex = 0;
          this.loopCount += 1;
        }
        else if (this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame == -4) {
          this.frameIndex = this.frameSet.sequences[this.currentSet].steps[this.frameIndex].duration;
          this.loopCount += 1;
        }
        this.currentFrame = this.frameSet.sequences[this.currentSet].steps[this.frameIndex].frame;
      }
    }
  }

  public void paint(Graphics g, GraphicsDrawer disp, int clip)
  {
    paintFrame(g, disp, this.posX, this.posY, clip);
  }

  /**
   * Parts are anchored at their bottom centre: a 32x48 part at (100, 200) with no offset has its
   * top-left corner at (84, 152). The first part is drawn before partCount is checked, so each
   * frame needs at least one part.
   */
  public void paintFrame(Graphics g, GraphicsDrawer disp, int posX, int posY, int clip)
  {
    if (this.frameSet != null) {
      AnimationFrame[] animFrame = this.data.frames[this.currentFrame].parts;
      int partPtr = 0;
      do
      {
        int transform = animFrame[partPtr].type;
        int dstOffsetX = animFrame[partPtr].dx;
        int dstOffsetY = animFrame[partPtr].dy;
        int srcX = animFrame[partPtr].srcX;
        int srcY = animFrame[partPtr].srcY;
        int srcW = animFrame[partPtr].width;
        int srcH = animFrame[partPtr].height;
        int imgIndex = animFrame[partPtr].imageIndex;

        // Bit 0x100 forces transform 2, the plain mirror.
        if ((transform & 0x100) == 256) {
          transform = 2;
        }
        // Mirroring swaps the transform for its counterpart and flips the x offset.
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
          // Image indexes outside 0..1 are skipped.
          if ((imgIndex >= 0) && (imgIndex < 2)) {
            disp.drawImageClippedRelative(g, this.images[imgIndex], srcX, srcY, srcW, srcH, posX + dstOffsetX - srcW / 2, posY + dstOffsetY - srcH, 20, clip);
          }
        }
        else
        {
          int dispW = srcW;
          int dispH = srcH;
          // These transforms turn the part a quarter turn, so width and height swap for centring.
          if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4)) {
            dispW = srcH;
            dispH = srcW;
          }

          if ((imgIndex >= 0) && (imgIndex < 2)) {
            disp.drawImageRegionRelative(g, this.images[imgIndex], srcX, srcY, srcW, srcH, transform, posX + dstOffsetX - dispW / 2, posY + dstOffsetY - dispH, 20, clip);
          }
        }
        partPtr++;
      }
      while (partPtr < this.data.frames[this.currentFrame].partCount);
    }
  }

  public AnimationPlayer()
  {
    reset();
  }

  public void reset()
  {
    this.baseX = 0;
    this.posX = 0;
    this.posY = 0;
    this.pivotX = 0;
    this.opacity = 0;

    this.rotation = 0;
  }

  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }

  public void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y; }

  public void setOpacity(int opa) {
    this.opacity = opa; }

  public void resetPosition() {
    this.posX = 0;
    this.posY = 0;

    this.pivotX = 0;
    this.opacity = 0;
  }
}
