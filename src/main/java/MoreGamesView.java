/*
 * Paints a black full-screen prompt with two centred lines and softkey labels at the bottom
 * corners, and opens the link named by the "More-Games-URL" application property through the
 * running MIDlet's platformRequest.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 更多游戏 (MoreGamesView)：退出前的更多游戏提示，以及用 MIDlet.platformRequest 打开更多游戏链接。
 * 链接来自应用属性 "More-Games-URL"（见 game.jad）。
 */
public final class MoreGamesView {
    public static void paint(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        MathUtil.drawText(g, "更多精彩游戏", w / 2, h / 2 - 30, Graphics.HCENTER | Graphics.TOP, 16776960, 0);
        MathUtil.drawText(g, "尽在更多游戏", w / 2, h / 2 - 10, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        MathUtil.drawText(g, "进入", 0, h, Graphics.BOTTOM | Graphics.LEFT, 16777215, 0);
        MathUtil.drawText(g, "退出", w, h, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 0);
    }

    /** 打开更多游戏链接 */
    public static void setOpen(boolean open) {
        if (!open) {
            return;
        }
        String url = GameMIDlet.instance.getAppProperty("More-Games-URL");
        try {
            // With no such property nothing is requested; an exception from the request is caught
            // and only the URL is printed.
            if (url != null) {
                GameMIDlet.instance.platformRequest(url);
            }
        } catch (Exception e) {
            System.out.println("platformRequest " + url);
        }
    }
}
