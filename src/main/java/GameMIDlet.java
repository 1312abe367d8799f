/*
 * Creates one MainCanvas on the first startApp, shows it and starts its loop; later startApp calls
 * only refresh the static instance. destroyApp stops the loop and resets the music, and exit()
 * runs it before telling the platform the program is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口 (GameMIDlet)：建立全屏画布并启动游戏循环；游戏要求退出时结束程序。
 */
public final class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    private MainCanvas canvas;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        MusicPlayer.reset();
    }

    /** 游戏要求退出 */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
