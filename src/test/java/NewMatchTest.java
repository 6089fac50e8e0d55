import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: a new match deals players, personalities, missions, territories, and shows the mission. */
public class NewMatchTest {

    @Test
    public void newMatchDealsEverything() {
        GameHarness.start();
        GameHarness.waitFor(Game.MATCH_START);
        assertTrue(MenuScreen.active);
        GameState gs = GameState.getInstance();
        assertEquals(3, gs.count);
        assertArrayEquals(new int[] {0, 1, 1}, gs.counts);
        assertNotEquals(gs.ids[0], gs.ids[1]);
        assertNotEquals(gs.ids[1], gs.ids[2]);
        assertNotEquals(gs.ids[0], gs.ids[2]);
        for (int p = 1; p < 3; p++) {
            assertEquals(Rules.getCount(gs.mode, p - 1), gs.values[p]);
            assertEquals(Rules.isFlagged(gs.mode, p - 1), gs.active[p]);
            assertEquals(-1, gs.timers[p]);
            assertEquals(0, Game.countOf(p));
        }
        assertNotEquals(gs.scores[0], gs.scores[1]);
        assertTrue(gs.done[gs.scores[0]] && gs.done[gs.scores[1]] && gs.done[gs.scores[2]]);
        assertTrue("the human's mission lines", gs.extras.length > 0);
        int[][] counters = new int[3][6];
        for (int i = 0; i < 42; i++) {
            Unit unit = Game.unitOf(i);
            counters[unit.owner][unit.kind]++;
            assertEquals(i, unit.nameIndex);
            assertTrue(unit.peers.length > 0);
        }
        for (int p = 0; p < 3; p++) {
            assertArrayEquals(counters[p], gs.counters[p]);
            assertEquals(14, Checks.totalCount(gs, p));
        }
        assertEquals(35 - 14, gs.anchor);
    }
}
