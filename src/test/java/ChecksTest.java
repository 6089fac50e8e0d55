/*
 * Tests the rule checks directly on a small map set up before each test: the human holds 5, 3, 4
 * and 0 with three armies each, and player 1 holds 6, 8 and 9 with one and 1 with three. Negative
 * codes are refusals and 0 accepts. Positive codes from the target checks redirect the pick, for
 * instance making the picked territory the new source. The last test covers set values by trade
 * count, the score and which hands form a set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the turn rests on: each check's codes, the card sets and their values. */
public class ChecksTest {

    private GameState gs;

    private static Unit unit(int i) {
        return Game.unitOf(i);
    }

    @Before
    public void match() {
        GameHarness.start();
        GameHarness.waitFor(Game.MATCH_START);
        gs = GameState.getInstance();
        // territory 5 (continent 1) with neighbours 3, 4, 6, 8, 9; 0 and 1 are not its neighbours
        int[] mine = {5, 3, 4, 0};
        for (int i = 0; i < mine.length; i++) {
            GameHarness.own(mine[i], 0, 3);
        }
        GameHarness.own(6, 1, 1);
        GameHarness.own(8, 1, 1);
        GameHarness.own(9, 1, 1);
        GameHarness.own(1, 1, 3);
        // Weight 0 leaves territory 5's armies free to move in the fortify checks below.
        unit(5).weight = 0;
    }

    @Test
    public void placementChecks() {
        assertEquals(-6, Checks.checkOwned(null, 0));
        assertEquals(-7, Checks.checkOwned(unit(6), 0));
        assertEquals(0, Checks.checkOwned(unit(5), 0));
        assertEquals(-17, Checks.checkType((byte) 0, unit(5), 0));
        assertEquals(0, Checks.checkType((byte) 1, unit(5), 0));
    }

    @Test
    public void attackChecks() {
        assertEquals(-8, Checks.checkAttackSource(unit(6), 0));
        assertEquals(0, Checks.checkAttackSource(unit(5), 0));
        assertEquals(2, Checks.checkAttackTarget(unit(5), unit(5), 0));
        assertEquals(0, Checks.checkAttackTarget(unit(5), unit(6), 0));
        assertEquals(-11, Checks.checkAttackTarget(unit(5), unit(1), 0));
        assertEquals("a held, movable target becomes the source", 1, Checks.checkAttackTarget(unit(4), unit(5), 0));
        // With only one army, territory 4 is refused with -9 both as a source and as a redirect
        // target.
        GameHarness.own(4, 0, 1);
        assertEquals(-9, Checks.checkAttackSource(unit(4), 0));
        assertEquals(-9, Checks.checkAttackTarget(unit(5), unit(4), 0));
        // Giving 1 and 3 to the human as well leaves territory 0 with no foreign neighbour, which
        // is expected as code -10.
        GameHarness.own(0, 0, 3);
        GameHarness.own(1, 0, 3);
        GameHarness.own(3, 0, 3);
        assertEquals("no foreign neighbour", -10, Checks.checkAttackSource(unit(0), 0));
    }

    @Test
    public void fortifyChecks() {
        assertEquals(-12, Checks.checkFortifySource(unit(6), 0));
        assertEquals(0, Checks.checkFortifySource(unit(5), 0));
        assertEquals(4, Checks.checkFortifyTarget(unit(5), unit(5), 0));
        assertEquals(-16, Checks.checkFortifyTarget(unit(5), unit(6), 0));
        assertEquals(0, Checks.checkFortifyTarget(unit(5), unit(3), 0));
        assertEquals("a held, splittable territory that is no neighbour becomes the source", 3,
                Checks.checkFortifyTarget(unit(5), unit(0), 0));
        // With three armies and weight 2, nothing is available to move, so the source check now
        // refuses with -14.
        unit(5).weight = 2;
        assertEquals(0, Checks.availableAmount(unit(5)));
        assertEquals(-14, Checks.checkFortifySource(unit(5), 0));
        GameHarness.own(0, 0, 1);
        assertEquals(-13, Checks.checkFortifySource(unit(0), 0));
        GameHarness.own(0, 0, 3);
        GameHarness.own(1, 1, 3);
        GameHarness.own(3, 1, 3);
        assertEquals("no held neighbour", -15, Checks.checkFortifySource(unit(0), 0));
    }

    @Test
    public void cardSetsAndTheirValues() {
        // Set values by trade count are 4, 6, 8, 10, 12, 15, 25 and 30. nextSetValue reads trades
        // as the count done so far and lastSetValue reads it one higher, so both return the same
        // entry.
        int[] values = {4, 6, 8, 10, 12, 15, 25, 30};
        for (int trades = 0; trades < values.length; trades++) {
            gs.trades = trades;
            assertEquals(values[trades], Checks.nextSetValue());
            gs.trades = trades + 1;
            assertEquals(values[trades], Checks.lastSetValue());
        }
        gs.traded = true;
        // With a set traded this turn, the total adds the last set value, which is 30 here because
        // the loop left trades at 8.
        assertEquals(Checks.baseBonus(gs, 0) + Checks.bonusFor(gs, 0) + 30, Checks.totalScore(gs, 0));
        // Hand slots hold card numbers with -1 for empty; cards 0, 1 and 2 show three different
        // symbols, and 0 and 3 show the same one.
        gs.hands[0] = new int[] {0, 1, 2, -1, -1};
        assertEquals("three symbols", 1, Game.tradeableSets(0).length);
        gs.hands[0] = new int[] {0, 3, 1, -1, -1};
        assertEquals("two alike and one other", 0, Game.tradeableSets(0).length);
        gs.hands[0] = new int[] {0, 3, 42, -1, -1};
        assertEquals("a wild", 1, Game.tradeableSets(0).length);
        // Four alike plus a wild make any three of the five a set, giving C(5,3) = 10.
        gs.hands[0] = new int[] {0, 3, 6, 9, 43};
        assertEquals(10, Game.tradeableSets(0).length);
        assertTrue("a card's territory held", Checks.isInRange(0, Game.territoryOf(5)));
        assertFalse("the wilds hold none", Checks.isInRange(0, Game.territoryOf(42)));
        // After a conquest this turn, a full hand of five blocks recruiting a card; emptying one
        // slot allows it.
        gs.conquered = true;
        assertFalse("five cards are the most", Checks.canRecruit(0));
        gs.hands[0][4] = -1;
        assertTrue(Checks.canRecruit(0));
    }
}
