/*
 * Plays level 0 of mode 0, restarted before each test, through key presses and ticks. It then
 * checks the shooter, the ball, the hoop, items, timers and the pause menu, reading private fields
 * and the canvas back buffer by reflection. Shots are shaped by fixing angle and power with two
 * presses of '5' and then overwriting the indicator frames. Waits poll the Projectile registry
 * until the ball is gone. The last tests call SpriteSheet, walking, the camera and object saving
 * directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: playing a level, through the objects as the level loader joins them. */
public class PlayTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    @Before
    public void startLevel() {
        Game.startLevel(0, 0);
    }

    /**
     * Reads a private static field of any class.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The canvas's back buffer: what the last tick painted. */
    private static Image screen() throws Exception {
        Field f = MainCanvas.class.getDeclaredField("buffer");
        f.setAccessible(true);
        return (Image) f.get(Game.canvas);
    }

    private static Vector balls() throws Exception {
        return (Vector) get(Projectile.class, "registry");
    }

    /** Fixes the angle and the power with 5, 5, then sets the frames the shot uses before release. */
    private static void shoot(int angleFrame, int powerFrame) {
        Game.press('5');
        Game.press('5');
        Archer.angleIndicator.frame = angleFrame;
        Archer.powerBar.frame = powerFrame;
    }

    private static void tickUntilBallGone() throws Exception {
        // Three ticks first give the release time to add the ball, so an empty registry before
        // launch does not end the wait at once.
        Game.tick(3);
        for (int i = 0; i < 80 && !balls().isEmpty(); i++) {
            Game.tick(1);
        }
    }

    @Test
    public void arrowsWalkTheShooterUntilTheWall() {
        Archer a = Archer.instance;
        Game.canvas.keyPressed(Game.RIGHT);
        Game.tick(5);
        // While RIGHT is held, state[7] is 2; four of the five ticks moved the shooter 3 pixels
        // each, from 60 to 72.
        assertEquals(2, a.state[7]);
        assertEquals(60 + 4 * 3, a.state[8]);
        Game.canvas.keyReleased(Game.RIGHT);
        Game.tick(1);
        assertEquals(0, a.state[7]);
        Game.canvas.keyPressed(Game.LEFT);
        Game.tick(40);
        Game.canvas.keyReleased(Game.LEFT);
        // Forty ticks to the left stop at the wall; with 3-pixel steps the last position lands
        // within 16 to 18.
        assertTrue(a.state[8] >= 16 && a.state[8] < 16 + 3);
    }

    @Test
    public void aTapOfLeftWalksLeftAndOfRightWalksRight() {
        Archer a = Archer.instance;
        int x = a.state[8];
        Game.keys(Game.LEFT, Game.LEFT, Game.LEFT);
        Game.tick(1);
        // Each tap moves 3 pixels: three taps left give -9, and one tap right brings it back to
        // -6.
        assertEquals(x - 9, a.state[8]);
        Game.keys(Game.RIGHT);
        Game.tick(1);
        assertEquals(x - 6, a.state[8]);
    }

    @Test
    public void fiveFixesTheAngleThenShootsAlongTheArc() throws Exception {
        Game.press('5');
        // The first '5' moves flag 8 from the angle indicator to the power bar.
        assertFalse(Archer.angleIndicator.isFlagSet(8));
        assertTrue(Archer.powerBar.isFlagSet(8));
        Game.press('5');
        assertEquals(3, Archer.instance.state[3]);
        Game.tick(4);
        Projectile p = (Projectile) balls().elementAt(0);
        short y = p.posY;
        short x = p.posX;
        Game.tick(1);
        // The next tick must move the ball right and up the screen.
        assertTrue(p.posX > x && p.posY < y);
    }

    @Test
    public void pinnedAngleAndPowerScoreAGoal() throws Exception {
        GameState.items[0][4] = 1;
        GameState.items[1][4] = 1;
        int coins = GameState.coins;
        Game.tick(1);
        Game.press('5');
        Game.press('5');
        tickUntilBallGone();
        assertEquals(1, GameState.goals);
        assertEquals(1, GameState.comboCount);
        assertEquals(coins + 50, GameState.coins);
        assertEquals(50, GameState.stageCoins);
        // The goal scores 10 plus the 50 coins it earns, keeps all 10 chances, and clears the
        // pinned angle slot.
        assertEquals(10 + 50, GameState.score);
        assertEquals(10, GameState.chances);
        assertEquals(2, GameState.hoop.state[7]);
        assertEquals(4, Archer.instance.state[3]);
        assertEquals(0, GameState.items[0][4]);
    }

    @Test
    public void aGoalWithPinnedPowerSendsTheBlockedAngleItemBackToItsOwnCooling() throws Exception {
        GameState.items[0][5] = 1;
        GameState.items[0][0] = 2;
        GameState.items[0][1] = 1;
        GameState.items[1][4] = 1;
        GameState.items[1][1] = GameState.items[1][2];
        shoot(6, 6);
        tickUntilBallGone();
        assertEquals(1, GameState.goals);
        // After the goal the bought angle item moves from 2 to 1, and the power slot's pin is
        // cleared.
        assertEquals(1, GameState.items[0][0]);
        assertEquals(0, GameState.items[1][4]);
    }

    @Test
    public void theGoalFlashLetsTheStageShowThrough() throws Exception {
        GameState.items[0][4] = 1;
        GameState.items[1][4] = 1;
        Game.tick(1);
        Game.press('5');
        Game.press('5');
        Field fade = GameState.class.getDeclaredField("fadeLevel");
        fade.setAccessible(true);
        // Waits up to 100 ticks for the goal flash to begin, then four more ticks into it.
        for (int i = 0; i < 100 && fade.getInt(null) == 0; i++) {
            Game.tick(1);
        }
        Game.tick(4);
        assertTrue(fade.getInt(null) > 0);
        Image screen = screen();
        int[] px = new int[2];
        Archer a = Archer.instance;
        screen.getRGB(px, 0, 1, 120, 100, 1, 1);
        screen.getRGB(px, 1, 1, a.state[8] - Camera.getViewX(), a.state[9] - Camera.getViewY() - 10, 1, 1);
        // The pixel at (120, 100) must be neither white nor low in red, and must differ from the
        // one 10 pixels above the shooter.
        assertTrue(Integer.toHexString(px[0]), (px[0] & 0xffffff) != 0xffffff && (px[0] & 0xff0000) > 0x870000);
        assertTrue(px[0] != px[1]);
    }

    @Test
    public void thePowerFillStaysOnTheBarOnceTheViewHasScrolled() throws Exception {
        Game.canvas.keyPressed(Game.RIGHT);
        Game.tick(60);
        Game.canvas.keyReleased(Game.RIGHT);
        GameState.items[1][4] = 1; // holds the charge at 50: 43 of the bar's 78 pixels filled
        Game.press('5');
        Game.tick(1);
        assertTrue("scrolled past the bar's width", Camera.getViewX() > 78);
        PowerBar bar = Archer.powerBar;
        // x is 39 left of the bar's position, half its 78 pixels; the pixels near each end must
        // differ, so the fill covers only part of the bar.
        int x = bar.state[8] - Camera.getViewX() - 39, y = bar.state[9] - Camera.getViewY();
        Image screen = screen();
        int[] px = new int[2];
        screen.getRGB(px, 0, 1, x + 2, y, 1, 1);
        screen.getRGB(px, 1, 1, x + 76, y, 1, 1);
        assertTrue(Integer.toHexString(px[0]) + " " + Integer.toHexString(px[1]), px[0] != px[1]);
    }

    @Test
    public void aBallOnTheRimSticksAndCostsAChance() throws Exception {
        shoot(6, 5);
        // Waits up to 40 ticks for the hoop's state[7] to become 1; the ball then holds still, and
        // the chance is charged only when the ball goes.
        for (int i = 0; i < 40 && GameState.hoop.state[7] != 1; i++) {
            Game.tick(1);
        }
        assertEquals(1, GameState.hoop.state[7]);
        Projectile p = (Projectile) balls().elementAt(0);
        short x = p.posX;
        Game.tick(2);
        assertEquals(x, p.posX);
        assertEquals(10, GameState.chances);
        tickUntilBallGone();
        assertEquals(9, GameState.chances);
        assertEquals(0, GameState.goals);
    }

    @Test
    public void aBallBelowTheShooterIsAMiss() throws Exception {
        GameState.comboCount = 3;
        shoot(0, 0);
        tickUntilBallGone();
        assertEquals(9, GameState.chances);
        assertEquals(0, GameState.comboCount);
        // A miss also resets the combo of 3, leaves task 4 unset and sets the shooter's state[3]
        // to 5.
        assertFalse(GameState.isTaskPending(4));
        assertEquals(5, Archer.instance.state[3]);
    }

    @Test
    public void itemKeysUseBoughtItemsAndNameTheItemPressed() throws Exception {
        for (int i = 0; i < 5; i++) {
            GameState.items[i][5] = 1;
            GameState.items[i][0] = 0;
        }
        Game.press('1');
        assertEquals(1, GameState.items[0][0]);
        Game.tick(1);
        assertEquals(6, Archer.angleIndicator.frame);
        // Key 7 sets the count to the full time in ticks, timers[1] over timeUnit, less the one
        // tick of the press; with 100 left it adds 10000 / timeUnit instead.
        long full = GameState.timers[1] / GameState.timeUnit;
        Game.press('7');
        assertEquals(full - 1, GameState.timers[0]);
        GameState.items[2][0] = 0;
        GameState.timers[0] = 100;
        Game.press('7');
        assertEquals(100 - 1 + 10000 / GameState.timeUnit, GameState.timers[0]);
        Game.press('0');
        // Key 0 adds one chance to the 10.
        assertEquals(11, GameState.chances);
        // Repeating key 1 while its item cools, and pressing 3 or 9 when they cannot apply, each
        // leave a message; a 9 that does nothing keeps the previous one.
        Game.press('1');
        assertEquals("物品尚未冷却", get(GameState.class, "message"));
        Game.press('3');
        assertEquals("物品不能使用", get(GameState.class, "message"));
        Game.press('9');
        assertEquals("ready, not charging: no message", "物品不能使用", get(GameState.class, "message"));
        GameState.items[3][0] = 3;
        Game.press('9');
        assertEquals("物品未购买", get(GameState.class, "message"));
        GameState.items[3][0] = 0;
        // Once '5' starts the charge, key 9 is used, and flag 8 goes back from the power bar to
        // the angle indicator.
        Game.press('5');
        Game.press('9');
        assertEquals(1, GameState.items[3][0]);
        assertTrue(Archer.angleIndicator.isFlagSet(8));
        assertFalse(Archer.powerBar.isFlagSet(8));
    }

    @Test
    public void hardModePlacesTheShooterAtRandomAfterAShot() throws Exception {
        GameState.mode = 1;
        Archer a = Archer.instance;
        a.state[8] = 200;
        Game.tick(20);
        int view = Camera.getViewX();
        shoot(0, 0);
        tickUntilBallGone();
        Game.tick(10);
        assertEquals(0, a.state[3]);
        // In mode 1 the shooter, moved to 200 first, comes back with state[3] at 0 somewhere from
        // 30 to 110 pixels into the view.
        assertTrue(a.state[8] >= view + 30 && a.state[8] <= view + 110);
    }

    @Test
    public void leftSoftPausesWithResumeMusicHelpAndReturn() throws Exception {
        // LEFT_SOFT opens pause page 4, which freezes the count for 5 ticks. Its rows, from the
        // top, resume, toggle music, open help and, fourth, ask to return.
        Game.press(Game.LEFT_SOFT);
        assertEquals(4, Game.page());
        int ticks = (int) GameState.timers[0];
        Game.tick(5);
        assertEquals(ticks, (int) GameState.timers[0]);
        boolean music = MusicPlayer.enabled;
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(!music, MusicPlayer.enabled);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue((Boolean) Game.menu("helpOpen"));
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // Resuming goes back to page 6, and the count runs again.
        assertEquals(6, Game.page());
        Game.tick(1);
        assertTrue(GameState.timers[0] < ticks);
        Game.press(Game.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertTrue((Boolean) Game.menu("returnConfirm"));
        Game.press(Game.FIRE);
        assertEquals(1, Game.page());
        // Restores the music setting for the later tests.
        MusicPlayer.enabled = music;
    }

    @Test
    public void spriteTimingWrapsAfterTheLastCountAndBoxesComeFromTheFrame() {
        SpriteSheet s = GameState.spriteSheets[0];
        short[] st = new short[2];
        // On animation 3 of sheet 0, eight steps reach frame 2, count 2, and the ninth wraps to 0,
        // 0, so its frame durations sum to 9.
        for (int i = 0; i < 8; i++) {
            s.advanceFrame(3, st);
        }
        assertArrayEquals(new short[] {2, 2}, st);
        s.advanceFrame(3, st);
        assertArrayEquals(new short[] {0, 0}, st);
        // Frame 1 holds a rectangle of type 2; frame 0 holds none, so all four values are 0.
        assertArrayEquals(new short[] {-4, -60, 4, -52}, s.getRect(2, 3, 1, new short[4]));
        assertArrayEquals(new short[4], s.getRect(2, 3, 0, new short[4]));
    }

    @Test
    public void walkStopsAtTheFirstBlockedChunk() {
        Archer a = Archer.instance;
        a.state[8] = 290;
        // Asked for 20 pixels right from 290, the walk stops after 12, at 302.
        assertEquals(12, a.walk((short) 1, 20));
        assertEquals(302, a.state[8]);
    }

    @Test
    public void cameraStaysInsideTheMap() {
        Archer a = Archer.instance;
        a.state[8] = 300;
        Camera.update(true);
        // The view clamps to 80 at the right for x 300, and to 0 at the left for x 20.
        assertEquals(80, Camera.getViewX());
        a.state[8] = 20;
        Camera.update(true);
        assertEquals(0, Camera.getViewX());
    }

    @Test
    public void saveAndLoadKeepTheObjectsState() throws Exception {
        GameObject hoop = GameState.hoop;
        hoop.waiting = true;
        hoop.waitTicks = 7;
        hoop.actionLists = new byte[][] {{1, 2}, null};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        hoop.save(new DataOutputStream(bytes));
        // An Achievements object reads back what the hoop wrote; state, the wait fields and a null
        // action list must survive the round trip.
        Achievements copy = new Achievements();
        copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(hoop.state, copy.state);
        assertTrue(copy.waiting);
        assertEquals(7, copy.waitTicks);
        assertArrayEquals(new byte[] {1, 2}, copy.actionLists[0]);
        assertNull(copy.actionLists[1]);
    }
}
