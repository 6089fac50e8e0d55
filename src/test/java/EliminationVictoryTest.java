/*
 * Leaves player 2 with one territory next to the human's first, conquers it and checks that player
 * 2's cards go to the human and that player 2 is flagged. It then gives the human most of the map
 * with mission 12 set and conquers once more to end the match. The test expects a mission win, no
 * record stores left and, after fire, a fresh match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Elimination hands on the cards; a mission won ends the match, leaves no save, and a new one starts. */
public class EliminationVictoryTest {

    private static void conquer(int source, int target) {
        GameHarness.toBattle(source, target);
        GameHarness.battle();
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.MOVE_IN);
        GameHarness.confirm();
    }

    @Test
    public void eliminationThenVictory() throws Exception {
        GameHarness.toAttack();
        GameState gs = GameState.getInstance();
        int source = GameHarness.held(0);
        int last = Labels.links[source][0];
        GameHarness.own(source, 0, 30);
        GameHarness.own(last, 2, 1);
        for (int i = 0; i < 42; i++) {
            if (i != last && Game.unitOf(i).owner == 2) {
                GameHarness.own(i, 1, 1);
            }
        }
        // The human gets four cards and player 2 gets two; after the elimination the human is
        // expected to hold five and player 2 none.
        GameHarness.between(() -> {
            gs.hands[0] = new int[] {0, 1, 2, 3, -1};
            gs.hands[2] = new int[] {4, 5, -1, -1, -1};
            gs.missions[0] = 12;
        });
        conquer(source, last);
        GameHarness.waitFor(Game.ELIMINATED);
        assertEquals(5, Game.cardCount(0));
        assertEquals(0, Game.cardCount(2));
        assertTrue(Game.isFlagSet(2));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.ATTACK_PICK);
        // The next target is last's first neighbour other than source.
        int next = Labels.links[last][Labels.links[last][0] == source ? 1 : 0];
        int mine = 0;
        // Gives the human 23 more territories with two armies each, skipping the two used in the
        // final conquest.
        for (int i = 0; i < 42 && mine < 23; i++) {
            if (i != next && i != last) {
                GameHarness.own(i, 0, 2);
                mine++;
            }
        }
        GameHarness.own(last, 0, 30);
        GameHarness.own(next, 1, 1);
        conquer(last, next);
        GameHarness.waitFor(Game.GAME_OVER);
        assertTrue("won by the mission", Game.useAlternateMessage());
        assertEquals(0, Game.currentMember);
        assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.MATCH_START);
        assertEquals(14, Checks.totalCount(gs, 0));
    }
}
