/*
 * match() flattens the board into 101 ints: owner and armies per territory at 2i and 2i+1, the
 * three five-card hands from index 84, the turn at 99 and the trades at 100. The first test hides
 * and shows the canvas, then spoils the live state, forces LOADING and expects the earlier
 * snapshot back. The second saves to a byte stream with 173, resets and loads, and expects 173
 * back with the same snapshot and counters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** A match left mid-way continues at the next start; a save then a load gives the same match. */
public class SaveTest {

    private static int[] match() {
        GameState gs = GameState.getInstance();
        // 42*2 + 5*3 + 2 = 101 slots: 84 for territories, 15 for hands, and 2 for turn and trades.
        int[] all = new int[42 * 2 + 5 * 3 + 2];
        for (int i = 0; i < 42; i++) {
            all[2 * i] = Game.unitOf(i).owner;
            all[2 * i + 1] = Game.unitOf(i).remaining;
        }
        for (int p = 0; p < 3; p++) {
            System.arraycopy(gs.hands[p], 0, all, 84 + 5 * p, 5);
        }
        all[99] = gs.turn;
        all[100] = gs.trades;
        return all;
    }

    @Test
    public void aMatchLeftMidwayContinues() {
        GameHarness.toAttack();
        GameState gs = GameState.getInstance();
        GameHarness.between(() -> {
            // A hand and a trade count unlike a fresh turn, plus 9 armies on a held territory,
            // make the snapshot distinctive.
            gs.hands[0] = new int[] {7, 42, -1, -1, -1};
            gs.trades = 3;
        });
        GameHarness.own(GameHarness.held(0), 0, 9);
        int[] saved = match();
        // Hiding and then showing the canvas leaves the match mid-way; fire closes the pause panel
        // that appears on return.
        Display.getDisplay(GameMidlet.instance).setCurrent(new Form("phone"));
        GameHarness.sleep(500);
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        GameHarness.sleep(300);
        GameHarness.tap(GameHarness.FIRE);
        // Changing the armies and the hand after the snapshot and then setting LOADING means only
        // loading the stored match can bring back saved.
        GameHarness.own(GameHarness.held(0), 0, 1);
        GameHarness.between(() -> {
            gs.hands[0] = new int[] {-1, -1, -1, -1, -1};
            Game.state = Game.LOADING;
        });
        GameHarness.waitFor(Game.ATTACK_PICK);
        assertArrayEquals(saved, match());
    }

    @Test
    public void saveThenLoadGivesTheSameMatch() throws Exception {
        GameHarness.start();
        GameHarness.sleep(500);
        GameState gs = GameState.getInstance();
        int[][] counters = new int[3][];
        int[] before = new int[1];
        GameHarness.between(() -> {
            try {
                int[] saved = match();
                for (int p = 0; p < 3; p++) {
                    // The counters are cloned so that after reset and load they are compared with
                    // their values from before the save.
                    counters[p] = (int[]) gs.counters[p].clone();
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // 173 is written with the save, and load must return that same int.
                gs.save(new DataOutputStream(out), 173);
                gs.reset();
                assertEquals(173, gs.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
                assertArrayEquals(saved, match());
                for (int p = 0; p < 3; p++) {
                    assertArrayEquals(counters[p], gs.counters[p]);
                }
                // This is set only after every assertion inside has passed, so the check outside
                // proves the block ran to its end; checked exceptions are wrapped because the
                // lambda cannot throw them.
                before[0] = 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, before[0]);
    }
}
