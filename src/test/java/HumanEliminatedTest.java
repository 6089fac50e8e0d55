import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A computer player takes the human's last territory: the match ends with that player's notice. */
public class HumanEliminatedTest {

    @Test
    public void theHumanEliminatedEndsTheMatch() {
        GameHarness.toAttack();
        int last = GameHarness.held(0);
        int attacker = Labels.links[last][0];
        for (int i = 0; i < 42; i++) {
            GameHarness.own(i, i == last ? 0 : i == attacker ? 1 : 2, 1);
        }
        GameHarness.own(last, 0, 0);
        GameHarness.own(attacker, 1, 30);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.FORTIFY_PICK);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.ELIMINATED);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.GAME_OVER);
        assertEquals("the winner's notice", 1, Game.currentMember);
        assertFalse(Game.useAlternateMessage());
    }
}
