package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: a message, a progress bar or a turning marker, and a copyright line, on a
 * plain background. Colours come from a six-entry palette set with setEntry.
 */
public class ProgressView {
    /** Palette entry of the background. */
    private static final int BACKGROUND = 0;
    /** Palette entry of the bar's frame and of the marker's resting dots. */
    private static final int FRAME = 1;
    /** Palette entry of the message. */
    private static final int TEXT = 2;
    /** Palette entry of the bar's filled part and of the marker's lit dot. */
    private static final int FILL = 3;
    /** Palette entry of the bar's empty part. */
    private static final int TRACK = 4;
    /** Palette entry of the copyright line. */
    private static final int COPYRIGHT = 5;

    /** Dot offsets of the marker, eight steps round a circle of radius 12. */
    private static final int[] SPIN_X = { 0, 8, 12, 8, 0, -8, -12, -8 };
    private static final int[] SPIN_Y = { -12, -8, 0, 8, 12, 8, 0, -8 };

    private final int width;
    private final int height;
    private final String message;
    private final String copyright;
    private final int[] palette = { 0x000000, 0xffffff, 0xffffff, 0xffffff, 0x404040, 0xffffff };
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int spinStep;

    /**
     * Creates the view for a screen of the given size.
     * 
     * @param width the screen width
     * @param height the screen height
     * @param message the line shown above the bar
     * @param copyright the line shown at the bottom
     */
    public ProgressView(int width, int height, String message, String copyright) {
        this.width = width;
        this.height = height;
        this.message = message == null ? "" : message;
        this.copyright = copyright == null ? "" : copyright;
    }

    /**
     * Sets one palette colour.
     * 
     * @param index the entry: 0 background, 1 bar frame and resting marker dots, 2 message,
     *        3 bar fill and lit marker dot, 4 empty part of the bar, 5 copyright line
     * @param rgb the colour as 0xRRGGBB
     */
    public void setEntry(int index, int rgb) {
        if (index >= 0 && index < palette.length) {
            palette[index] = rgb & 0xffffff;
        }
    }

    /**
     * Draws the screen with a bar filled to the given percentage.
     * 
     * @param g the graphics context
     * @param percent the progress, 0 to 100 (clamped)
     */
    public void drawBar(Graphics g, int percent) {
        percent = MathUtil.max(0, MathUtil.min(percent, 100));
        int barY = drawFrame(g);
        int barW = MathUtil.min(width - 40, 160);
        int barH = 10;
        int barX = (width - barW) / 2;
        g.setColor(palette[FRAME]);
        g.fillRect(barX - 2, barY - 2, barW + 4, barH + 4);
        g.setColor(palette[TRACK]);
        g.fillRect(barX, barY, barW, barH);
        g.setColor(palette[FILL]);
        g.fillRect(barX, barY, barW * percent / 100, barH);
    }

    /**
     * Draws the screen with a marker that turns one step on each call, and the percentage.
     * 
     * @param g the graphics context
     * @param percent the progress, 0 to 100 (clamped)
     */
    public void drawSpinner(Graphics g, int percent) {
        percent = MathUtil.max(0, MathUtil.min(percent, 100));
        int centreY = drawFrame(g) + 12;
        int centreX = width / 2;
        spinStep = (spinStep + 1) % SPIN_X.length;
        for (int i = 0; i < SPIN_X.length; i++) {
            g.setColor(palette[i == spinStep ? FILL : FRAME]);
            int size = i == spinStep ? 6 : 4;
            g.fillRect(centreX + SPIN_X[i] - size / 2, centreY + SPIN_Y[i] - size / 2, size, size);
        }
        g.setColor(palette[TEXT]);
        g.setFont(font);
        g.drawString(percent + "%", centreX, centreY + 20, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Clears the screen and draws the message and the copyright line.
     * 
     * @param g the graphics context
     * @return the top of the space left for the bar or the marker
     */
    private int drawFrame(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(palette[BACKGROUND]);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        int middle = height / 2;
        g.setColor(palette[TEXT]);
        g.drawString(message, width / 2, middle - 8, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(palette[COPYRIGHT]);
        g.drawString(copyright, width / 2, height - 4, Graphics.BOTTOM | Graphics.HCENTER);
        return middle;
    }
}
