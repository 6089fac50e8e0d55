/*
 * Ends the human's attack and fortify phases with the right soft key, then watches players 1 and 2
 * play until turn start returns to player 0. During the computer turn it checks the wait panel,
 * the party bar and the spinner, and that player 1 deployed at least its base bonus. Afterwards it
 * checks that battles were fought and that the per-player, per-kind counters match a recount of
 * all 42 territories.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The computer players deploy, attack, conquer and fortify between the human's turns. */
public class ComputerTurnTest {


    @Test
    public void computerPlayersTakeTheirTurns() {
        GameHarness.toAttack();
        GameState gs = GameState.getInstance();
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.FORTIFY_PICK);
        int before = GameHarness.armies(1);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.AI_TURN);
        assertEquals(1, Game.currentMember);
        assertTrue("the wait panel", MenuScreen.active);
        assertTrue("the party bar", Game.showPartyBar());
        assertEquals("the spinner", 2, Assets.spinState);
        int battles = Game.battlesFought;
        GameHarness.waitFor(Game.AI_ATTACK);
        assertTrue("deployed", GameHarness.armies(1) >= before + Checks.baseBonus(gs, 1));
        // Computer turns can take a while, so this waits up to a minute for the human's next turn
        // start, rather than waitFor's ten seconds.
        long end = System.currentTimeMillis() + 60000;
        while (Game.state != Game.TURN_START && System.currentTimeMillis() < end) {
            GameHarness.sleep(50);
        }
        assertEquals(0, Game.currentMember);
        assertTrue("attacked", Game.battlesFought > battles);
        assertFalse(Game.showPartyBar());
        int[][] counters = new int[3][6];
        for (int i = 0; i < 42; i++) {
            counters[Game.unitOf(i).owner][Game.unitOf(i).kind]++;
        }
        for (int p = 0; p < 3; p++) {
            assertArrayEquals(counters[p], gs.counters[p]);
        }
    }
}
