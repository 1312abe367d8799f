/*
 * Drives the booted game through its key presses to check the save round trip and the menus around
 * it: new game, continue, mode select, level grid, shop, records and achievements. All tests share
 * one booted game and its static GameState, so each test starts with fresh() and then enters the
 * main menu, which rereads the save. Results are read back through Game.page() and through
 * Game.menu() by field name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 4: the save and the menus around it, through the booted MIDlet's keys. */
public class ProgressMenusTest {
    static final int UP = Game.UP, DOWN = Game.DOWN, LEFT = Game.LEFT, RIGHT = Game.RIGHT, FIRE = Game.FIRE,
            BACK = Game.RIGHT_SOFT;

    /**
     * Runs once for the class, so the game and its static state carry over from test to test.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    /** No save, progress as a new game's. */
    static void fresh() {
        GameState.deleteSave();
        GameState.resetProgress();
        GameState.mode = 0;
    }

    /** The main menu, which reads the save on entry. */
    static void mainMenu() {
        // The tick lets the scene switch take effect, and it is on that entry that the menu reads
        // the save.
        GameState.setScene((byte) 2);
        Game.tick(1);
    }

    /**
     * Counts rows from the cursor's current place, so it assumes the menu has just opened with the
     * cursor on row 0.
     */
    static void pick(int row) {
        for (int i = 0; i < row; i++) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
    }

    static int[] shownRows() throws Exception {
        // Row 1 of the statValues table holds the values on screen; row 0 holds the scroll
        // position, as the records test reads it.
        return ((int[][]) Game.menu("statValues"))[1];
    }

    @Test
    public void saveRoundTripsEveryFieldAcrossAFreshLoad() {
        fresh();
        GameState.saveGame("ssrg", 1);
        GameState.coins = 4321;
        GameState.items[1][5] = GameState.items[3][5] = 1;
        GameState.bestScores[0][3] = 900;
        GameState.bestScores[1][11] = 1500;
        GameState.stageUnlocked[0][5] = GameState.stageUnlocked[1][2] = GameState.stageUnlocked[2][11] = 1;
        GameState.allCleared = true;
        GameState.bestEndless = 2600;
        // Completes 7 before 2, so the load must keep the order in which tasks were earned, not
        // sort the ids.
        GameState.completeTask(7);
        GameState.completeTask(2);
        MusicPlayer.enabled = false;
        GameState.saveGame("ssrg", 1);
        // Takes string copies, because resetProgress may clear these same arrays in place.
        String scores = Arrays.deepToString(GameState.bestScores), open = Arrays.deepToString(GameState.stageUnlocked);

        // Sets every saved field to some other value, so the load has to overwrite each one.
        GameState.resetProgress();
        GameState.coins = 1;
        for (int i = 0; i < 5; i++) {
            // Gives items[i][5] the values 1,0,1,0,1, the opposite of the saved 0,1,0,1,0.
            GameState.items[i][5] = 1 - i % 2;
        }
        // An extra achievement that the load must drop.
        GameState.completeTask(4);
        MusicPlayer.enabled = true;
        GameState.loadGame("ssrg", 1);

        assertEquals(4321, GameState.coins);
        for (int i = 0; i < 5; i++) {
            assertEquals(i % 2, GameState.items[i][5]);
        }
        assertEquals(scores, Arrays.deepToString(GameState.bestScores));
        assertEquals(open, Arrays.deepToString(GameState.stageUnlocked));
        assertTrue(GameState.allCleared);
        assertEquals(2600, GameState.bestEndless);
        assertArrayEquals(new int[] {7, 2}, GameState.achievementIds);
        assertFalse(MusicPlayer.enabled);
        // Turns music back on so that later tests are not affected.
        MusicPlayer.enabled = true;
    }

    @Test
    public void newGameGoesToModeSelectAndAsksBeforeDeletingASave() throws Exception {
        fresh();
        mainMenu();
        pick(0);
        assertEquals(2, Game.page());

        GameState.coins = 500;
        GameState.saveGame("ssrg", 1);
        mainMenu();
        pick(0);
        assertEquals("是否删除存档", Game.menu("titleText"));
        // BACK cancels the prompt: the save is kept and the main menu (page 1) is shown again.
        Game.keys(BACK);
        assertEquals(false, Game.menu("confirmDelete"));
        assertTrue(GameState.hasSaveFile(1));
        assertEquals(1, Game.page());
        // The first FIRE reopens the prompt from row 0; the second confirms it, which deletes the
        // save, resets coins to 0 and goes on to mode select.
        Game.keys(FIRE, FIRE);
        assertFalse(GameState.hasSaveFile(1));
        assertEquals(0, GameState.coins);
        assertEquals(2, Game.page());
    }

