/*
 * Fortifies from the human's first territory, holding 5, to its first neighbour, holding 1,
 * through the pick, target and dialog states. Four armies move and one stays. The moved four
 * become the target's weight, so picking the target as a new source brings up the nothing-left
 * message.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Move armies between two held neighbours; moved armies stay put. */
public class FortifyTest {

    @Test
    public void fortifyMovesArmies() {
        GameHarness.toAttack();
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.FORTIFY_PICK);
        int source = GameHarness.held(0);
        int target = Labels.links[source][0];
        GameHarness.own(source, 0, 5);
        GameHarness.own(target, 0, 1);
        GameHarness.between(() -> Game.sourceUnit = source);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.FORTIFY_TARGET);
        GameHarness.between(() -> Game.targetUnit = target);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.FORTIFY_DIALOG);
        // Three right taps choose four armies, so the dialog starts at one.
        GameHarness.taps(GameHarness.RIGHT, 3);
        GameHarness.confirm();
        GameHarness.waitFor(Game.FORTIFY_PICK);
        assertEquals(1, Game.unitOf(source).remaining);
        assertEquals(5, Game.unitOf(target).remaining);
        assertEquals(4, Game.unitOf(target).weight);
        GameHarness.between(() -> Game.sourceUnit = target);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.MESSAGE);
        assertEquals("nothing left to move", Game.text(570362014), GameState.getInstance().notice);
    }
}
