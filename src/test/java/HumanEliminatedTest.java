import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A computer player takes the human's last territory: the match ends with that player's notice. */
public class HumanEliminatedTest {

    @Test
    public void theHumanEliminatedEndsTheMatch() {
        GameHarness.toAttack();
        int last = GameHarness.held(0);
        // The attacker is the human's last territory's first neighbour, so it borders that
        // territory.
        int attacker = Labels.links[last][0];
        // the attacker's only foreign neighbour is the human's last territory
        for (int i = 0; i < 42; i++) {
            GameHarness.own(i, 2, 1);
        }
        for (int j = 0; j < Labels.links[attacker].length; j++) {
            GameHarness.own(Labels.links[attacker][j], 1, 1);
        }
        // Set after the neighbour loop, which would otherwise hand this territory to player 1.
        GameHarness.own(last, 0, 0);
        GameHarness.own(attacker, 1, 30);
        // The right soft key passes attack, then fortify, so the computer players move next.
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