    @Test
    public void continueLoadsTheSaveThenOpensTheGridOrLevelOne() throws Exception {
        fresh();
        mainMenu();
        pick(1);
        assertEquals("没有存档", Game.menu("titleText"));
        Game.keys(BACK);
        assertEquals(false, Game.menu("noSaveNotice"));

        GameState.coins = 300;
        GameState.stageUnlocked[0][0] = 1;
        GameState.saveGame("ssrg", 1);
        mainMenu();
        // The menu has already read the save on entry, so getting 300 back shows that choosing
        // continue loads the save again.
        GameState.coins = 0;
        pick(1);
        assertEquals(300, GameState.coins);
        assertEquals(2, Game.page());
        // Row 0 of mode select opens the level grid (page 9). After BACK, row 1 starts level one
        // directly.
        Game.keys(FIRE);
        assertEquals(9, Game.page());
        Game.keys(BACK);
        pick(1);
        assertEquals(3, Game.page());
        assertEquals(1, GameState.mode);
        assertEquals(0, GameState.currentLevel);
    }

    @Test
    public void modeSelectStartsLevelOneOrTheChallengeOnceAllIsCleared() throws Exception {
        fresh();
        GameState.stageUnlocked[1][0] = 1;
        mainMenu();
        pick(0);
        Game.keys(BACK);
        assertEquals(1, Game.page());
        pick(0);
        // Row 2 is the challenge. It is refused while allCleared is false, and the cursor stays on
        // that row, so the FIRE at 146 retries it.
        pick(2);
        assertEquals("普通或困难模式未能通关", Game.menu("titleText"));
        Game.keys(FIRE);
        GameState.allCleared = true;
        Game.keys(FIRE);
        assertEquals(3, Game.page());
        assertEquals(2, GameState.mode);
        assertEquals(11, GameState.currentLevel);

        mainMenu();
        pick(0);
        pick(1);
        assertEquals(3, Game.page());
        assertEquals(1, GameState.mode);
        assertEquals(0, GameState.currentLevel);
    }

    @Test
    public void levelGridMovesInFourDirectionsAndStartsOnlyOpenLevels() throws Exception {
        fresh();
        GameState.stageUnlocked[0][0] = GameState.stageUnlocked[0][6] = 1;
        GameState.saveGame("ssrg", 1);
        mainMenu();
        pick(1);
        Game.keys(FIRE, BACK);
        assertEquals(2, Game.page());
        // The grid reopens at cell 0; cells number row*3+col, so RIGHT then DOWN gives 0 → 1 → 4,
        // which is locked.
        Game.keys(FIRE, RIGHT, DOWN);
        assertEquals(9, Game.page());
        assertEquals(4, Game.menu("selectedIndex"));
        Game.keys(FIRE);
        assertEquals("关卡未开启", Game.menu("titleText"));
        Game.keys(FIRE);
        assertEquals(false, Game.menu("stageLocked"));
        // From cell 4: DOWN 7, DOWN 10, LEFT 9, UP 6. Cell 6 is unlocked, so FIRE starts that
        // level.
        int[] path = {DOWN, DOWN, LEFT, UP}, cells = {7, 10, 9, 6};
        for (int i = 0; i < path.length; i++) {
            Game.keys(path[i]);
            assertEquals(cells[i], Game.menu("selectedIndex"));
        }
        Game.keys(FIRE);
        assertEquals(3, Game.page());
        assertEquals(6, GameState.currentLevel);
    }

    @Test
    public void shopCursorWalksTheThreePlusTwoGridAndBackReturnsToItsOpener() throws Exception {
        fresh();
        mainMenu();
        // Opens the shop from page 10 with a cleared page stack, so BACK has to return to page 10,
        // not to the main menu.
        MainMenuScreen.clearPages();
        MainMenuScreen.goToPage(10);
        pick(4);
        assertEquals(7, Game.page());
        // Cells 3 and 4 sit between the top cells. Moves stop at the edges (RIGHT at 2 stays 2,
        // DOWN from 2 stays 2); DOWN from 1 goes to 4 and UP from 3 goes to 0.
        int[] path = {RIGHT, RIGHT, RIGHT, DOWN, LEFT, DOWN, LEFT, UP}, cells = {1, 2, 2, 2, 1, 4, 3, 0};
        for (int i = 0; i < path.length; i++) {
            Game.keys(path[i]);
            assertEquals(cells[i], Game.menu("stageScroll"));
        }
        Game.keys(BACK);
        assertEquals(10, Game.page());
    }

