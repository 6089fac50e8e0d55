/*
 * Enters three-key sequences at the attack pick: 741 toggles the music on and then off, 987 fills
 * the hand with five cards of the event kind, and 444 makes the event win every die.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Three key sequences toggle the music, give five cards, and start and stop the event. */
public class CheatTest {

    private static void keys(char a, char b, char c) {
        GameHarness.taps(a, 1);
        GameHarness.taps(b, 1);
        GameHarness.taps(c, 1);
    }

    @Test
    public void sequencesGiveTheirEffects() {
        GameHarness.toAttack();
        keys('7', '4', '1');
        assertTrue(Game.musicOn);
        keys('7', '4', '1');
        assertFalse(Game.musicOn);
        keys('9', '8', '7');
        assertEquals(5, Game.cardCount(0));
        for (int i = 0; i < 5; i++) {
            assertEquals(Game.eventKind, Game.kindOf(GameState.getInstance().hands[0][i]));
        }
        keys('4', '4', '4');
        int[] pair = GameHarness.firstRoll(10, 3);
        // With 10 attackers against 3 defenders, the source loses nothing and the target is
        // emptied.
        assertEquals("the event wins every die", 10, Game.unitOf(pair[0]).remaining);
        assertEquals(0, Game.unitOf(pair[1]).remaining);
    }
}
