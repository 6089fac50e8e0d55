/*
 * Drives a human turn by keys alone. From the breakdown into the place pick, the right arrow,
 * keypad 4 and the letter h each move the selected territory. The left soft key opens the free
 * view and fire returns from it. One reserve army is then placed, the attack pick is left through
 * the right soft key's command and the fortify pick through the right soft key. After that the
 * state must be a computer turn or the turn end. Game fields are set only inside
 * GameHarness.between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Arrows, keypad digits, QWERTY letters, fire, the soft keys and their commands. */
public class KeysTest {

    /** Fires the canvas command that the right soft key carries, as the phone does. */
    private static void rightSoftKeyCommand() throws Exception {
        // Reflection reads the canvas's commands. A BACK command is taken to be the one the right
        // soft key carries, and every BACK command found is fired, because the loop does not stop
        // at the first.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(GameMidlet.canvas);
        for (int i = 0; i < all.size(); i++) {
            Command command = (Command) all.elementAt(i);
            if (command.getCommandType() == Command.BACK) {
                MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().commandAction(command, GameMidlet.canvas);
            }
        }
    }

    @Test
    public void keysDriveTheGame() throws Exception {
        GameHarness.humanTurn();
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.BREAKDOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_PICK);
        // Starting at territory 5 makes moving right land somewhere else. The later keys are
        // checked against these two positions, so 4 must undo the right step and h must repeat it.
        GameHarness.between(() -> Game.sourceUnit = 5);
        int from = Game.sourceUnit;
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.sleep(100);
        int right = Game.sourceUnit;
        assertNotEquals(from, right);
        GameHarness.tap('4');
        GameHarness.sleep(100);
        assertEquals("keypad 4 steers left", from, Game.sourceUnit);
        GameHarness.tap('h');
        GameHarness.sleep(100);
        assertEquals("the letter h is keypad 6", right, Game.sourceUnit);
        GameHarness.tap(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(Game.FREE_VIEW);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_PICK);
        GameHarness.between(() -> {
            // A reserve of one army on a held territory means confirming the place dialog ends
            // placement.
            GameState.getInstance().reserve = 1;
            Game.sourceUnit = GameHarness.held(0);
        });
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitFor(Game.PLACE_DIALOG);
        GameHarness.confirm();
        // Emptying the bonuses skips the continent bonus steps, so the turn goes straight to the
        // attack pick.
        GameHarness.between(() -> GameState.getInstance().bonuses = new int[6]);
        GameHarness.waitFor(Game.ATTACK_PICK);
        rightSoftKeyCommand();
        GameHarness.waitFor(Game.FORTIFY_PICK);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.sleep(300);
        // Any state from AI_TURN upward, or TURN_END, passes, because after 300 ms the turn may
        // still be closing or a computer player may already be moving.
        assertTrue("the right soft key ends the turn", Game.state >= Game.AI_TURN || Game.state == Game.TURN_END);
    }
}
