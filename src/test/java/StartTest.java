/*
 * Starts a match and checks that the canvas is current and shown and that the human and player 2
 * each hold 14 territories. After 1.5 s it reads the screen and counts pixels of exact colours. At
 * least two of the three players' colours must cover more than 30 pixels each. The six kind
 * colours together must exceed 50 pixels, and each of the two panel colours must exceed 1000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The start paints the map, its owners and armies, and the HUD. */
public class StartTest {

    @Test
    public void startPaintsTheMapWithOwnersArmiesAndTheHud() {
        GameHarness.start();
        GameHarness.waitFor(Game.MATCH_START);
        assertSame(GameMidlet.canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertTrue(GameMidlet.canvas.isShown());
        int[] held = new int[3];
        for (int i = 0; i < 42; i++) {
            held[Game.unitOf(i).owner]++;
        }
        assertEquals(14, held[0]);
        assertEquals(14, held[2]);
        // The wait lets the map, labels and panels finish painting before the screen is read.
        GameHarness.sleep(1500);
        int[] pixels = GameHarness.screen();
        int[] colors = {0x2DFF00, 0xFF0000, 0x0069E1, 0xFFD800, 0xFFFFFF, 0x7A6C80};
        int owners = 0;
        for (int p = 0; p < 3; p++) {
            // A player's colour is looked up by its id, not by its seat.
            owners += GameHarness.count(pixels, colors[GameState.getInstance().ids[p]]) > 30 ? 1 : 0;
        }
        assertTrue("territories in their owners' colours", owners >= 2);
        int labels = 0;
        int[] kinds = {0x1FC80E, 0xD3BA0C, 0xD10F96, 0x0494E6, 0xDE0F0F, 0xE18F1A};
        for (int c = 0; c < 6; c++) {
            labels += GameHarness.count(pixels, kinds[c]);
        }
        assertTrue("army labels", labels > 50);
        assertTrue("the mission dialog", GameHarness.count(pixels, 0x1B2530) > 1000);
        assertTrue("the bottom panel", GameHarness.count(pixels, 0x223140) > 1000);
    }
}
