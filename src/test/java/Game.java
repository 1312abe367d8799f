import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test harness: boots the MIDlet in MicroEmulator headless (record store in memory) as the host
 * does, then stops the canvas's own loop thread so that each test drives the same tick by hand:
 * keys go in through MainCanvas's key path and each tick is the loop's update and paint.
 */
final class Game {
    static MainCanvas canvas;

    static void boot() throws Exception {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet", "--propertiesjad", "game.jad"});
        for (int i = 0; i < 200 && (GameMIDlet.instance == null || GameState.spriteSheets[0] == null); i++) {
            Thread.sleep(50);
        }
        canvas = (MainCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
        canvas.stop();
        Thread.sleep(4 * GameState.timeUnit);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    /** Ticks through the loading bar and the level's opening until the shooter can act. */
    static void play() {
        tick(1);
        for (int i = 0; i < 400 && !GameState.countdownStarted; i++) {
            tick(1);
        }
        if (!GameState.countdownStarted) {
            throw new AssertionError("the level did not start");
        }
    }

    /** Starts level n of a mode, as the menus do, and plays into it. */
    static void startLevel(int mode, int n) {
        GameState.mode = mode;
        GameState.selectLevel(n, false);
        GameState.setScene((byte) 3);
        play();
    }

    static void keys(int... codes) {
        for (int c : codes) {
            press(c);
        }
    }

    /** Presses and releases a key, with one tick while it is down. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        tick(1);
        canvas.keyReleased(keyCode);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A private static field of MainMenuScreen (the pages keep their state there). */
    static Object menu(String name) throws Exception {
        Field f = MainMenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int page() throws Exception {
        return (Integer) menu("currentPage");
    }
}
