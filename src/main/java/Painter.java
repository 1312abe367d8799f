import javax.microedition.lcdui.Graphics;

/**
 * 按精灵表绘制一个对象的标签 (Painter)，Projectile.drawLabels 使用。
 * GameState 在绘制关卡时把 graphics 设为当前画布。
 */
public final class Painter {
    static Graphics graphics;

    /**
     * Draws frame 0 of animation id of sprite sheet sheet at the world point (x, y), relative to the
     * camera. layer is the draw layer of the caller and changes nothing here.
     */
    public static void drawSprite(short id, byte sheet, short x, short y, short layer) {
        SpriteSheet ss = GameState.spriteSheets[sheet];
        if (graphics != null && ss != null && id < ss.frameCounts.length) {
            ss.draw(graphics, id, 0, x - Camera.getViewX(), y - Camera.getViewY(), false);
        }
    }
}
