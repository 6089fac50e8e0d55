/*
 * Marks a conquest and ends the attack and fortify phases with the right soft key, expecting the
 * card dialog to show the human's one new card. After confirming, player 1's turn starts and the
 * match record is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A turn with a conquest ends with a card, and the next player moves. */
public class EndTurnTest {

    @Test
    public void cardForAConquestThenTheNextPlayer() throws Exception {
        GameHarness.toAttack();
        GameHarness.between(() -> GameState.getInstance().conquered = true);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.FORTIFY_PICK);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(Game.CARD);
        assertEquals(1, Game.cardCount(0));
        assertEquals(GameState.getInstance().hands[0][0], MenuScreen.itemIndex);
        GameHarness.confirm();
        GameHarness.waitFor(Game.AI_TURN);
        assertEquals(1, Game.currentMember);
        // Gives the save time to be written before the record store is opened.
        GameHarness.sleep(300);
        RecordStore store = RecordStore.openRecordStore("match", false);
        assertTrue("the turn's end is saved", store.getRecord(1).length > 0);
        store.closeRecordStore();
    }
}
