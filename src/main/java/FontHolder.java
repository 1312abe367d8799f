import javax.microedition.lcdui.Font;

public final class FontHolder {
    public static final Font smallFont;
    public static final Font boldFont;
    public static final Font largeFont;
    private static int smallFontHeight;
    private static final int smallFontBaseline;
    static {
        int[] screenBounds = new int[]{0, 0, 0, 240, 320};
        // Arguments are MIDP face, style and size codes: system face, plain style, small size.
        smallFont = Font.getFont(0, 0, 8);
        boldFont = Font.getFont(0, 1, 0);
        // Face 64 is proportional, style 1 is bold, size 16 is large.
        largeFont = Font.getFont(64, 1, 16);
        smallFontHeight = smallFont.getHeight() - 1;
        smallFontBaseline = smallFont.getBaselinePosition();
    }
}
