/*
 * Draws strings and measures characters with FontHolder.smallFont; drawText leaves that font and
 * the colour set on the Graphics.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制 (TextRenderer)，使用 FontHolder 的字体
 */
public final class TextRenderer {
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setFont(FontHolder.smallFont);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static int charWidth(char ch) {
        return FontHolder.smallFont.charWidth(ch);
    }
}
