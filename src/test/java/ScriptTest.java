/*
 * Checks the level scripts during play: each level's opening shot at the hoop, level one's HUD tip
 * read through statValue(14), and an action list's wait that holds through a pause. startLevel
 * enters play for a level and ticks until the script pause ends. Objects are looked up by id, and
 * state[8] and state[9] are read as x and y.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level scripts (issue 7): the opening at the hoop, level 1's HUD tip, and the runner's waits. */
public class ScriptTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
    }

    /** Starts level n of the normal mode and ticks through the loading bar into play. */
    private static void startLevel(int n) {
        GameState.mode = 0;
        GameState.selectLevel(n, false);
        GameState.setScene((byte) 3);
        // The cap of 100 ticks keeps a stuck script from hanging the test; if the pause never
        // ends, the assert that follows fails.
        for (int i = 0; i < 100 && GameState.isScriptPaused(); i++) {
            Game.tick(1);
        }
        assertFalse(GameState.isScriptPaused());
    }

    /** The view x with o at the centre, kept inside the map. */
    private static int viewOn(GameObject o) {
        // For a 320-wide map, the hoop at x 212 gives min(92, 80) = 80 and the shooter at x 60
        // gives max(0, -60) = 0.
        return Math.max(0, Math.min(o.state[8] - 120, GameState.currentMap.getWidth() - 240));
    }

    @Test
    public void eachLevelOpensAtTheHoopWithTheMarkerThenPansBackBeforeTheShooterCanAct() {
        for (int level = 0; level < 12; level++) {
            startLevel(level);
            String at = "level " + (level + 1);
            GameObject hoop = GameState.findObject(5), marker = GameState.findObject(7);
            assertEquals(at, hoop.state[8], marker.state[8]);
            assertTrue(at, marker.state[9] < hoop.state[9]);
            int hoopView = viewOn(hoop), shooterView = viewOn(Archer.instance);
            // The two views must differ, or a pan could not be observed.
            assertTrue(at, hoopView != shooterView);
            SpriteSheet sheet = GameState.spriteSheets[marker.state[6]];
            int loop = 0; // ticks in one loop of the marker's animation
            for (int f = 0; f < sheet.frameCounts[marker.state[7]]; f++) {
                // Each frame entry is two values, and the first holds the frame's duration in bits
                // 10–14. Two frames of 4 ticks make a loop of 8.
                loop += sheet.frameData[sheet.animOffsets[marker.state[7]] + 2 * f] >> 10 & 31;
            }
            int atHoop = 0, panSteps = 0, lastX = -1, startTick = -1, t = 0;
            for (; t < 300 && !GameState.countdownStarted; t++) {
                Game.press('5'); // the fire key does nothing until the start animation is over
                assertFalse(at + " tick " + t, Archer.powerBar.isFlagSet(16));
                int x = Camera.getViewX();
                // Counts the ticks the camera holds the hoop view while the marker is shown,
                // before any pan step.
                if (x == hoopView && marker.state[3] == 1 && panSteps == 0) {
                    atHoop++;
                } else if (atHoop > 0 && x != lastX) {
                    panSteps++;
                    assertTrue(at + " pans towards the shooter", lastX > x && x >= shooterView);
                }
                lastX = x;
                // statValue(17) becomes 1 when the intro ends, and by then the camera must be at
                // the shooter's view.
                if (startTick < 0 && GameState.statValue(17) == 1) {
                    startTick = t;
                    assertTrue(at + " the pan is over before the start", atHoop > 0 && x == shooterView);
                }
            }
            assertTrue(at + " the camera stays at the hoop with the marker", atHoop > 0);
            // With a loop of 8, any atHoop from 12 to 19 rounds to 2.
            assertEquals(at + " marker loops at the hoop: " + atHoop, 2, Math.round(atHoop / (float) loop));
            assertTrue(at + " a pan, not a jump", panSteps > 1);
            assertEquals(at + " the marker is gone after its loops", 0, marker.state[3]);
            // The loop must run at least two ticks past the start, which leaves room for the start
            // animation before the countdown.
            assertTrue(at + " the start animation plays after the intro", startTick >= 0 && t > startTick + 1);
            assertTrue(at, GameState.countdownStarted);
            assertEquals(at + " the camera follows the shooter again", Archer.instance, Camera.getFocus());
            Game.press('5');
            assertTrue(at + " the shooter acts after the start", Archer.powerBar.isFlagSet(16));
        }
    }

    @Test
    public void levelOneTipBlinksRoundTheItemSlotsTimeBarAndBottomOnceThenStops() {
        startLevel(0);
        String seen = "";
        // seen records each new value in order and held counts the ticks at the current value.
        // shortest is updated only when a non-zero value ends, so the final 0 is checked through
        // held instead.
        int last = 0, held = 0, shortest = 999;
        for (int t = 0; t < 400; t++) {
            Game.tick(1);
            int v = GameState.statValue(14);
            if (v != last) {
                if (last == 0) {
                    assertEquals("the tip starts when the intro is over", 1, GameState.statValue(17));
                } else {
                    shortest = Math.min(shortest, held);
                }
                seen += v;
                last = v;
                held = 0;
            }
            held++;
        }
        assertEquals("12345670", seen);
        assertTrue("each part blinks a while: " + shortest, shortest >= 8);
        // After the tip ends, the value stays 0 for the rest of the run.
        assertTrue(held > 100);

        startLevel(1);
        for (int t = 0; t < 250; t++) {
            Game.tick(1);
            assertEquals("level 2 has no tip", 0, GameState.statValue(14));
        }
    }

    @Test
    public void aScriptParkedOnAWaitResumesWhereItStoppedAndEndsOnce() {
        startLevel(0);
        FollowerObject o = new FollowerObject();
        o.kind = 6;
        o.patterns = new byte[][] {{0}};
        // statValue(18) = 1, wait 3, = 2, wait 3, = 3, end
        o.actionLists = new byte[][] {{4, 18, 0, 1, 1, 3, 4, 18, 0, 2, 1, 3, 4, 18, 0, 3, 0}};
        // Slot 5 is 0, which turns scripts on for this object in the state layout the levels use.
        o.setState(new short[] {30, 6, 0, 0, 9, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The first tick sets statValue(18) to 1 and stops at the first wait.
        o.tickActions();
        assertEquals(1, GameState.statValue(18));
        assertTrue("parked on the wait", o.waiting);

        GameState.setScene((byte) 5); // paused: the wait does not run down
        for (int t = 0; t < 10; t++) {
            o.tickActions();
        }
        assertTrue(o.waiting);
        GameState.setScene((byte) 4);

        String seen = "1";
        for (int t = 0; t < 40; t++) {
            o.tickActions();
            seen += GameState.statValue(18);
        }
        // Each value lasts 3 to 5 ticks (counting the initial 1), so the wait resumed rather than
        // restarting; then 3 holds to the end of the list.
        assertTrue(seen, seen.matches("1{3,5}2{3,5}3{30,}"));
        assertFalse(o.waiting);
    }
}
