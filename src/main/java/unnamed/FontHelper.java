/*
 * Picks MIDP fonts by a small numeric id and sets drawing colours from ARGB values; ids 1 to 4 all
 * give the small plain system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontHelper
{
  private Font font;

  public FontHelper()
  {
    this.font = getFont(2);
  }

  public static void setColor(Graphics g, int argb) {
    // The alpha byte is dropped, so 0xFF112233 becomes 0x112233.
    int rgb = argb & 0xFFFFFF;

    g.setColor(rgb);
  }

  public static Font getFont(int fontId) {
    switch (fontId) {
    case 1:
    case 2:
      return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    case 0:
      return Font.getDefaultFont();
    case 3:
      return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    case 4:
      return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    // Any id outside 0..4 throws an exception.
    throw new IllegalArgumentException();
  }
}
