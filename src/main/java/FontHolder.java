/*
 * Builds three shared MIDP fonts once, in a static initializer, and caches the small font's height
 * and baseline for reuse.
 */
import javax.microedition.lcdui.Font;

public final class FontHolder {
    public static final Font smallFont;
    public static final Font boldFont;
    public static final Font largeFont;
    private static int smallFontHeight;
    private static final int smallFontBaseline;
    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The stored height is one pixel less than the font reports, so a reported 13 becomes 12.
        smallFontHeight = smallFont.getHeight() - 1;
        smallFontBaseline = smallFont.getBaselinePosition();
    }
}