    @Test
    public void shopBuysOnlyWhatCoinsCoverAndOnlyOnce() throws Exception {
        fresh();
        mainMenu();
        pick(6);
        assertEquals(7, Game.page());
        GameState.coins = 250;
        // RIGHT, DOWN selects cell 4, which costs more than 250 coins, so coins and items[4][5]
        // stay unchanged.
        Game.keys(RIGHT, DOWN, FIRE);
        assertEquals("金币不足", Game.menu("titleText"));
        assertEquals(250, GameState.coins);
        assertEquals(0, GameState.items[4][5]);
        // FIRE closes the notice and UP moves from cell 4 to 1. That item costs 200, so coins go
        // 250 → 50.
        Game.keys(FIRE, UP, FIRE);
        assertEquals("购买成功", Game.menu("titleText"));
        assertEquals(50, GameState.coins);
        assertEquals(1, GameState.items[1][5]);
        // Buying the same cell again is refused and no coins are taken.
        Game.keys(FIRE, FIRE);
        assertEquals("道具已购买", Game.menu("titleText"));
        assertEquals(50, GameState.coins);
        Game.keys(FIRE, BACK);
        assertEquals(1, Game.page());

        // Clears progress and loads, which shows the purchase was written to the save.
        GameState.resetProgress();
        GameState.loadGame("ssrg", 1);
        assertEquals(50, GameState.coins);
        assertEquals(1, GameState.items[1][5]);
    }

    @Test
    public void recordsPageThroughScoresAndSwitchTabs() throws Exception {
        fresh();
        for (int i = 0; i < 12; i++) {
            GameState.bestScores[0][i] = 100 + i;
            GameState.bestScores[1][i] = 200 + i;
        }
        GameState.saveGame("ssrg", 1);
        mainMenu();
        pick(4);
        assertEquals(100, shownRows()[0]);
        // Five DOWNs scroll the rows by 5, so the first row shown is level 6's score, 105.
        Game.keys(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, ((int[][]) Game.menu("statValues"))[0][0]);
        assertEquals(105, shownRows()[0]);
        // RIGHT switches to the second tab, whose first row shows its level 1 score, 200.
        Game.keys(UP, RIGHT);
        assertEquals(200, shownRows()[0]);
        Game.keys(RIGHT);
        assertEquals(2, Game.menu("cursorIndex"));
        assertEquals(2, Game.menu("rankColumn"));
        Game.keys(BACK);
        assertEquals(false, Game.menu("rankingOpen"));
    }

    @Test
    public void achievementsListEachEarnedOneOnceFiveAPage() throws Exception {
        fresh();
        // Five ids fill exactly one page, so RIGHT stays on page 0.
        for (int n : new int[] {0, 4, 1, 9, 3}) {
            GameState.completeTask(n);
        }
        GameState.saveGame("ssrg", 1);
        mainMenu();
        pick(5);
        Game.keys(RIGHT);
        assertEquals("five earned: one page", 0, ((ListMenu) Game.menu("stageMenu")).getIndex());
        // A tick is needed before the shown rows reflect the open page.
        Game.tick(1);
        assertArrayEquals(new int[] {0, 4, 1, 9, 3}, shownRows());
        Game.keys(BACK);
        // Id 4 is already earned, so the count goes from 5 to 7, not 8.
        for (int n : new int[] {10, 7, 4}) {
            GameState.completeTask(n);
        }
        GameState.saveGame("ssrg", 1);
        mainMenu();
        pick(5);
        Game.tick(3);
        assertEquals(7, ((ListMenu) Game.menu("stageMenu")).getCount());
        assertArrayEquals(new int[] {0, 4, 1, 9, 3}, shownRows());
        Game.keys(RIGHT);
        Game.tick(1);
        // Page two shows the two remaining ids and -1 in its three empty slots.
        assertArrayEquals(new int[] {10, 7, -1, -1, -1}, shownRows());
        Game.keys(LEFT);
        Game.tick(1);
        Game.keys(DOWN);
        assertEquals(1, Game.menu("rankColumn"));
        assertEquals(4, shownRows()[1]);
        Game.keys(BACK);
        assertEquals(false, Game.menu("achievementsOpen"));
    }
}
