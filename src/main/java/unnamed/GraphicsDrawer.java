/*
 * Draws lines, rectangles, arcs, images, image regions and strings, and also the letterbox
 * background, the loading progress view and per-tick sound updates. Each pair of methods works the
 * same way: the *Relative instance method adds the inherited originX and originY when clip is 1,
 * then calls a static method that places the box by its anchor through alignX and alignY and
 * always passes 20 (TOP|LEFT) to Graphics. The font metrics cached by initFont are used by
 * drawStringRelative. showProgress creates the progress view and sets its mode, and paintProgress
 * then draws it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsDrawer extends GameScreen
{
  public static final int[] SEQUENCE = { 1, 2, 3, 4, 0 };
  public Font font;
  public int fontWidth;
  public int fontHeight;
  public int baseline;
  public int descent;
  /**
   * updateSequence reads the sound players from this shared static scene.
   */
  public static BattleScene screen;
  private int[] color = new int[2];

  private int[] standardColor = new int[2];

  private ProgressView progressView;

  private int progressState;
  private int sequenceCount;

  public static int LIMIT = 1000;

  public void initFont(int fontType) {
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The width of "@" serves as the nominal character width.
    this.fontWidth = this.font.stringWidth("@");
    System.out.println("fontW" + fontWidth);
    this.fontHeight = this.font.getHeight();
    this.baseline = this.font.getBaselinePosition();
    // descent is the number of pixels below the baseline, for example 12 - 10 = 2.
    this.descent = (this.fontHeight - this.baseline);
  }

  public void setFont(Graphics g) {
    g.setFont(this.font);
  }

  public static void setColor(Graphics g, int rgb) {
    FontHelper.setColor(g, rgb);
  }

  public void drawLineRelative(Graphics g, int x1, int y1, int x2, int y2, int clip) {
    if (clip == 1) {
      x1 += this.originX;
      y1 += this.originY;
      x2 += this.originX;
      y2 += this.originY;
    }
    drawLine(g, x1, y1, x2, y2);
  }

  public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }

  public void fillRectRelative(Graphics g, int x, int y, int w, int h, int anchor, int clip) {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    fillRect(g, x, y, w, h, anchor);
  }

  public static void fillRect(Graphics g, int x, int y, int w, int h, int anchor) {
    // A negative size draws nothing. A zero size is still passed to Graphics.
    if ((w < 0) || (h < 0)) {
      return;
    }
    g.fillRect(alignX(x, w, anchor), alignY(y, h, anchor), w, h);
  }

  public void fillArcRelative(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle, int anchor, int clip)
  {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    fillArc(g, x, y, w, h, startAngle, arcAngle, anchor);
  }

  /**
   * Anchor bits 8 (right), 1 (horizontal centre), 0x20 (bottom) and 2 (vertical centre) shift the
   * box. A zero arcAngle draws nothing.
   */
  public static void fillArc(Graphics g, int x, int y, int w, int h, int startAngle, int arcAngle, int anchor)
  {
    if ((anchor & 0x8) != 0) {
      x -= w;
    }
    if ((anchor & 0x1) != 0) {
      x -= w / 2;
    }
    if ((anchor & 0x20) != 0) {
      y -= h;
    }
    if ((anchor & 0x2) != 0) {
      y -= h / 2;
    }
    if (arcAngle != 0)
      g.fillArc(x, y, w, h, startAngle, arcAngle);
  }

  public void drawImageRelative(Graphics g, Image img, int x, int y, int anchor, int clip)
  {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    drawImage(g, img, x, y, anchor);
  }

  public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
    g.drawImage(img, alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor), 20);
  }

  public void drawImageClippedRelative(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int anchor, int clip)
  {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    drawImageClipped(g, img, srcX, srcY, srcWidth, srcHeight, x, y, anchor);
  }

  public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int anchor)
  {
    // The source rectangle is clamped in this order: a negative origin becomes 0, a negative size
    // means the whole image, and a region that runs past the edge is trimmed.
    if (srcX < 0) {
      srcX = 0;
    }
    if (srcY < 0) {
      srcY = 0;
    }

    if (srcWidth < 0) {
      srcWidth = img.getWidth();
    }
    if (srcHeight < 0) {
      srcHeight = img.getHeight();
    }

    if (srcX + srcWidth > img.getWidth()) {
      srcWidth = img.getWidth() - srcX;
    }
    if (srcY + srcHeight > img.getHeight()) {
      srcHeight = img.getHeight() - srcY;
    }

    if (srcWidth <= 0) return;
    if (srcHeight <= 0) return;

    int w = srcWidth;
    int h = srcHeight;
    int drawX = alignX(x, w, anchor);
    int drawY = alignY(y, h, anchor);
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    // Clipping to the destination box and drawing the whole image shifted by (srcX, srcY) shows
    // only the region. For source (16, 0, 16, 16) drawn at (50, 50), the clip is (50, 50, 16, 16)
    // and the image is drawn at (34, 50). The old clip is restored afterwards.
    g.setClip(drawX, drawY, srcWidth, srcHeight);
    g.drawImage(img, drawX - srcX, drawY - srcY, 20);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  public void drawImageRegionRelative(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor, int clip)
  {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    drawImageRegion(g, img, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
  }

  public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor)
  {
    if (srcWidth < 0) {
      srcWidth = img.getWidth();
    }
    if (srcHeight < 0) {
      srcHeight = img.getHeight();
    }
    if (srcX < 0) {
      srcX = 0;
    }
    if (srcY < 0) {
      srcY = 0;
    }

    if (srcX + srcWidth > img.getWidth()) {
      srcWidth = img.getWidth() - srcX;
    }
    if (srcY + srcHeight > img.getHeight()) {
      srcHeight = img.getHeight() - srcY;
    }

    if (srcWidth <= 0) return;
    if (srcHeight <= 0) return;

    int dw = srcWidth;
    int dh = srcHeight;
    // Transforms 4..7 turn the region a quarter turn, so the anchored box uses the swapped size.
    if ((transform == 5) || (transform == 6) || (transform == 4) || (transform == 7)) {
      dw = srcHeight;
      dh = srcWidth;
    }
    // The anchor positions the rotated box. drawRegion then always gets TOP|LEFT.
    g.drawRegion(img, srcX, srcY, srcWidth, srcHeight, transform, alignX(x, dw, anchor), alignY(y, dh, anchor), 20);
  }

  public void drawStringRelative(Graphics g, String str, int x, int y, int anchor, int clip) {
    if (clip == 1) {
      x += this.originX;
      y += this.originY;
    }
    drawString(g, this.font, str, x, y, anchor);
  }

  public static void drawString(Graphics g, Font ft, String str, int x, int y, int anchor) {
    g.drawString(str, alignX(x, ft.stringWidth(str), anchor), alignY(y, ft.getHeight(), anchor), 20);
  }

  public void updateSounds()
  {
    updateSequences();
  }

  public void paintBackground(Graphics g, Image back) {
    int width = GameCore.getScreenWidth();
    int height = GameCore.getScreenHeight();
    // The margins centre a 240x240 area. On a 240x320 screen, the top and bottom margins are 40
    // and the side margins are 0.
    int topMargin = (height - 240) / 2;
    int bottomMargin = height - (topMargin + 240);
    int sideMargin = (width - 240) / 2;
    int leftMargin = sideMargin;
    int rightMargin = width - (leftMargin + 240);

    setColor(g, 0);

    // With clip 0, these values are absolute screen coordinates.
    fillRectRelative(g, 0, 0, leftMargin, height, 20, 0);

    // Anchor 24 is TOP|RIGHT, so the right strip is placed against x = width.
    fillRectRelative(g, width, 0, rightMargin, height, 24, 0);

    fillRectRelative(g, leftMargin, 0, 240, topMargin, 20, 0);

    // Anchor 36 is BOTTOM|LEFT, so the bottom strip ends at the screen's bottom edge.
    fillRectRelative(g, leftMargin, height, 240, bottomMargin, 36, 0);

    if (back != null) {
      // The back image is drawn twice: once ending at the top edge of the play area, and once
      // starting at its bottom edge.
      drawImageRelative(g, back, leftMargin, topMargin, 36, 0);
      drawImageRelative(g, back, leftMargin, height - bottomMargin, 20, 0);
    }
  }

  public void paintProgress(Graphics g, int current, int total) {
    if (this.progressView == null) return;
    switch (this.progressState) {
    case 0:
    case 1:
      // States 0 and 1 draw a bar and state 2 draws a spinner, each given a percentage; other
      // states draw nothing. total must be non-zero.
      this.progressView.drawBar(g, current * 100 / total);

      return;
    case 2:
      this.progressView.drawSpinner(g, current * 100 / total);
    }
  }

  public void showProgress(int stateType)
  {
    this.progressView = null;
    this.progressState = stateType;

    // A negative state clears the view, so paintProgress draws nothing. Valid states are 0..2,
    // which index the messages array.
    if (stateType < 0) return;
    String[] messages = { "正在讀取中...", "正在準備...", "協議確認中..." };
    int w = GameCore.getScreenWidth();
    int h = GameCore.getScreenHeight();
    this.progressView = new ProgressView(w, h, messages[stateType], "(C)Sample Works");

    // Entries 0..5 are set to these fixed colour values for the view to use.
    this.progressView.setEntry(0, 16723326);
    this.progressView.setEntry(1, 16544788);
    this.progressView.setEntry(2, 16777215);
    this.progressView.setEntry(3, 16776192);
    this.progressView.setEntry(4, 5963811);
    this.progressView.setEntry(5, 16777215);
  }

  public void updateSequences()
  {
    // Only the first sequenceCount players are updated.
    for (int i = 0; i < this.sequenceCount; i++)
      updateSequence(i);
  }

  public void updateSequence(int index)
  {
    SoundPlayer item = screen.midiSequences[index];
    item.update();
  }
}
