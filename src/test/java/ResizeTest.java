/*
 * Resizes the canvas to 176 by 220 through GameHarness.between. It checks the width, the
 * half-width panel and its layout rect, and after a second the bottom panel's settled Y, 62 above
 * the bottom edge.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new screen size redoes the layout. */
public class ResizeTest {

    @Test
    public void aNewScreenSizeRedoesTheLayout() {
        GameHarness.humanTurn();
        GameHarness.between(() -> GameMidlet.canvas.sizeChanged(176, 220));
        assertEquals(176, Game.screenWidth);
        assertEquals(88, Game.panelWidth);
        assertEquals(88, Assets.layoutRects[4]);
        GameHarness.sleep(1000);
        assertEquals(220 - 62, Game.motionY(Assets.bottomPanelPos));
    }
}
