/*
 * Checks main-menu navigation from a fresh boot on page 1. DOWN moves selectedIndex and
 * mainSelection together until the list scrolls, so after five presses the index is 5, stageScroll
 * is 2 and the visible row is 5 - 2 = 3. UP then steps back to 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    @Test
    public void downMovesTheSelectionAndScrollsPastTheFourthRow() throws Exception {
        assertEquals(1, Game.page());
        Game.press(Game.DOWN);
        assertEquals(1, Game.menu("selectedIndex"));
        assertEquals(1, Game.menu("mainSelection"));
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(5, Game.menu("selectedIndex"));
        assertEquals(2, Game.menu("stageScroll"));
        assertEquals(3, Game.menu("mainSelection"));
        Game.press(Game.UP);
        assertEquals(4, Game.menu("selectedIndex"));
    }
}
