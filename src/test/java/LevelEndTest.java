/*
 * Checks how a level ends and what follows. Running out of time or chances opens results page 8,
 * whose score, record and unlock rules are checked. Then come the after-level page 10 and its
 * rows, achievements saved once, and the challenge mode's record. Helpers play sure goals or
 * misses, run the timer down, and capture the text the menu pages draw. Each test starts from a
 * deleted save, reset progress and music on, so records from earlier tests cannot leak in.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 6: level over, results page 8, after-level menu page 10, achievements, challenge. */
public class LevelEndTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    @Before
    public void newGame() {
        GameState.deleteSave();
        GameState.resetProgress();
        MusicPlayer.enabled = true;
    }

    /** A sure goal, or a shot at angle frame 0 that falls below the shooter. */
    static void shot(boolean goal) {
        // Waits, at most 100 ticks, for the shooter's state[3] to be back at 0 before aiming.
        for (int i = 0; i < 100 && Archer.instance.state[3] != 0; i++) Game.tick(1);
        // 1 in both slots pins angle and power, as PlayTest's sure goal does; 0 leaves them free,
        // so the frames set below decide the shot.
        GameState.items[0][4] = GameState.items[1][4] = goal ? 1 : 0;
        Game.tick(1);
        Game.press('5');
        Game.press('5');
        if (!goal) {
            Archer.angleIndicator.frame = 0;
            Archer.powerBar.frame = 0;
        }
        int goals = GameState.goals, chances = GameState.chances;
        // Waits for either count to move; the asserts then require that exactly the expected one
        // did.
        for (int i = 0; i < 80 && GameState.goals == goals && GameState.chances == chances; i++) Game.tick(1);
        assertEquals(goal ? chances : chances - 1, GameState.chances);
        assertEquals(goal ? goals + 1 : goals, GameState.goals);
    }

    /** Lets the HUD's count run out. */
    static void endByTime() throws Exception {
        // With 2 left, one tick still shows page 6, and the results page 8 is up two ticks later.
        GameState.timers[0] = 2;
        Game.tick(1);
        assertEquals(6, Game.page());
        Game.tick(2);
        assertEquals(8, Game.page());
    }

    /** Sets a page's field, e.g. a stale returnPage that going back must not rely on. */
    static void set(String name, Object v) throws Exception {
        Field f = MainMenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    /** The strings the pages draw (the other drawing is dropped). */
    static String paint() {
        final StringBuilder s = new StringBuilder("|");
        MainMenuScreen.paint(new Graphics() {
            public void drawString(String t, int x, int y, int a) { s.append(t).append('|'); }
            public void drawChar(char c, int x, int y, int a) {}
            public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int h, int k) {}
            public void drawImage(Image i, int x, int y, int a) {}
            public void setFont(Font f) {}
            public void setColor(int c) {}
            public void setClip(int a, int b, int c, int d) {}
            public void fillRect(int a, int b, int c, int d) {}
            public void drawRect(int a, int b, int c, int d) {}
        });
        return s.toString();
    }

    static boolean earned(int... ids) {
        for (int id : ids) {
            int n = 0;
            for (int r : GameState.achievementIds) {
                // Counting rather than just finding makes a duplicate entry fail the check.
                n += r == id ? 1 : 0;
            }
            if (n != 1) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void levelEndsWhenTimeRunsOutOrNoChancesAreLeft() throws Exception {
        Game.startLevel(0, 0);
        endByTime();
        // levelOpen is private, so it is read by reflection.
        Field open = GameState.class.getDeclaredField("levelOpen");
        open.setAccessible(true);
        assertTrue("results over the stage", open.getBoolean(null));
        assertEquals(0, GameState.timers[0]);
        // Running out of time plays track 6 and sets the shooter's state[7] to 5; running out of
        // chances below plays track 5 and sets 4.
        assertEquals(6, MusicPlayer.track);
        assertEquals(5, Archer.instance.state[7]);

        Game.startLevel(0, 11);
        // A target of 0 and a single chance let one miss end the last level as passed.
        GameState.targetGoals = 0;
        GameState.chances = 1;
        shot(false);
        assertEquals(8, Game.page());
        assertTrue(GameState.allCleared);
        assertEquals(5, MusicPlayer.track);
        assertEquals(4, Archer.instance.state[7]);
    }

    @Test
    public void resultsScoreRules() throws Exception {
        Game.startLevel(0, 0);
        endByTime();
        assertEquals("no shot, no bonus", 0, GameState.score);
        assertTrue(paint().contains("|0%|"));
        // With no shot the page shows 0%, no record is set and stage 1 stays locked.
        assertFalse((Boolean) Game.menu("newRecord"));
        assertEquals(0, GameState.stageUnlocked[0][1]);

        Game.startLevel(0, 0);
        GameState.bestScores[0][0] = 500;
        shot(true);
        shot(false);
        GameState.targetGoals = 1;
        endByTime();
        // The goal earned 10 + 50 points, as in PlayTest, and the miss left 9 of 10 chances.
        assertEquals("60 + 9 chances * 100", 960, GameState.score);
        String text = paint();
        assertTrue(text, text.contains("|50%|") && text.contains("|900|") && text.contains("|500|"));
        assertEquals(960, GameState.bestScores[0][0]);
        // bestScore keeps the 500 from before the level while the stored best becomes 960.
        assertEquals(500, Game.menu("bestScore"));
        assertTrue((Boolean) Game.menu("newRecord"));
        assertEquals(1, GameState.stageUnlocked[0][1]);
    }

    @Test
    public void confirmOnResultsSavesAndShowsTheAfterLevelMenu() throws Exception {
        Game.startLevel(0, 0);
        shot(true);
        endByTime();
        int best = GameState.bestScores[0][0];
        assertTrue(best > 0);
        Game.press(Game.FIRE);
        assertEquals(10, Game.page());
        // Zeroing the best and reloading proves the confirm wrote it to the save.
        GameState.bestScores[0][0] = 0;
        GameState.loadGame("ssrg", 1);
        assertEquals(best, GameState.bestScores[0][0]);
    }

    @Test
    public void afterLevelMenu() throws Exception {
        Game.startLevel(0, 0);
        endByTime();
        // The first FIRE leaves results for page 10 and the second confirms its top row, which
        // refuses while the level is not passed; with the level set to 11 it reports the last
        // level instead.
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("未能通过此关，下一关卡不能开启", Game.menu("titleText"));
        Game.press(Game.FIRE);
        GameState.currentLevel = 11;
        Game.press(Game.FIRE);
        assertEquals("已是最后一关", Game.menu("titleText"));
        Game.press(Game.FIRE);
        GameState.currentLevel = 0;
        assertEquals(10, Game.page());

        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        assertTrue((Boolean) Game.menu("rankingOpen"));
        set("returnPage", 1);
        // From the ranking, RIGHT_SOFT, DOWN, FIRE reaches page 9, and back returns to 10 despite
        // the planted returnPage.
        Game.keys(Game.RIGHT_SOFT, Game.DOWN, Game.FIRE);
        assertEquals(9, Game.page());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, Game.page());
        set("returnPage", 1);
        // The fifth row opens page 7; the sixth asks to return to the main menu.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(7, Game.page());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, Game.page());
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("是否返回主菜单", Game.menu("titleText"));
        Game.press(Game.FIRE);
        assertEquals(1, Game.page());

        Game.startLevel(0, 0);
        endByTime();
        // The second row replays the same level.
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals(3, Game.page());
        assertEquals(0, GameState.currentLevel);
        Game.play();
        endByTime();
        Game.press(Game.FIRE);
        // Unlocking stage 1 by hand lets the top row start level 1.
        GameState.stageUnlocked[0][1] = 1;
        Game.press(Game.FIRE);
        assertEquals(3, Game.page());
        assertEquals(1, GameState.currentLevel);
    }

    @Test
    public void achievementsAreEarnedOnceAndSaved() throws Exception {
        Game.startLevel(0, 0);
        // Every item is marked bought and ready, as in PlayTest's item-key test, so each key press
        // below can use one.
        for (int[] item : GameState.items) {
            item[0] = 0;
            item[5] = 1;
        }
        Game.press('1');
        GameState.items[0][4] = GameState.items[1][0] = 0;
        Game.keys('3', '7', '0', '5', '9');
        assertTrue("every item used", earned(10));

        // The next goal adds 1 to the combo, 50 coins and 60 points, reaching 5, 10000 and 1500
        // exactly.
        GameState.comboCount = 4;
        GameState.coins = 9950;
        GameState.score = 1440;
        shot(true);
        Game.tick(40);
        assertTrue("goal, combo 5, 10000 coins, 1500 points", earned(0, 1, 7, 9));
        shot(true);
        Game.tick(40);
        assertTrue("two goals with the fixed angle", earned(0, 3));
        shot(false);
        assertTrue("lost ball", earned(4));

        endByTime();
        Game.press(Game.FIRE);
        // Clearing the list before loading shows that all seven ids came back from the save, each
        // once.
        GameState.achievementIds = new int[0];
        GameState.loadGame("ssrg", 1);
        assertTrue(earned(0, 1, 3, 4, 7, 9, 10));
    }

    @Test
    public void challengeHasNoTargetAndKeepsItsRecord() throws Exception {
        // allCleared makes the challenge reachable; the keys pick mode 2, which plays level 11.
        GameState.allCleared = true;
        GameState.bestEndless = 20;
        GameState.setScene((byte) 2);
        Game.keys(Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(2, GameState.mode);
        assertEquals(11, GameState.currentLevel);
        Game.play();
        assertFalse(paint().contains("|目标|"));
        shot(true);
        GameState.chances = 1;
        shot(false);
        assertEquals(8, Game.page());
        int score = GameState.score;
        assertTrue(score > 0);
        // The run's score becomes the endless record while the page still shows 20 as the earlier
        // best; FIRE then goes straight to the main menu.
        assertEquals(score, GameState.bestEndless);
        assertEquals("the best from before this run", 20, Game.menu("bestScore"));
        assertEquals(5, MusicPlayer.track);
        Game.press(Game.FIRE);
        assertEquals(1, Game.page());
        GameState.bestEndless = 0;
        GameState.loadGame("ssrg", 1);
        assertEquals(score, GameState.bestEndless);
    }
}
