import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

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
    /**
     * Number keys send their character codes, so a char such as '7' passes as key code 55.
     */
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
    public static synchronized void start(String... more) {
        if (!started) {
            // started is set before the emulator starts, and the method is synchronized, so only
            // one emulator ever starts per JVM.
            started = true;
            // Headless adds "--rms memory" itself. MicroEmulator would load the MIDlet through its
            // own class loader, giving it other copies of GameMidlet, Game etc. than the tests see:
            // --usesystemclassloader makes it use the tests' class loader. Its call rewriting is then
            // off, so game code must read resources through a game class (Game.class) or
            // Image.createImage(String), not "".getClass().getResourceAsStream.
            String[] args = {"--usesystemclassloader", "--resizableDevice", "240", "320"};
            // One extra slot holds the MIDlet class name, which goes last.
            String[] all = new String[args.length + more.length + 1];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(more, 0, all, args.length, more.length);
            all[all.length - 1] = "GameMidlet";
            Headless.main(all);
        }
        // This wait runs on every call. After the first start, canvas is already set and it
        // returns at once.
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
        // Needs GameMidlet.instance, so start must have run first.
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

    /** Waits until the game is in the state, for at most ten seconds, and until it has drawn its dialog. */
    public static void waitFor(int state) {
        long end = System.currentTimeMillis() + 10000;
        // Game.state is polled every 10 ms without taking Game.lock.
        while (Game.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + Game.state + " instead of " + state);
            }
            sleep(10);
        }
        // The extra 200 ms gives the new state's dialog time to draw before keys are sent.
        sleep(200);
    }

    /** Taps fire, lets the dialog draw once, and taps it again: focus on the buttons, then choose. */
    public static void confirm() {
        tap(FIRE);
        sleep(150);
        tap(FIRE);
        sleep(150);
    }

    /** Runs the code between two ticks of the game. */
    public static void between(Runnable code) {
        // Several fields change under one hold of Game.lock, so no tick sees them half set.
        synchronized (Game.lock) {
            code.run();
        }
    }

    /** Hands a territory to a player with so many armies, keeping the tallies. */
    public static void own(int territory, int player, int armies) {
        between(() -> {
            Unit unit = Game.unitOf(territory);
            // The tallies are moved while unit.owner is still the old owner, so this must come
            // before setOwner.
            GameState.getInstance().counters[unit.owner][unit.kind]--;
            GameState.getInstance().counters[player][unit.kind]++;
            unit.setOwner(player);
            unit.remaining = armies;
            unit.recalcLevel();
        });
    }

    /** The first territory the player holds. */
    public static int held(int player) {
        // This loop has no bound, so the player must hold a territory.
        for (int i = 0; ; i++) {
            if (Game.unitOf(i).owner == player) {
                return i;
            }
        }
    }

    /** Starts the game and plays the opening with one army left to place, up to the human's first turn. */
    public static void humanTurn() {
        start();
        waitFor(Game.MATCH_START);
        tap(FIRE);
        waitFor(Game.OPEN_PICK);
        between(() -> {
            // A reserve of one makes a single placement end the opening.
            GameState.getInstance().reserve = 1;
            Game.sourceUnit = held(0);
        });
        tap(FIRE);
        waitFor(Game.OPEN_DIALOG);
        confirm();
        waitFor(Game.TURN_START);
    }

    /** From the human's first turn, places the reinforcements on one territory, up to the attack. */
    public static void toAttack() {
        humanTurn();
        tap(FIRE);
        waitFor(Game.BREAKDOWN);
        tap(FIRE);
        waitFor(Game.PLACE_PICK);
        between(() -> {
            GameState.getInstance().reserve = 1;
            // Bonuses are cleared so that only the one army is left to place.
            GameState.getInstance().bonuses = new int[6];
            Game.sourceUnit = held(0);
        });
        tap(FIRE);
        waitFor(Game.PLACE_DIALOG);
        confirm();
        waitFor(Game.ATTACK_PICK);
    }

    /** Taps the key so many times, a tick apart. */
    public static void taps(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            tap(keyCode);
            // Taps are spaced 70 ms apart so each falls in its own tick.
            sleep(70);
        }
    }

    /** From the attack pick, picks the source and the target and waits for the battle dialog. */
    public static void toBattle(int source, int target) {
        between(() -> Game.sourceUnit = source);
        tap(FIRE);
        waitFor(Game.TARGET_PICK);
        between(() -> Game.targetUnit = target);
        tap(FIRE);
        waitFor(Game.BATTLE);
    }

    /**
     * From the attack pick: the human's first territory with so many armies attacks its first
     * neighbour, given to player 1 with so many, with the default dice; returns {source, target}
     * once the roll has begun.
     */
    public static int[] firstRoll(int attackers, int defenders) {
        int source = held(0);
        int target = Labels.links[source][0];
        own(source, 0, attackers);
        own(target, 1, defenders);
        toBattle(source, target);
        // The first FIRE leads from the battle dialog to the dice, and the second starts the roll.
        tap(FIRE);
        waitFor(Game.DICE);
        tap(FIRE);
        waitFor(Game.ROLL);
        return new int[] {source, target};
    }

    /** The player's armies on the whole map. */
    public static int armies(int player) {
        int n = 0;
        for (int i = 0; i < 42; i++) {
            n += Game.unitOf(i).owner == player ? Game.unitOf(i).remaining : 0;
        }
        return n;
    }

    /** Battles on from the battle dialog until the result dialog, choosing the default each time. */
    public static void battle() {
        long end = System.currentTimeMillis() + 60000;
        while (Game.state != Game.RESULT && System.currentTimeMillis() < end) {
            // Fire is tapped only in BATTLE and DICE. Other states, such as the roll, are waited
            // out.
            if (Game.state == Game.BATTLE || Game.state == Game.DICE) {
                sleep(150);
                tap(FIRE);
            }
            sleep(100);
        }
        // This throws if the minute ran out before RESULT was reached.
        waitFor(Game.RESULT);
    }

    /** Paints the game into a picture of the screen and returns its pixels. */
    public static int[] screen() {
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        // Painting is done under the lock so the picture shows one consistent state.
        between(() -> Game.paint(image.getGraphics()));
        int[] pixels = new int[Game.screenWidth * Game.screenHeight];
        image.getRGB(pixels, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
        return pixels;
    }

    /** How many pixels have the colour. */
    public static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off, so rgb is given as 0xRRGGBB.
            n += (pixels[i] & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the display's event thread has worked off the events queued so far. */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // handled.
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
