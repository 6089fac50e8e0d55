/*
 * Gives the human the first four territories and the cards 0, 3 and 6, then trades them at the
 * TRADE prompt and checks the trade counters. The whole reserve, the base bonus plus 4, is placed
 * on territory 0 and two bonus armies on territory 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Trade a card set, see the breakdown, place the armies and the continent's bonus. */
public class ReinforceTest {


    @Test
    public void tradePlaceAndPlaceTheBonus() {
        GameHarness.humanTurn();
        GameState gs = GameState.getInstance();
        for (int i = 0; i < 4; i++) {
            // Territories 0 to 3 start with one army each, so territory 1 ends with 3, its one
            // army plus the two bonus armies.
            GameHarness.own(i, 0, 1);
        }
        GameHarness.between(() -> {
            gs.hands[0] = new int[] {0, 3, 6, -1, -1};
        });
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.TRADE);
        GameHarness.confirm();
        GameHarness.waitFor(Game.BREAKDOWN);
        assertEquals(1, gs.trades);
        assertTrue(gs.traded);
        assertEquals(0, Game.cardCount(0));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_PICK);
        int anchor = gs.reserve;
        assertEquals(Checks.baseBonus(gs, 0) + 4, anchor);
        assertEquals(2, gs.bonuses[0]);
        // Setting bonuses to exactly 2 in the first slot gives the bonus phase a known amount,
        // whatever the trade produced.
        GameHarness.between(() -> gs.bonuses = new int[] {2, 0, 0, 0, 0, 0});
        int before = GameHarness.armies(0);
        GameHarness.between(() -> Game.sourceUnit = 0);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_DIALOG);
        // The count starts at one, so anchor - 1 right presses select the whole reserve, as the
        // armies check below expects.
        GameHarness.taps(GameHarness.RIGHT, anchor - 1);
        GameHarness.confirm();
        GameHarness.waitFor(Game.BONUS_WAIT);
        assertEquals(before + anchor, GameHarness.armies(0));
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.BONUS_PICK);
        GameHarness.between(() -> Game.sourceUnit = 1);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.BONUS_DIALOG);
        GameHarness.tap(GameHarness.RIGHT);
        // A short pause lets the right press register before confirming; it raises the count from
        // one to two, so both bonus armies are placed.
        GameHarness.sleep(70);
        GameHarness.confirm();
        GameHarness.waitFor(Game.ATTACK_PICK);
        assertEquals(before + anchor + 2, GameHarness.armies(0));
        assertEquals(3, Game.unitOf(1).remaining);
    }
}
