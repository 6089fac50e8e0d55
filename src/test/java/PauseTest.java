/*
 * Hides the canvas behind a Form during the attack pick and checks that Game.tickCount stops.
 * Showing the canvas again brings up the menu panel with the count still frozen, and only a fire
 * press resumes ticking, in the same ATTACK_PICK state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Hiding the canvas pauses the match, showing it again shows the pause until a key. */
public class PauseTest {

    @Test
    public void hideAndShowPauseAndResume() {
        GameHarness.toAttack();
        Display display = Display.getDisplay(GameMidlet.instance);
        display.setCurrent(new Form("phone"));
        // The first sleep lets the hide take effect before the count is sampled; the second shows
        // that no ticks pass.
        GameHarness.sleep(500);
        int ticks = Game.tickCount;
        GameHarness.sleep(500);
        assertEquals("stopped", ticks, Game.tickCount);
        display.setCurrent(GameMidlet.canvas);
        GameHarness.sleep(500);
        assertTrue("the pause panel", MenuScreen.active);
        assertEquals(ticks, Game.tickCount);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.sleep(300);
        assertFalse(MenuScreen.active);
        assertTrue("going on", Game.tickCount > ticks);
        assertEquals(Game.ATTACK_PICK, Game.state);
    }
}
