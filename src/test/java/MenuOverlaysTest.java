/*
 * Opens each main-menu overlay by key and checks its flags, the music player, the painted back
 * buffer and the text the emulator prints for a platformRequest. Methods run in name order because
 * the last one ends the MIDlet. open resets to a fresh main menu and confirms a row. pixel reads
 * one RGB value from an image or the canvas buffer, and requestOutput swaps System.out while
 * pressing a key and waits for the emulator's line.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu items 游戏设置, 帮助, 关于, 更多游戏, 退出; the exit test ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuOverlaysTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    /** A fresh main menu, then Down to row n and confirm it. */
    static void open(int row) throws Exception {
        GameState.setScene((byte) 2);
        Game.tick(1);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        // The DOWN presses only land on row n if the fresh menu starts on row 0.
        assertEquals(row, Game.menu("selectedIndex"));
        Game.press(Game.FIRE);
    }

    static boolean is(String flag) throws Exception {
        return (Boolean) Game.menu(flag);
    }

    /** A pixel of an image, or of the screen the last tick painted when img is null. */
    static int pixel(Image img, int x, int y) throws Exception {
        if (img == null) {
            Field f = MainCanvas.class.getDeclaredField("buffer");
            f.setAccessible(true);
            img = (Image) f.get(Game.canvas);
        }
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        // Alpha is masked off so only RGB is compared.
        return p[0] & 0xffffff;
    }

    /** What the host prints for a platformRequest (from its own thread) while keyCode is pressed. */
    static String requestOutput(int keyCode) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Auto-flush makes text printed from the emulator's thread visible in the buffer while the
        // loop polls it, for at most 40 × 50 ms.
        System.setOut(new PrintStream(b, true));
        try {
            Game.press(keyCode);
            for (int i = 0; i < 40 && !b.toString().contains("following URL"); i++) {
                Thread.sleep(50);
            }
        } finally {
            // Restored in finally, so a failing press does not leave output captured.
            System.setOut(old);
        }
        return b.toString();
    }

    static void assertRequested(String output) {
        String url = GameMIDlet.instance.getAppProperty("More-Games-URL");
        // The jad must name a localhost address.
        assertTrue(url, url.startsWith("http://localhost"));
        assertTrue(output, output.contains("MIDlet requests that the device handle the following URL: " + url));
    }

    @Test
    public void t1_settingsTogglesTheMusicAndBackCloses() throws Exception {
        open(3);
        assertTrue(is("musicOpen"));
        for (int i = 0; i < 2; i++) {
            boolean was = MusicPlayer.enabled;
            // Both FIRE and '5' toggle the setting; switching on must leave a STARTED player, and
            // switching off must release it.
            Game.press(i == 0 ? Game.FIRE : '5');
            assertEquals(!was, MusicPlayer.enabled);
            if (MusicPlayer.enabled) {
                assertEquals(Player.STARTED, MusicPlayer.player.getState());
            } else {
                assertNull(MusicPlayer.player);
            }
        }
        Game.press(Game.RIGHT_SOFT);
        assertFalse(is("musicOpen"));
    }

    @Test
    public void t2_musicSettingIsKeptInTheSave() throws Exception {
        // The save exists before the toggle, so re-reading it on the menu only shows the choice if
        // the toggle itself saved.
        GameState.saveGame("ssrg", 1);
        open(3);
        boolean chosen = !MusicPlayer.enabled;
        Game.press(Game.FIRE);
        GameState.setScene((byte) 2); // the main menu reads the save again
        Game.tick(1);
        assertEquals(chosen, MusicPlayer.enabled);
        GameState.deleteSave();
        // Restores the setting from before the test for the later ones.
        MusicPlayer.enabled = !chosen;
    }

    @Test
    public void t3_helpShowsTheTextAndBackCloses() throws Exception {
        open(7);
        assertTrue(is("helpOpen"));
        // The help page clears the screen to black; this text fits, so it does not scroll.
        assertEquals(0, pixel(null, 5, 5));
        Game.tick(30);
        assertEquals(40, Game.menu("textScroll"));
        // Key code -8 closes help as well, and the screen at (5, 5) is then no longer black.
        Game.press(-8);
        assertFalse(is("helpOpen"));
        assertNotEquals(0, pixel(null, 5, 5));
    }

    @Test
    public void t4_aboutShowsCThenDAndBackCloses() throws Exception {
        open(8);
        assertTrue(is("aboutOpen"));
        // The two pages' images must differ at their first pixel for the centre-pixel checks to
        // tell the pages apart.
        int c = pixel(Image.createImage("/res/bfpic/c.png"), 0, 0);
        int d = pixel(Image.createImage("/res/bfpic/d.png"), 0, 0);
        assertNotEquals(c, d);
        assertEquals(c, pixel((Image) Game.menu("aboutImageA"), 0, 0));
        assertEquals(c, pixel(null, 120, 160));
        Game.press(Game.DOWN);
        assertEquals(1, Game.menu("aboutPage"));
        assertEquals(d, pixel(null, 120, 160));
        Game.press(Game.UP);
        assertEquals(0, Game.menu("aboutPage"));
        assertEquals(c, pixel(null, 120, 160));
        Game.press(Game.RIGHT_SOFT);
        assertFalse(is("aboutOpen"));
    }

    @Test
    public void t5_moreGamesRequestsTheLink() throws Exception {
        GameState.setScene((byte) 2);
        Game.tick(1);
        // Row 2 requests the link at once on FIRE, with no prompt.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertRequested(requestOutput(Game.FIRE));
    }

    @Test
    public void t6_exitCancelsThenPromptsThenEndsTheMIDlet() throws Exception {
        open(9);
        assertTrue(is("exitConfirm"));
        // RIGHT_SOFT cancels the prompt and FIRE reopens it, since the selection stays on row 9;
        // '5' confirms and shows the black more-games page.
        Game.press(Game.RIGHT_SOFT);
        assertFalse(is("exitConfirm"));
        Game.press(Game.FIRE);
        assertTrue(is("exitConfirm"));
        Game.press('5');
        assertTrue(GameState.moreGamesOpen);
        assertEquals(0, pixel(null, 5, 5)); // the black more-games prompt
        // LEFT_SOFT on that page requests the link while the game keeps running; RIGHT_SOFT then
        // ends it, and the emulator's current MIDlet changes.
        assertRequested(requestOutput(Game.LEFT_SOFT));
        assertTrue(GameState.running);
        assertSame(GameMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
        Game.press(Game.RIGHT_SOFT);
        assertFalse(GameState.running);
        assertNotSame(GameMIDlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
