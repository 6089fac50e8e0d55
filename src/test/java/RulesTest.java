/*
 * Each test starts a match, stops at MATCH_START and calls Rules directly. The tests cover deploy
 * on a small holding, deploy on a twenty-territory roster under mission 13, rebalance across the
 * whole map, and the dice cap, share scaling and paired sort for each personality. Board edits go
 * through the GameHarness helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The computer players' rules: deploy targets, the full roster, the rebalance budget, dice and moves. */
public class RulesTest {

    private GameState gs;


    @Before
    public void match() {
        GameHarness.start();
        GameHarness.waitFor(Game.MATCH_START);
        gs = GameState.getInstance();
    }

    @Test
    public void deployPutsTheAmountAndTheContinentBonusesOnOwnTerritories() {
        for (int i = 0; i < 4; i++) {
            GameHarness.own(i, 1, 1);
        }
        int[] before = {GameHarness.armies(0), GameHarness.armies(1), GameHarness.armies(2)};
        // Player 1 gets 5 plus its continent bonus; players 0 and 2 must be unchanged, so the
        // armies go only to player 1's territories.
        GameHarness.between(() -> Rules.deploy(1, 5));
        assertEquals(before[0], GameHarness.armies(0));
        assertEquals(before[2], GameHarness.armies(2));
        assertEquals(before[1] + 5 + Checks.bonusFor(gs, 1), GameHarness.armies(1));
    }

    @Test
    public void aFullRosterGivesOneArmyEach() {
        // twenty territories and no whole continent; the first ten by index hold one army
        int[] roster = {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 19, 20, 21, 22};
        for (int i = 0; i < 42; i++) {
            GameHarness.own(i, 2, 4);
        }
        for (int k = 0; k < roster.length; k++) {
            GameHarness.own(roster[k], 1, k < 10 ? 1 : 4);
        }
        GameHarness.between(() -> {
            gs.missions[1] = 13;
            Rules.deploy(1, 5);
        });
        for (int k = 0; k < roster.length; k++) {
            // Under mission 13 the five armies go one each to the first five of the ten one-army
            // territories in roster order, giving 2. The other five stay at 1 and the four-army
            // territories stay at 4.
            assertEquals(k < 5 ? 2 : k < 10 ? 1 : 4, Game.unitOf(roster[k]).remaining);
        }
    }

    @Test
    public void rebalanceMovesWithinItsBudget() {
        GameHarness.between(() -> {
            for (int i = 0; i < 42; i++) {
                Unit unit = Game.unitOf(i);
                unit.setOwner(1);
                unit.remaining = 3;
                // weight is zeroed first, so afterwards it holds only what rebalance moved; phase
                // 1 is set before the call.
                unit.weight = 0;
            }
            gs.phase = 1;
            Rules.rebalance(1);
        });
        int moved = 0;
        for (int i = 0; i < 42; i++) {
            moved += Game.unitOf(i).weight;
        }
        // A total of 14 moved, labelled seven moves of two. The army total stays at 42 * 3 = 126,
        // so rebalance only shifts armies.
        assertEquals("seven moves of two armies", 14, moved);
        assertEquals(42 * 3, GameHarness.armies(1));
    }

    @Test
    public void diceAndMoveCounts() {
        gs.personalities[1] = 0;
        // Personality 0 caps the dice at 3 with 5 armies and at 1 with 2 armies; personality 1
        // caps them at 2; personality 2 varies between 1 and 3.
        assertEquals(3, Rules.capCount(1, 5));
        assertEquals(1, Rules.capCount(1, 2));
        gs.personalities[1] = 1;
        assertEquals(2, Rules.capCount(1, 5));
        gs.personalities[1] = 2;
        int dice = Rules.capCount(1, 9);
        assertTrue(dice >= 1 && dice <= 3);
        gs.personalities[1] = 0;
        // Under personality 0 a share of 11 scales to between 7 and 10; under personality 1 a
        // share of 2 still gives 1.
        int share = Rules.scaleShare(1, 11);
        assertTrue(share >= 7 && share <= 10);
        gs.personalities[1] = 1;
        assertEquals("never below one", 1, Rules.scaleShare(1, 2));
        int[] keys = {2, 6, 1, 5};
        int[] payload = {20, 60, 10, 50};
        // Keys are sorted in descending order and payload entries move with them: {2,6,1,5} puts 6
        // first and 1 last, paired with 60 and 10.
        Rules.sort(keys, payload);
        assertEquals(6, keys[0]);
        assertEquals(60, payload[0]);
        assertEquals(1, keys[3]);
        assertEquals(10, payload[3]);
    }
}
