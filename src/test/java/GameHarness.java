import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per JVM in MicroEmulator's headless mode and sends it keys
 * through the emulator's display, as the phone's keypad does.
 */
public final class GameHarness {

    /** Key codes of MicroEmulator's default device, which the resizable device uses too. */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int KEY_NUM0 = 48; // KEY_NUM1 .. KEY_NUM9 are 49 .. 57
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;

    private static boolean started;

    private GameHarness() {
    }

    /**
     * Starts GameMidlet on a 240x320 resizable device with an in-memory record store, once, and
     * waits until GameMidlet.canvas is set.
     */
    public static synchronized void start() {
        if (!started) {
            started = true;
            // Headless adds "--rms memory" itself. MicroEmulator would load the MIDlet through its
            // own class loader, giving it other copies of GameMidlet, Game etc. than the tests see:
            // --usesystemclassloader makes it use the tests' class loader. Its call rewriting is then
            // off, so game code must read resources through a game class (Game.class) or
            // Image.createImage(String), not "".getClass().getResourceAsStream.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet"});
        }
        long end = System.currentTimeMillis() + 10000;
        while (GameMidlet.canvas == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("GameMidlet did not start");
            }
            sleep(10);
        }
    }

    /** Presses a key and returns once the canvas has handled it. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    /** Releases a key and returns once the canvas has handled it. */
    public static void release(int keyCode) {
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(keyCode);
        settle();
    }

    public static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the display's event thread has worked off the events queued so far. */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMidlet.instance).callSerially(done::countDown);
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("display event thread is stuck");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
