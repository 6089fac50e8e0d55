/*
 * Checks that the info command hands the suite's MIDlet-Info-URL to the phone. A JAD holding only
 * that property is written to a temp file and passed to the harness start, and the match is
 * brought to the attack pick. The last command on the canvas is then fired through the
 * MIDletBridge display access while console output is captured. Afterwards the log must contain
 * the address, another MIDlet must be current, one record store must hold the saved match, and the
 * menu panel must be closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The suite's web address goes to the phone. */
public class InfoUrlTest {

    @Test
    public void theInfoCommandHandsTheAddressToThePhone() throws Exception {
        File jad = File.createTempFile("game", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Info-URL: http://localhost/game-info\n");
        out.close();
        GameHarness.start("--propertiesjad", jad.getAbsolutePath());
        GameHarness.toAttack();
        // getCommands is not public on Displayable, so reflection with setAccessible reads the
        // canvas's command list; the info command is taken to be the last one in it.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(GameMidlet.canvas);
        Command info = (Command) all.lastElement();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The autoflushing stream fills the log as lines are printed; the finally block restores
        // System.out even if the command throws.
        System.setOut(new PrintStream(log, true));
        try {
            MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().commandAction(info, GameMidlet.canvas);
            // Gives the platform request and the save time to finish before the checks run.
            GameHarness.sleep(1000);
        } finally {
            System.setOut(console);
        }
        assertTrue(log.toString(), log.toString().contains("http://localhost/game-info"));
        assertNotSame("the game makes way for the browser", GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        assertEquals("the match is saved first", 1, RecordStore.listRecordStores().length);
        assertFalse("the wait panel closes once saved", MenuScreen.active);
    }
}
