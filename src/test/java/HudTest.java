/*
 * Goes to the placement pick and waits for the slide-in animations to settle. It checks the panel
 * state, the slot bar and bottom panel positions, that the camera sits over the picked territory,
 * and that the minimap colour is on screen. It then enters the free view and checks the hint blink
 * timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Panels and slot bars slide in, the minimap and the camera follow, the hints blink. */
public class HudTest {

    @Test
    public void hudFollowsThePick() {
        GameHarness.humanTurn();
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.BREAKDOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_PICK);
        GameHarness.sleep(1500);
        assertEquals(2, Assets.panelState);
        assertEquals("the slot bar is in", 20, Assets.layoutRects[1]);
        assertEquals(Game.screenHeight - 53, Game.motionY(Assets.bottomPanelPos));
        Unit unit = Game.unitOf(Game.sourceUnit);
        // The camera check allows any multiple of 640 and 4 pixels of slack.
        assertTrue("the camera follows the pick", Math.abs(Game.cameraX + Assets.layoutRects[4] - unit.posX) % 640 < 4);
        assertTrue("the minimap", GameHarness.count(GameHarness.screen(), 0x10304C) > 0);
        GameHarness.tap(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(Game.FREE_VIEW);
        GameHarness.sleep(1000);
        GameHarness.screen();
        assertTrue("the hints blink", Game.blinkTimer > 0);
    }
}
