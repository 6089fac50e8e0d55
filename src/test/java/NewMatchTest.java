/*
 * Starts a fresh match and checks the deal while the mission panel shows at MATCH_START. There
 * must be three players, the human first and then two computer players, each with a distinct id.
 * The computer players' personalities and blocking flags must match what Rules gives for the
 * difficulty and seat, with no attacker and no cards. Missions must be dealt and the 42
 * territories tallied by owner and kind must equal each player's counters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new match deals players, personalities, missions, territories, and shows the mission. */
public class NewMatchTest {

    @Test
    public void newMatchDealsEverything() {
        GameHarness.start();
        GameHarness.waitFor(Game.MATCH_START);
        assertTrue(MenuScreen.active);
        GameState gs = GameState.getInstance();
        assertEquals(3, gs.count);
        assertArrayEquals(new int[] {0, 1, 1}, gs.playerTypes);
        assertNotEquals(gs.ids[0], gs.ids[1]);
        assertNotEquals(gs.ids[1], gs.ids[2]);
        assertNotEquals(gs.ids[0], gs.ids[2]);
        for (int p = 1; p < 3; p++) {
            // Seat p maps to index p - 1 in Rules because seat 0 is the human.
            assertEquals(Rules.personalityFor(gs.difficulty, p - 1), gs.personalities[p]);
            assertEquals(Rules.blocksHuman(gs.difficulty, p - 1), gs.blocksHuman[p]);
            assertEquals(-1, gs.attackedBy[p]);
            assertEquals(0, Game.cardCount(p));
        }
        assertNotEquals(gs.missions[0], gs.missions[1]);
        assertTrue(gs.dealt[gs.missions[0]] && gs.dealt[gs.missions[1]] && gs.dealt[gs.missions[2]]);
        assertTrue("the human's mission lines", gs.objectives.length > 0);
        int[][] counters = new int[3][6];
        // Each unit's nameIndex must equal its index and each unit must have at least one
        // neighbour; the counters[owner][kind] tally built here is compared with gs.counters
        // below.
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
        // Each player holds 14 of the 42 territories, and the expected reserve is 35 minus 14,
        // which is 21.
        assertEquals(35 - 14, gs.reserve);
    }
}
