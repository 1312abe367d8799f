/*
 * Runs the game on its own thread: each frame updates GameState, drops unhandled presses, paints
 * into an off-screen 240 by 320 image and then copies that image to the screen. tick and the key
 * handlers share the canvas lock, so a key event always lands between frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 全屏画布 (MainCanvas)：在自己的线程里运行游戏循环，每 GameState.timeUnit 毫秒一帧：
 * 更新游戏、画到后台缓冲、再显示到屏幕。按键交给 InputHandler。
 */
public final class MainCanvas extends Canvas implements Runnable {
    private final Image buffer = Image.createImage(240, 320);
    private volatile boolean running;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        GameState.init();
        while (running) {
            long begin = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // A 30 ms frame sleeps the remaining 50 ms; a frame that overruns still sleeps 1 ms.
            long rest = GameState.timeUnit - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** 一帧：处理输入并更新，然后画到后台缓冲；游戏要求退出时结束程序。按键事件不会插在一帧中间。 */
    synchronized void tick() {
        GameState.update();
        // Cleared after update, so a press not handled this frame is dropped rather than carried
        // into the next.
        InputHandler.endTick();
        GameState.paint(buffer.getGraphics());
        if (!GameState.running) {
            GameMIDlet.instance.exit();
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected synchronized void keyPressed(int keyCode) {
        InputHandler.keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        InputHandler.keyReleased(keyCode);
    }
}
