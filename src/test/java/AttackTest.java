/*
 * Plays a full attack from the human's first attack pick: a battle with the default dice, the
 * conquest flags, the move-in dialog and the per-kind territory tally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pick a source and a target, battle with the default dice, conquer and move in. */
public class AttackTest {

    @Test
    public void attackConquerAndMoveIn() {
        GameHarness.toAttack();
        GameState gs = GameState.getInstance();
        int[] pair = GameHarness.firstRoll(20, 3);
        int source = pair[0];
        int target = pair[1];
        // With 20 attackers against 3 defenders and the default dice, the first roll costs the two
        // sides three armies together, whatever the dice show.
        assertEquals("three dice against three by default", 20 + 3 - 3,
                Game.unitOf(source).remaining + Game.unitOf(target).remaining);
        GameHarness.battle();
        assertEquals(0, Game.unitOf(target).owner);
        assertTrue(gs.conquered);
        assertEquals(0, gs.attackedBy[1]);
        int left = Game.unitOf(source).remaining;
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.MOVE_IN);
        // Two right taps raise the amount moved in to three, which is checked below on both
        // territories.
        GameHarness.taps(GameHarness.RIGHT, 2);
        GameHarness.confirm();
        GameHarness.waitFor(Game.ATTACK_PICK);
        assertEquals(3, Game.unitOf(target).remaining);
        assertEquals(left - 3, Game.unitOf(source).remaining);
        int held = 0;
        // Counts the human's territories of the target's kind across all 42, to compare with the
        // kept counter.
        for (int i = 0; i < 42; i++) {
            held += Game.unitOf(i).owner == 0 && Game.unitOf(i).kind == Game.unitOf(target).kind ? 1 : 0;
        }
        assertEquals(held, gs.counters[0][Game.unitOf(target).kind]);
    }
}
