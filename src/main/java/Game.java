/*
 * Runs a turn-based territory-conquest match on a fixed 50 ms loop. runLoop calls tick under lock
 * and then repaints, and paint, resize, key and command handling take the same lock, so all match
 * state changes on one side of it. Each tick latches the keys gathered by key, writes a pending
 * save, handles the pause panel, and then play dispatches on state. play changes state only
 * through enter, which resets stateTicks and rebuilds the HUD. Dialogs open through ask or show
 * and close through close, and the dialog field remembers which one is up. Match data lives in the
 * GameState singleton and is saved to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game, all static: the host glue GameCanvas calls, keys, screen and camera, motions, the
 * resource table, text, the drawing helpers of the HUD and the dialogs, and the match flow.
 */
public final class Game implements GameTables {

    /** The world the camera moves over; it wraps horizontally. */
    public static final class Area {
        /**
         * Camera x and trajectory wrap on this width; y is only clamped to top..top + height.
         */
        public final int width = 640;
        public final int height = 400;
        public final int top = 0;
    }

    // states the HUD and the dialogs test
    static final int OPEN_PICK = 118, OPEN_DIALOG = 119, MATCH_START = 138, PLACE_PICK = 142,
            PLACE_DIALOG = 143, BONUS_PICK = 147, BONUS_DIALOG = 148, FREE_VIEW = 166, FEEDBACK = 168,
            BONUS_NOTICE = 172, BONUS_WAIT = 173, ROLL = 177, GAME_OVER = 196;
    // the other states of a match
    static final int LOADING = 199, TURN_START = 200, TRADE = 201, BREAKDOWN = 202, ATTACK_PICK = 203,
            TARGET_PICK = 204, BATTLE = 205, DICE = 206, RESULT = 207, MOVE_IN = 208, ELIMINATED = 209,
            FORTIFY_PICK = 210, FORTIFY_TARGET = 211, FORTIFY_DIALOG = 212, CARD = 213, MESSAGE = 214,
            TURN_END = 215, AI_TURN = 220, AI_ATTACK = 221, AI_END = 222;

    // new text ids: check messages are 570362000 - code
    private static final int TXT_CHECK = 570362000, TXT_TURN = 570362020, TXT_BONUS = 570362021,
            TXT_ELIMINATED = 570362022, TXT_WILD = 570362023, TXT_TITLES = 570362030,
            TXT_HINTS = 570362040, TXT_INFO = 570362050;
    /**
     * Text ids indexed by colour, parallel to COLORS; a player's gs.ids entry selects from both.
     */
    private static final int[] COLOR_NAMES = {570360310, 570360436, 570360337, 570360177, 570360354, 570360129};
    private static final int[] COLORS = {0x2DFF00, 0xFF0000, 0x0069E1, 0xFFD800, 0xFFFFFF, 0x7A6C80};
    /**
     * Milliseconds per tick: the loop's target period, and the step passed to every update.
     */
    private static final int FRAME = 50;
    private static final String STORE = "match";

    // host glue
    public static boolean background;
    /**
     * Taken by the loop's tick, by paint, and by the key, command and resize handlers, so none of
     * them sees a half-done tick.
     */
    static final Object lock = new Object();
    private static boolean hidden;
    /**
     * Stays set after resume until a key press on the pause panel clears it in tick.
     */
    private static boolean paused;
    private static boolean pauseSave;
    /**
     * The resume state of a pending save, or -1 when no save is pending. tick writes it while the
     * wait panel -15 is open.
     */
    private static int saveValue = -1;
    private static Command leftCommand;
    private static Command rightCommand;
    private static Command infoCommand;
    private static String infoUrl;

    // keys
    private static int held;
    /**
     * Key bits latched between ticks. key ORs into these, and readKeys moves them into pressed and
     * released, so a press and release between two ticks are both seen.
     */
    private static int pending;
    private static int pendingUp;
    private static int pressed;
    private static int released;
    /**
     * Ticks since the last new press with keys still held; isKeyDown starts repeating after it
     * passes 8.
     */
    private static int heldTicks;
    public static int cycleTotal;
    public static boolean mirrored;

    // screen
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    public static int panelWidth = 120;
    /**
     * World coordinates of the screen's top-left corner. followCamera sets them, and x may lie
     * outside 0..639 near the wrap.
     */
    public static int cameraX;
    public static int cameraY;
    public static final Area map = new Area();

    // resources and art
    public static Sprite[] resources;
    public static Image hudImage;
    public static Sprite hintArrow;
    public static final GameFont font = new GameFont(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFFFFF);
    public static final GameFont smallFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
    public static final GameFont bigFont = new GameFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFFFF);
    public static final GameFont titleFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFE080);
    public static final GameFont numberFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFFFFF);
    public static final GameFont altFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0x000000);

    // match
    public static int state;
    public static int blinkTimer;
    public static int currentMember;
    public static int speakerMember;
    public static int sourceUnit;
    public static int targetUnit;
    /**
     * Cards 0..41 are territories, so the two wilds take the next two numbers.
     */
    public static final int WILD_ONE = 42;
    public static final int WILD_TWO = 43;
    /**
     * Badges are 13 pixels apart; entry 6 belongs to the wilds.
     */
    public static final int[] badgeOffsets = {0, 13, 26, 39, 52, 65, 78};
    public static boolean gameOver;
    public static int tickCount;
    public static int savedDifficulty;
    public static int roundsPlayed;
    public static int battlesFought;
    public static boolean musicOn;
    public static int eventKind;
    /**
     * Read by dice to replace random rolls.
     */
    private static boolean eventOn;
    /**
     * One bit per player index. afterConquest sets the loser's bit, and nextTurn skips flagged
     * players.
     */
    private static int flagBits;
    private static final Random random = new Random();
    /**
     * Reset by enter and raised each tick; the timed states wait on it.
     */
    private static int stateTicks;
    /**
     * The state that FEEDBACK, MESSAGE and FREE_VIEW return to, and that resumeState uses for
     * them.
     */
    private static int back;
    /**
     * The mode of the open dialog, or 0 when none is open; ask compares against it to tell a fresh
     * dialog from an open one.
     */
    private static int dialog;
    private static String message;
    /**
     * Set by startHud. Until then showHud, followCamera and the map painting do nothing, since the
     * units and images do not exist yet.
     */
    private static boolean hudReady;
    private static boolean byMission;
    /**
     * The AI's attack budget for the turn; each try in AI_ATTACK spends one.
     */
    private static int aiAttacks;
    /**
     * Owner of the last conquered territory before it changed hands, read by afterConquest.
     */
    private static int loser;

    private Game() {
    }

    // ---- host glue

    public static final void runLoop() {
        GameCanvas canvas = GameMidlet.canvas;
        // The two soft-key commands post the same bits as the soft keys in handleCommand, so touch
        // devices and keypads drive the same code.
        leftCommand = new Command(text(TXT_INFO + 1), Command.SCREEN, 1);
        rightCommand = new Command(text(TXT_INFO + 2), Command.BACK, 1);
        canvas.addCommand(leftCommand);
        canvas.addCommand(rightCommand);
        // The info command is added only when the suite declares this property.
        infoUrl = GameMidlet.instance.getAppProperty("MIDlet-Info-URL");
        if (infoUrl != null) {
            infoCommand = new Command(text(TXT_INFO), Command.SCREEN, 2);
            canvas.addCommand(infoCommand);
        }
        canvas.setCommandListener(canvas);
        // Sets the screen fields before Cycler and the loading state use them.
        resize(canvas.getWidth(), canvas.getHeight());
        Cycler.initialize();
        // hudReady is still false here, so enter only sets the state and the first tick shows the
        // loading panel.
        enter(LOADING);
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (lock) {
                tick();
            }
            // Done outside the lock because paint takes the lock itself.
            canvas.repaint();
            canvas.serviceRepaints();
            // The sleep fills the rest of the 50 ms frame. A tick that overran still sleeps 5 ms.
            long rest = FRAME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** The phone hid the canvas: the match stops, and is saved when save is set. */
    public static final void pause(boolean save) {
        // hidden stops the pause panel from showing until resume; paused holds the match until a
        // key is pressed after that.
        hidden = true;
        paused = true;
        pauseSave = save;
    }

    /** The canvas shows again: the pause panel waits for a key before the match goes on. */
    public static final void resume() {
        hidden = false;
    }

    /** The soft keys' commands act as the soft keys; the info command opens the suite's address. */
    public static final void handleCommand(Command command) {
        if (command == leftCommand) {
            // 4194304 is the left soft key's bit from keyBits, and 2097152 the right's.
            pending |= 4194304;
        } else if (command == rightCommand) {
            pending |= 2097152;
        } else if (command == infoCommand) {
            synchronized (lock) {
                // The save is written here at once, under the lock, rather than on the next tick,
                // because the phone is about to leave for the address. saveMatch sets saveValue
                // only for a resumable state.
                saveMatch(resumeState());
                if (saveValue >= 0) {
                    writeMatch();
                }
            }
            // Set for the duration of the platform request.
            background = true;
            GameCanvas.openUrl(GameMidlet.instance, infoUrl);
            background = false;
        }
    }

    public static final void resize(int w, int h) {
        synchronized (lock) {
            screenWidth = w;
            screenHeight = h;
            centerX = w >> 1;
            centerY = h >> 1;
            panelWidth = w >> 1;
            // Before startHud there is no HUD to lay out again.
            if (hudReady) {
                Assets.initialize();
                showHud();
            }
        }
    }

    // ---- keys

    public static final void handleKey(int code, boolean down) {
        synchronized (lock) {
            key(code, down);
        }
    }

    private static void key(int code, boolean down) {
        // keyData holds pairs of a device code and the code to use instead. The first match wins,
        // and unmatched codes pass through.
        for (int i = 0; i < keyData.length; i += 2) {
            if (keyData[i] == code) {
                code = keyData[i + 1];
                break;
            }
        }
        int bits = keyBits(code);
        // A press sets both the held and the latched bits. A release clears held but latches
        // pendingUp, so wasKeyPressed still sees it on the next tick.
        if (down) {
            held |= bits;
            pending |= bits;
        } else {
            held &= ~bits;
            pendingUp |= bits;
        }
    }

    private static int keyBits(int code) {
        // Soft keys: -6 is the left, -7 the right.
        if (code == -6) {
            return 4194304;
        }
        if (code == -7) {
            return 2097152;
        }
        if (code >= '0' && code <= '9') {
            // Digits get bit 1024 shifted by the digit; 2, 8, 4 and 6 also act as up, down, left
            // and right. '6' gives 65536 | 32.
            int steer = code == '2' ? 256 : code == '8' ? 128 : code == '4' ? 64 : code == '6' ? 32 : 0;
            return 1024 << (code - '0') | steer;
        }
        if (code == '*') {
            return 1048576;
        }
        if (code == '#') {
            return 512;
        }
        // Canvas.getGameAction throws IllegalArgumentException for a code it does not know; such
        // keys map to no bits.
        try {
            switch (GameMidlet.canvas.getGameAction(code)) {
            case Canvas.UP:
                return 256;
            case Canvas.DOWN:
                return 128;
            case Canvas.LEFT:
                return 64;
            case Canvas.RIGHT:
                return 32;
            case Canvas.FIRE:
                return 16;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    private static void readKeys() {
        pressed = pending;
        released = pendingUp;
        pending = 0;
        pendingUp = 0;
        // A new press or an empty hand resets the count. Holding with no new press counts up, so
        // repeat starts on the ninth tick, about 450 ms.
        heldTicks = pressed != 0 || held == 0 ? 0 : heldTicks + 1;
        // Only this tick's new presses; Cycler.advance runs only on a tick that has one.
        cycleTotal = pressed;
        if (cycleTotal != 0) {
            Cycler.advance();
        }
    }

    /** Pressed this tick, or held long enough to repeat. */
    public static final boolean isKeyDown(int mask) {
        // While the count is above 8, every held bit reports down on each tick, which gives
        // auto-repeat.
        return ((pressed | (heldTicks > 8 ? held : 0)) & mask) != 0;
    }

    public static final boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** Released this tick: a whole press. */
    public static final boolean wasKeyPressed(int mask) {
        return (released & mask) != 0;
    }

    public static final boolean isAvailable(int mask) {
        return (cycleTotal & mask) != 0;
    }

    public static final boolean hasLeftAction() {
        // The left soft key opens the free view from any pick, and closes it again there.
        return isPick() || state == FREE_VIEW;
    }

    public static final boolean hasRightAction() {
        return state == ATTACK_PICK || state == TARGET_PICK || state == FORTIFY_PICK || state == FORTIFY_TARGET;
    }

    private static boolean isPick() {
        // Picks are the three placing picks plus the four attack and fortify picks.
        return state == OPEN_PICK || state == PLACE_PICK || state == BONUS_PICK || hasRightAction();
    }

    public static final void selectPrev() {
        tone(67);
    }

    public static final void selectNext() {
        tone(72);
    }

    public static final void confirmAction() {
        tone(76);
    }

    private static void tone(int note) {
        if (musicOn) {
            try {
                // Manager.playTone takes a MIDI note, a duration in milliseconds and a volume of 0
                // to 100; failures are ignored so sound never stops the game.
                Manager.playTone(note, 80, 60);
            } catch (Exception e) {
            }
        }
    }

    // ---- motions: {x, y, toX, toY, speed, accel, flag, velocity}

    public static final int[] newMotion() {
        return new int[8];
    }

    public static final void setMotionX(int[] m, int v) {
        // Setting the target as well leaves the motion finished at v.
        m[0] = v;
        m[2] = v;
    }

    public static final void setMotionY(int[] m, int v) {
        m[1] = v;
        m[3] = v;
    }

    /** Flag 1 marks a motion that brings something in, 0 one that takes it away. */
    public static final void startMotion(int[] m, int toX, int toY, int speed, int accel, int flag) {
        m[2] = toX;
        m[3] = toY;
        m[4] = speed;
        m[5] = accel;
        m[6] = flag;
        // The velocity starts at the speed and grows by accel on each update.
        m[7] = speed;
    }

    public static final void updateMotion(int[] m) {
        // Each axis steps toward its target and is clamped so it never overshoots. From 0 to 10
        // with speed 4 and accel 2, x goes 4, then 10, since 4 + 6 passes the target.
        m[0] = m[0] < m[2] ? Math.min(m[0] + m[7], m[2]) : Math.max(m[0] - m[7], m[2]);
        m[1] = m[1] < m[3] ? Math.min(m[1] + m[7], m[3]) : Math.max(m[1] - m[7], m[3]);
        m[7] += m[5];
    }

    public static final int motionX(int[] m) {
        return m[0];
    }

    public static final int motionY(int[] m) {
        return m[1];
    }

    public static final boolean isMotionDone(int[] m) {
        return m[0] == m[2] && m[1] == m[3];
    }

    public static final boolean hasMotionArrived(int[] m) {
        // Arrived means finished on a motion flagged 1; leaving means still moving on one flagged
        // 0.
        return isMotionDone(m) && m[6] == 1;
    }

    public static final boolean isMotionLeaving(int[] m) {
        return !isMotionDone(m) && m[6] == 0;
    }

    /** The two x values of a move the shorter way round the wrapping map. */
    public static final int[] trajectory(int fromX, int toX) {
        // From 600 to 20, d is -580. That is below -320, so d becomes 60 and the result is {600,
        // 660}. The second x may lie outside 0..639.
        int d = toX - fromX;
        if (d > map.width >> 1) {
            d -= map.width;
        } else if (d < -(map.width >> 1)) {
            d += map.width;
        }
        return new int[] {fromX, fromX + d};
    }

    // ---- resources: one sheet per type, the loaded subs as Sprite flags

    public static final void initResources() {
        if (resources == null) {
            // 18 slots, one sheet per type, matching Button's ANIM_COUNTS.
            resources = new Sprite[18];
        }
    }

    public static final boolean hasResources() {
        return resources != null;
    }

    public static final boolean isResourceLoaded(int type, int sub) {
        // 1 << sub + 24 is 1 << (sub + 24): sub n is recorded in bit 24 + n of the sheet's
        // dimensions.
        return resources != null && resources[type] != null && (resources[type].dimensions & 1 << sub + 24) != 0;
    }

    public static final void loadResource(int type, int sub) {
        initResources();
        if (resources[type] == null) {
            // The sheet's bytes are read once per type; later calls only load another sub.
            resources[type] = new Sprite(readAll("/t" + type + ".png"));
        }
        resources[type].load(null, sub);
    }

    public static final void unloadResource(int type, int sub) {
        resources[type].dimensions &= ~(1 << sub + 24);
        // Once no sub is left loaded the sheet is dropped, and the next loadResource reads it
        // again.
        if (!resources[type].isLoaded()) {
            resources[type] = null;
        }
    }

    private static byte[] readAll(String name) {
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Rethrown unchecked, with the resource's name, so a missing file stops the game
            // visibly.
            throw new RuntimeException(name);
        }
    }

    public static final Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            throw new RuntimeException("/" + id + ".png");
        }
    }

    // ---- text

    /** Every text is a neutral placeholder naming its id. */
    public static final String text(int id) {
        return "#" + id;
    }

    /** Puts args[i] where the pattern says {i}. */
    public static final String format(String pattern, String[] args) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            // A '{' followed by a '}' with at least one character between them is an argument;
            // anything else is copied as it is. "a{0}b" with {"X"} gives "aXb".
            int close = pattern.indexOf('}', i);
            if (pattern.charAt(i) == '{' && close > i + 1) {
                int arg = Integer.parseInt(pattern.substring(i + 1, close));
                out.append(args[arg]);
                i = close + 1;
            } else {
                out.append(pattern.charAt(i++));
            }
        }
        return out.toString();
    }

    public static final String teamName(int player) {
        // The player's colour, not the index, picks the name.
        return text(COLOR_NAMES[GameState.getInstance().ids[player]]);
    }

    // ---- cards: 0..41 one per territory, 42 and 43 the wilds

    public static final int kindOf(int card) {
        // Territory cards cycle through the three symbols: card 17 is symbol 2. Both wilds are
        // kind 3.
        return card >= WILD_ONE ? 3 : card % 3;
    }

    public static final int territoryOf(int card) {
        return card;
    }

    /** The card's continent badge, the wilds' after the six continents. */
    public static final int badgeOf(int card) {
        return card >= WILD_ONE ? 6 : unitOf(card).kind;
    }

    public static final int textKeyFor(int card) {
        return card >= WILD_ONE ? TXT_WILD : Labels.nameIds[card];
    }

    public static final int cardCount(int player) {
        int n = 0;
        for (int i = 0; i < 5; i++) {
            // An empty hand slot holds -1.
            if (GameState.getInstance().hands[player][i] != -1) {
                n++;
            }
        }
        return n;
    }

    /** Every set of three held cards that can be traded: one symbol, three symbols, or a wild. */
    public static final int[][] tradeableSets(int player) {
        int[] hand = GameState.getInstance().hands[player];
        // Five slots give at most C(5,3) = 10 sets of three.
        int[][] sets = new int[10][];
        int n = 0;
        for (int a = 0; a < 5; a++) {
            for (int b = a + 1; b < 5; b++) {
                for (int c = b + 1; c < 5; c++) {
                    if (hand[a] != -1 && hand[b] != -1 && hand[c] != -1) {
                        int ka = kindOf(hand[a]), kb = kindOf(hand[b]), kc = kindOf(hand[c]);
                        // Any wild makes a set. Otherwise the two equalities are true only when
                        // all three kinds match or all three differ. Kinds 0, 0, 1 give (true) ==
                        // (false), so that set is rejected.
                        if (ka == 3 || kb == 3 || kc == 3 || (ka == kb) == (kb == kc) && (ka == kc) == (ka == kb)) {
                            sets[n++] = new int[] {hand[a], hand[b], hand[c]};
                        }
                    }
                }
            }
        }
        int[][] result = new int[n][];
        System.arraycopy(sets, 0, result, 0, n);
        return result;
    }

    /** Takes the next card of the pile into the player's hand; -1 when the pile or the hand is full. */
    private static int drawCard(int player, int kind) {
        GameState gs = GameState.getInstance();
        for (int i = 1; i <= gs.pile.length; i++) {
            // The scan starts just after the last card drawn and wraps, so the draws go round the
            // shuffled pile. Column 1 is 1 for a card out of the pile.
            int k = (gs.lastIndex + i) % gs.pile.length;
            // A full hand makes give fail for every card, so the scan ends with -1.
            if (gs.pile[k][1] == 0 && (kind < 0 || kindOf(gs.pile[k][0]) == kind) && give(player, gs.pile[k][0])) {
                gs.pile[k][1] = 1;
                gs.lastIndex = k;
                return gs.pile[k][0];
            }
        }
        return -1;
    }

    private static boolean give(int player, int card) {
        int[] hand = GameState.getInstance().hands[player];
        for (int i = 0; i < 5; i++) {
            if (hand[i] == -1) {
                hand[i] = card;
                return true;
            }
        }
        return false;
    }

    /** Puts a card back in the pile. */
    private static void discard(int card) {
        GameState gs = GameState.getInstance();
        for (int k = 0; k < gs.pile.length; k++) {
            if (gs.pile[k][0] == card) {
                // Marks the card as back in the pile; drawCard can then deal it again.
                gs.pile[k][1] = 0;
            }
        }
    }

    private static void trade(int player, int[] set) {
        GameState gs = GameState.getInstance();
        int[] hand = gs.hands[player];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                // The -1 check keeps empty slots from matching.
                if (hand[i] == set[j] && hand[i] != -1) {
                    discard(hand[i]);
                    hand[i] = -1;
                }
            }
        }
        gs.trades++;
        // AI_TURN reads traded to add Checks.lastSetValue to the deployment; beginTurn clears it.
        gs.traded = true;
    }

    // ---- flags and cheats

    public static final boolean isFlagSet(int i) {
        return (flagBits & 1 << i) != 0;
    }

    public static final void setFlagged(int i) {
        flagBits |= 1 << i;
    }

    public static final void clearFlagged(int i) {
        flagBits &= ~(1 << i);
    }

    /** Gives the human a card of the kind from the pile. */
    public static final void spawn(int kind) {
        drawCard(0, kind);
    }

    /** While the event runs the dice favour the human: sixes for the human, ones for the others. */
    public static final void startEvent() {
        eventOn = true;
    }

    public static final void stopEvent() {
        eventOn = false;
    }

    public static final int randomInt(int lo, int hi) {
        // >>> 1 drops the sign bit, so the remainder is never negative. randomInt(1, 6) is 1 plus
        // a value from 0 to 5.
        return hi <= lo ? lo : lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    private static int[] shuffled(int n) {
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Fisher–Yates: each position from the end swaps with a random one at or before it, so
        // every order is possible.
        for (int i = n - 1; i > 0; i--) {
            int j = randomInt(0, i);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        return order;
    }

    // ---- the map

    public static final Unit unitOf(int i) {
        return GameState.getInstance().entities.items[i];
    }

    /** Builds the 42 territories, the card pile and empty hands for count players. */
    public static final void initSlots(int count) {
        GameState gs = GameState.getInstance();
        // One unit per row of Labels.layout, in row order, so a territory's index is its row.
        ObjectPool pool = new ObjectPool(Labels.layout.length);
        for (int i = 0; i < pool.items.length; i++) {
            int[] row = Labels.layout[i];
            pool.items[i] = new Unit();
            pool.items[i].setup((byte) row[0], (byte) i, (byte) row[1], row[2], row[3]);
        }
        // Links are wired in a second pass because a link can point to a unit built later.
        for (int i = 0; i < pool.items.length; i++) {
            pool.items[i].peers = new Unit[Labels.links[i].length];
            for (int j = 0; j < Labels.links[i].length; j++) {
                pool.items[i].peers[j] = pool.items[Labels.links[i][j]];
            }
        }
        gs.entities = pool;
        Rules.fillSlots(pool);
        // 42 territory cards and the two wilds. Column 0 gets the card number in newMatch; column
        // 1 starts at 0, so every card begins in the pile.
        gs.pile = new int[WILD_TWO + 1][2];
        gs.hands = new int[count][5];
        for (int p = 0; p < count; p++) {
            for (int i = 0; i < 5; i++) {
                gs.hands[p][i] = -1;
            }
        }
    }

    private static void newMatch() {
        GameState gs = GameState.getInstance();
        gs.reset();
        gs.trades = 0;
        int n = gs.count;
        gs.ids = new int[n];
        gs.playerTypes = new int[n];
        gs.personalities = new int[n];
        gs.vengeful = new boolean[n];
        gs.blocksHuman = new boolean[n];
        gs.attackedBy = new int[n];
        gs.missions = new int[n];
        // A shuffle of the six colours gives each player a different one.
        int[] colours = shuffled(6);
        for (int p = 0; p < n; p++) {
            gs.ids[p] = colours[p];
            // Player 0 is the human, type 0; every other player is type 1, run by play's AI
            // states.
            gs.playerTypes[p] = p == 0 ? 0 : 1;
            gs.attackedBy[p] = -1;
            if (p > 0) {
                gs.personalities[p] = Rules.personalityFor(gs.difficulty, p - 1);
                gs.vengeful[p] = Rules.isVengeful(gs.difficulty, p - 1);
                gs.blocksHuman[p] = Rules.blocksHuman(gs.difficulty, p - 1);
            }
        }
        // Missions are dealt after every colour is set, because dealMission compares colours.
        for (int p = 0; p < n; p++) {
            gs.missions[p] = dealMission(p);
        }
        initSlots(n);
        int[] order = shuffled(gs.entities.items.length);
        for (int k = 0; k < order.length; k++) {
            // Territories are dealt round-robin in shuffled order. With 3 players and 42
            // territories each player gets 14.
            gs.entities.activate(order[k], k % n);
            unitOf(order[k]).restart(k % n);
            gs.counters[k % n][unitOf(order[k]).kind]++;
        }
        int[] cards = shuffled(gs.pile.length);
        for (int k = 0; k < cards.length; k++) {
            gs.pile[k][0] = cards[k];
        }
        gs.objectives = missionLines(gs.missions[0]);
        flagBits = 0;
        tickCount = 0;
        savedDifficulty = gs.difficulty;
        roundsPlayed = 0;
        battlesFought = 0;
        gameOver = false;
        // Opening armies: with 3 players, 50 - 15 = 35. The AIs deploy what is left at once; the
        // human places the reserve through OPEN_PICK.
        int opening = 50 - 5 * n;
        for (int p = 1; p < n; p++) {
            Rules.deploy(p, opening - Checks.totalCount(gs, p));
        }
        gs.reserve = opening - Checks.totalCount(gs, 0);
        currentMember = 0;
        speakerMember = 0;
        gs.turn = 0;
        sourceUnit = firstOwned(0);
        targetUnit = sourceUnit;
        // startHud must run before enter so that the MATCH_START HUD is built.
        startHud();
        enter(MATCH_START);
    }

    /** A mission nobody holds yet; a colour mission only names another colour in play. */
    private static int dealMission(int player) {
        GameState gs = GameState.getInstance();
        while (true) {
            int m = randomInt(0, Labels.tasks.length - 1);
            boolean rival = false;
            for (int p = 0; p < gs.count; p++) {
                // rival becomes true when some other player holds the colour numbered m.
                rival |= p != player && gs.ids[p] == m;
            }
            // Missions 0..5 name a colour and are dealt only when that colour belongs to another
            // player. Every mission is dealt at most once per match.
            if (!gs.dealt[m] && (m > 5 || rival)) {
                gs.dealt[m] = true;
                return m;
            }
        }
    }

    /** The objective lines (indexes into Labels.textIds) that dialog -11 lists for a mission. */
    private static int[] missionLines(int m) {
        if (m < 6) {
            return new int[] {6 + m};
        }
        if (m < 12) {
            return Labels.codesFor(m);
        }
        return new int[] {m};
    }

    private static boolean missionDone(int player) {
        GameState gs = GameState.getInstance();
        int m = gs.missions[player];
        // A colour mission is done once the player of that colour holds nothing; it is never done
        // if the colour is not in play.
        if (m < 6) {
            for (int p = 0; p < gs.count; p++) {
                if (gs.ids[p] == m) {
                    return Checks.totalCount(gs, p) == 0;
                }
            }
            return false;
        }
        if (m < 12) {
            int[] codes = Labels.codesFor(m);
            // Missions 6..11 need both named continents held in full.
            return Flags.isSet(player, codes[0]) && Flags.isSet(player, codes[1]);
        }
        if (m == 12) {
            return Checks.totalCount(gs, player) >= 24;
        }
        // The last kind of mission needs 18 territories that each have at least 2 armies.
        int strong = 0;
        for (int i = 0; i < gs.entities.items.length; i++) {
            if (unitOf(i).owner == player && unitOf(i).remaining >= 2) {
                strong++;
            }
        }
        return strong >= 18;
    }

    private static int firstOwned(int player) {
        for (int i = 0; i < GameState.getInstance().entities.items.length; i++) {
            if (unitOf(i).owner == player) {
                return i;
            }
        }
        // 0 when the player holds nothing, so the index is always valid.
        return 0;
    }

    // ---- saving

    /** Where a match saved now goes on: 0 is the start of the current player's turn; -1 saves nothing. */
    private static int resumeState() {
        // Dialog states resume at their picks, and mid-battle and target states resume at the
        // source pick, since a dialog's choice is not saved. Any state not listed saves nothing.
        switch (state) {
        case TURN_START:
        case TRADE:
            return 0;
        case MATCH_START:
        case BREAKDOWN:
        case BONUS_NOTICE:
        case OPEN_PICK:
        case PLACE_PICK:
        case BONUS_PICK:
        case ATTACK_PICK:
        case FORTIFY_PICK:
            return state;
        case OPEN_DIALOG:
        case PLACE_DIALOG:
        case BONUS_DIALOG:
            return state - 1;
        case BONUS_WAIT:
            return BONUS_NOTICE;
        case TARGET_PICK:
        case BATTLE:
        case DICE:
            return ATTACK_PICK;
        case FORTIFY_TARGET:
        case FORTIFY_DIALOG:
            return FORTIFY_PICK;
        case FEEDBACK:
            GameState gs = GameState.getInstance();
            // A feedback pause resumes at its pick only while armies are left to place. Once the
            // reserve is spent it returns -1 and nothing is saved.
            return (back == BONUS_PICK ? gs.bonuses[gs.bonusContinent] : gs.reserve) > 0 ? back : -1;
        case FREE_VIEW:
        case MESSAGE:
            return back;
        }
        return -1;
    }

    /** Shows the wait panel now and writes the match on the next tick. */
    private static void saveMatch(int value) {
        // Nothing is saved after the game ends. Showing -15 first lets one frame of the wait panel
        // paint before tick does the write.
        if (value >= 0 && !gameOver) {
            saveValue = value;
            show(-15);
        }
    }

    /** Writes the match and closes the wait panel that saveMatch opened. */
    private static void writeMatch() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GameState.getInstance().save(new DataOutputStream(out), saveValue);
            byte[] data = out.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Record ids start at 1, so the match is always record 1: it is added the first time
            // and overwritten afterwards.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Reached even when the write failed, so the wait panel never stays open.
        saveValue = -1;
        close();
    }

    /** Continues the saved match; false when there is none. */
    private static boolean loadMatch() {
        try {
            // false makes openRecordStore throw when no save exists; the catch turns that into a
            // new match.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            GameState gs = GameState.getInstance();
            gs.reset();
            int value = gs.load(new DataInputStream(new ByteArrayInputStream(data)));
            // Any resume state other than the opening pick or the match start means the opening
            // placement was done.
            gs.openingDone = value != OPEN_PICK && value != MATCH_START;
            gs.objectives = missionLines(gs.missions[0]);
            // The difficulty is taken from savedDifficulty, not from the record.
            gs.difficulty = savedDifficulty;
            currentMember = gs.turn;
            speakerMember = currentMember;
            gameOver = false;
            sourceUnit = firstOwned(currentMember);
            targetUnit = sourceUnit;
            startHud();
            // Resume state 0 means the start of the turn, replayed through beginTurn.
            if (value == 0) {
                beginTurn(currentMember);
            } else {
                enter(value);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void deleteMatch() {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
        }
    }

    // ---- the match flow

    private static void startHud() {
        Assets.initialize();
        Assets.hudVisible = true;
        // The hint arrow and HUD images are loaded when a match starts or loads.
        hintArrow = new Sprite(loadImage(570491502));
        hudImage = loadImage(570491500);
        hudReady = true;
    }

    private static void enter(int s) {
        state = s;
        // Every state change rebuilds the HUD for the new state.
        stateTicks = 0;
        showHud();
    }

    /** The HUD of each state: slot bars, bottom panel and its titles, arrows, spinner. */
    private static void showHud() {
        if (!hudReady) {
            return;
        }
        // The defaults (no title, mode 1, panel 2, arrows, top slot 1) are changed by the state
        // groups below.
        int title = -1;
        int mode = 1;
        int panel = 2;
        boolean arrows = true;
        int top = 1;
        switch (state) {
        case OPEN_PICK:
        case OPEN_DIALOG:
            title = 0;
            mode = 2;
            break;
        case PLACE_PICK:
        case PLACE_DIALOG:
            title = 1;
            mode = 2;
            break;
        case FEEDBACK:
            // The feedback pause keeps the title of the pick it returns to.
            title = back == OPEN_PICK ? 0 : back == PLACE_PICK ? 1 : 2;
            mode = 2;
            break;
        case BONUS_PICK:
        case BONUS_DIALOG:
        case BONUS_NOTICE:
        case BONUS_WAIT:
            title = 2;
            mode = 2;
            break;
        case ATTACK_PICK:
        case FORTIFY_PICK:
            title = state == ATTACK_PICK ? 3 : 4;
            mode = 2;
            top = 2;
            break;
        case TARGET_PICK:
        case FORTIFY_TARGET:
        case FORTIFY_DIALOG:
            title = state == TARGET_PICK ? 3 : 4;
            mode = state == TARGET_PICK ? 5 : 6;
            top = 2;
            break;
        case BATTLE:
        case DICE:
        case ROLL:
        case RESULT:
            mode = 5;
            panel = 5;
            arrows = false;
            break;
        case MOVE_IN:
            mode = 7;
            panel = 5;
            arrows = false;
            break;
        case FREE_VIEW:
            title = 5;
            panel = 3;
            top = 0;
            break;
        case AI_TURN:
        case AI_ATTACK:
        case AI_END:
            title = 6;
            panel = 6;
            arrows = false;
            break;
        default:
            panel = 4;
            arrows = false;
        }
        // A title index picks both the title and its hint and sets the page offset back to 0.
        if (title >= 0) {
            Assets.nextTitle = text(TXT_TITLES + title);
            Assets.nextSubtitle = text(TXT_HINTS + title);
            Assets.pageOffset = 0;
        }
        Assets.setState(mode, panel);
        Assets.setSlots(top, 0, arrows);
        // The spinner shows only while an AI player runs its turn.
        Assets.spinState = currentMember != 0 && state >= AI_TURN ? 2 : 0;
    }

    public static final boolean showPartyBar() {
        return GameState.getInstance().playerTypes[currentMember] == 1;
    }

    public static final boolean showsStage() {
        return back == BONUS_PICK;
    }

    public static final boolean useAlternateMessage() {
        return byMission;
    }

    /** Opens the dialog unless it is open; returns its result once there is one, else -1. */
    private static int ask(int mode) {
        // The first call, or a call after the menu was closed elsewhere, opens the dialog and
        // reports no result. Later calls poll until MenuScreen has one.
        if (dialog != mode || !MenuScreen.active) {
            show(mode);
            return -1;
        }
        if (!MenuScreen.hasResult()) {
            return -1;
        }
        // The dialog closes before its result is returned, so the next state starts with no dialog
        // open.
        close();
        return MenuScreen.result;
    }

    private static void show(int mode) {
        MenuScreen.open((byte) mode);
        dialog = mode;
        // The elimination dialog shows the text that afterConquest prepared.
        if (mode == -13) {
            MenuScreen.message = message;
        }
    }

    private static void close() {
        MenuScreen.active = false;
        dialog = 0;
    }

    /** Tells the player why a pick was refused, then returns to the pick. */
    private static void tell(int code) {
        // Messages count down from TXT_CHECK: code 3 gives text 570361997.
        GameState.getInstance().notice = text(TXT_CHECK - code);
        // MESSAGE returns here once the notice is dismissed.
        back = state;
        enter(MESSAGE);
    }

    private static void tick() {
        readKeys();
        // The save that saveMatch started on an earlier tick is written here, once its wait panel
        // has been painted.
        if (saveValue >= 0 && dialog == -15) {
            writeMatch();
        }
        if (paused) {
            // The first paused tick saves when asked, then the pause panel opens once the canvas
            // is visible again. A key pressed after that closes it and the match goes on; play
            // does not run until then.
            if (pauseSave) {
                pauseSave = false;
                saveMatch(resumeState());
            } else if (!hidden && dialog != -1) {
                show(-1);
            } else if (!hidden && pressed != 0) {
                close();
                paused = false;
            }
            return;
        }
        if (state == LOADING) {
            // The loading panel is shown for two ticks (stateTicks 0 and 1) so it paints before
            // the load. A result from it ends the wait early.
            if (ask(-1) == -1 && stateTicks++ < 2) {
                return;
            }
            close();
            if (!loadMatch()) {
                newMatch();
            }
            return;
        }
        tickCount++;
        stateTicks++;
        if (MenuScreen.active) {
            MenuScreen.handleKeys(0);
        }
        // Assets stay still while the card, elimination and game-over dialogs are up.
        if (dialog != -7 && dialog != -13 && dialog != -14) {
            Assets.update(FRAME);
        }
        for (int i = 0; i < GameState.getInstance().entities.items.length; i++) {
            unitOf(i).update(FRAME);
        }
        play(GameState.getInstance());
        followCamera();
    }

    private static void play(GameState gs) {
        int p = currentMember;
        int r;
        switch (state) {
        case MATCH_START:
            if (ask(-11) != -1) {
                // Goes to the opening pick while reserve armies remain.
                enter(gs.reserve > 0 ? OPEN_PICK : PLACE_PICK);
            }
            break;
        case OPEN_PICK:
        case PLACE_PICK:
        case BONUS_PICK:
            r = pick(false);
            if (r >= 0) {
                // The bonus pick checks against the bonus continent; the other picks only need a
                // territory the player owns.
                int code = state == BONUS_PICK ? Checks.checkType(gs.bonusContinent, unitOf(r), p) : Checks.checkOwned(unitOf(r), p);
                if (code == 0) {
                    // Each placing pick is one below its dialog, so state + 1 opens the army
                    // dialog.
                    enter(state + 1);
                } else {
                    tell(code);
                }
            }
            break;
        case OPEN_DIALOG:
        case PLACE_DIALOG:
        case BONUS_DIALOG:
            r = ask(-2);
            if (r == 1) {
                Unit unit = unitOf(sourceUnit);
                // Result 1 adds the chosen number of armies to the highlighted territory and takes
                // them from the continent bonus or the reserve. Result 2 goes back to the pick.
                unit.remaining += MenuScreen.chosenLevel;
                unit.recalcLevel();
                unit.enterState(1);
                if (state == BONUS_DIALOG) {
                    gs.bonuses[gs.bonusContinent] -= MenuScreen.chosenLevel;
                } else {
                    gs.reserve -= MenuScreen.chosenLevel;
                }
                back = state - 1;
                enter(FEEDBACK);
            } else if (r == 2) {
                enter(state - 1);
            }
            break;
        case FEEDBACK:
            // 12 ticks is 600 ms of feedback before the next step.
            if (stateTicks >= 12) {
                unitOf(sourceUnit).enterState(6);
                if (back == BONUS_PICK ? gs.bonuses[gs.bonusContinent] > 0 : gs.reserve > 0) {
                    enter(back);
                } else if (back == OPEN_PICK) {
                    gs.openingDone = true;
                    // When the opening reserve is spent, the human's first turn begins.
                    beginTurn(0);
                } else {
                    // After the normal reserve come the per-continent bonuses, one continent at a
                    // time.
                    nextBonus(gs);
                }
            }
            break;
        case BONUS_NOTICE:
            gs.notice = format(text(TXT_BONUS), new String[] {text(Labels.kinds[gs.bonusContinent])});
            enter(BONUS_WAIT);
            break;
        case BONUS_WAIT:
        case MESSAGE:
            if (ask(-8) != -1) {
                // BONUS_WAIT leads to the bonus pick; MESSAGE returns to whatever tell saved.
                enter(state == MESSAGE ? back : BONUS_PICK);
            }
            break;
        case FREE_VIEW:
            // The left soft key or fire leaves the free view.
            if (isKeyPressed(4194304 | 16)) {
                enter(back);
            }
            break;
        case TURN_START:
            gs.notice = format(text(TXT_TURN), new String[] {teamName(p)});
            if (ask(-8) != -1) {
                // The trade dialog is skipped when no set can be traded.
                enter(tradeableSets(p).length > 0 ? TRADE : BREAKDOWN);
            }
            break;
        case TRADE:
            // Set before the dialog opens: with a full hand of 5 the trade is compulsory.
            gs.mustTrade = cardCount(p) >= 5;
            r = ask(-9);
            if (r == 1) {
                trade(p, MenuScreen.choices[MenuScreen.chosenLevel]);
            }
            if (r != -1) {
                enter(BREAKDOWN);
            }
            break;
        case BREAKDOWN:
            if (ask(-10) != -1) {
                // The reserve is the player's score minus the continent part, and that part is
                // kept per continent in bonuses. Only continents held in full get a bonus.
                gs.reserve = Checks.totalScore(gs, p) - Checks.bonusFor(gs, p);
                for (int c = 0; c < 6; c++) {
                    gs.bonuses[c] = Flags.isSet(p, c) ? Checks.continentBonus(c) : 0;
                }
                gs.bonusContinent = 0;
                enter(PLACE_PICK);
            }
            break;
        case ATTACK_PICK:
        case FORTIFY_PICK:
            r = pick(false);
            if (r >= 0) {
                int code = state == ATTACK_PICK ? Checks.checkAttackSource(unitOf(r), p) : Checks.checkFortifySource(unitOf(r), p);
                if (code == 0) {
                    // The target starts at the first neighbour of another owner for an attack, or
                    // of the same owner for a fortify. Each pick's target state is state + 1.
                    targetUnit = nearestPeer(r, state == FORTIFY_PICK);
                    enter(state + 1);
                } else {
                    tell(code);
                }
            } else if (endsPhase()) {
                // Ending the attack moves on to fortifying; ending fortifying ends the turn.
                enter(state == ATTACK_PICK ? FORTIFY_PICK : TURN_END);
            }
            break;
        case TARGET_PICK:
        case FORTIFY_TARGET:
            r = pick(true);
            if (r >= 0) {
                // checkAttackTarget answers 0 battle, 1 switch, 2 deselect; checkFortifyTarget 0 move, 3 switch, 4 deselect
                boolean attack = state == TARGET_PICK;
                int code = attack ? Checks.checkAttackTarget(unitOf(sourceUnit), unitOf(r), p)
                        : Checks.checkFortifyTarget(unitOf(sourceUnit), unitOf(r), p);
                if (code == 0) {
                    // The amount the source can send is fixed here for the dialogs that follow.
                    gs.movable = Checks.availableAmount(unitOf(sourceUnit));
                    enter(attack ? BATTLE : FORTIFY_DIALOG);
                } else if (code == (attack ? 1 : 3)) {
                    sourceUnit = r;
                    // Re-entering the same state rebuilds the HUD around the new source.
                    enter(state);
                } else if (code == (attack ? 2 : 4)) {
                    enter(state - 1);
                } else {
                    tell(code);
                }
            } else if (endsPhase()) {
                enter(state == TARGET_PICK ? FORTIFY_PICK : TURN_END);
            }
            break;
        case BATTLE:
            r = ask(-4);
            if (r == 1) {
                // Dice are the source's armies less one, up to 3. With 2 armies that is 1 die,
                // rolled at once; with 5 it is 3, and the player chooses.
                if (Math.min(unitOf(sourceUnit).remaining - 1, 3) > 1) {
                    enter(DICE);
                } else {
                    roll(1);
                }
            } else if (r == 2) {
                enter(TARGET_PICK);
            }
            break;
        case DICE:
            if (ask(-5) == 1) {
                roll(MenuScreen.chosenLevel);
            }
            break;
        case ROLL:
            // The battle dialog is shown again only as a display, with input off, while the roll
            // plays out.
            if (dialog != -4) {
                show(-4);
                MenuScreen.enabled = false;
            }
            // 30 ticks, 1.5 s, before the outcome.
            if (stateTicks >= 30) {
                close();
                Unit source = unitOf(sourceUnit);
                // State 7 is set by roll when the attacker lost nothing.
                if (source.state == 7) {
                    source.enterState(6);
                }
                if (unitOf(targetUnit).remaining <= 0) {
                    conquer(gs);
                } else if (p == 0 && source.remaining > 1) {
                    enter(BATTLE);
                } else {
                    enter(p == 0 ? RESULT : AI_ATTACK);
                }
            }
            break;
        case RESULT:
            if (ask(-12) != -1) {
                // The move-in dialog follows only if the target changed hands.
                enter(unitOf(targetUnit).owner == p ? MOVE_IN : ATTACK_PICK);
            }
            break;
        case MOVE_IN:
            r = ask(-6);
            if (r != -1) {
                // Result 1 moves the chosen number; any other result moves the single army the
                // rules need.
                move(r == 1 ? MenuScreen.chosenLevel : 1, false);
                afterConquest(gs);
            }
            break;
        case ELIMINATED:
            if (ask(-13) != -1) {
                checkVictory(gs);
            }
            break;
        case GAME_OVER:
            if (ask(-14) != -1) {
                newMatch();
            }
            break;
        case FORTIFY_DIALOG:
            r = ask(-6);
            if (r == 1) {
                move(MenuScreen.chosenLevel, true);
                enter(FORTIFY_PICK);
            } else if (r == 2) {
                enter(FORTIFY_TARGET);
            }
            break;
        case TURN_END:
            // The card is drawn only when Checks.canRecruit allows it. itemIndex carries the card
            // to the card dialog -7, and AI players draw without one.
            MenuScreen.itemIndex = Checks.canRecruit(p) ? drawCard(p, -1) : -1;
            if (MenuScreen.itemIndex >= 0 && p == 0) {
                enter(CARD);
            } else {
                nextTurn(gs);
            }
            break;
        case CARD:
            if (ask(-7) != -1) {
                nextTurn(gs);
            }
            break;
        case AI_TURN:
            ask(-3);
            // The AI panel -3 stays up 12 ticks. The AI then trades its first set, deploys its
            // base bonus plus the set's value if it traded this turn, and gets its attack budget.
            if (stateTicks >= 12) {
                close();
                int[][] sets = tradeableSets(p);
                if (sets.length > 0) {
                    trade(p, sets[0]);
                }
                Rules.deploy(p, Checks.baseBonus(gs, p) + (gs.traded ? Checks.lastSetValue() : 0));
                aiAttacks = Rules.rollAmount(1, p);
                enter(AI_ATTACK);
            }
            break;
        case AI_ATTACK:
            if (stateTicks >= 8) {
                // Post-decrement: a budget of 3 allows three tries, 3, 2 and 1, before 0 fails. A
                // try is spent even when aiChooseBattle finds no attack.
                if (aiAttacks-- > 0 && aiChooseBattle(p)) {
                    // Rules.capCount sets the AI's dice from the source's armies.
                    roll(Rules.capCount(p, unitOf(sourceUnit).remaining));
                } else {
                    enter(AI_END);
                }
            }
            break;
        case AI_END:
            if (stateTicks >= 8) {
                // The AI moves armies between its own territories before the turn ends.
                Rules.rebalance(p);
                enter(TURN_END);
            }
            break;
        }
    }

    private static void nextBonus(GameState gs) {
        // Bonuses are placed in continent order; the first one with armies left is next.
        for (int c = 0; c < 6; c++) {
            if (gs.bonuses[c] > 0) {
                gs.bonusContinent = (byte) c;
                enter(BONUS_NOTICE);
                return;
            }
        }
        enter(ATTACK_PICK);
    }

    /** The right soft key, its command, or the top slot's key ends the attack or the fortifying. */
    private static boolean endsPhase() {
        int slot = Assets.findActiveSlot();
        // The cooldown is set whether or not the slot ended the phase.
        Assets.setCooldown(slot);
        // Slot 1 is the top slot, which setSlots fills with 2 during the attack and fortify
        // states.
        return slot == 1 || isKeyPressed(2097152);
    }

    /**
     * Arrows move the highlighted territory (the source, or the target) to the nearest one that
     * way; fire returns it. The left soft key opens the free map view.
     */
    private static int pick(boolean target) {
        // A free slot is a direction: 0 left, 1 up, 2 down, 3 right.
        int slot = Assets.findFreeSlot();
        if (slot >= 0) {
            int from = target ? targetUnit : sourceUnit;
            int to = nearestToward(from, slot);
            if (target) {
                targetUnit = to;
            } else {
                sourceUnit = to;
            }
            if (to != from) {
                // The HUD is rebuilt only when the highlight actually moved.
                showHud();
            }
        }
        if (isKeyPressed(4194304)) {
            back = state;
            enter(FREE_VIEW);
            return -1;
        }
        // Fire picks whichever territory is highlighted: the target in target states, the source
        // otherwise.
        return isKeyPressed(16) ? target ? targetUnit : sourceUnit : -1;
    }

    /** Slot 0 left, 1 up, 2 down, 3 right. */
    private static int nearestToward(int from, int slot) {
        Unit a = unitOf(from);
        int best = from;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < GameState.getInstance().entities.items.length; i++) {
            Unit b = unitOf(i);
            // trajectory gives the wrapped x distance, so a territory just over the map's edge
            // counts as near.
            int dx = trajectory(a.posX, b.posX)[1] - a.posX;
            int dy = b.posY - a.posY;
            int along = slot == 0 ? -dx : slot == 3 ? dx : slot == 1 ? -dy : dy;
            int across = slot == 0 || slot == 3 ? Math.abs(dy) : Math.abs(dx);
            // Only territories ahead within a cone (sideways gap at most twice the forward gap)
            // count, scored forward + 2 × sideways. From (100,100) going right, (130,110) scores
            // 30 + 20 = 50. (120,150) is rejected because 50 > 40.
            if (along > 0 && across <= along * 2 && along + 2 * across < bestScore) {
                best = i;
                bestScore = along + 2 * across;
            }
        }
        // With nothing in that direction the highlight stays put.
        return best;
    }

    /** A neighbour of another owner (own is false) or of the same owner; the territory itself if none. */
    private static int nearestPeer(int i, boolean own) {
        for (int j = 0; j < Labels.links[i].length; j++) {
            // The first link in Labels.links order whose owner matches the wanted sameness wins.
            if ((unitOf(Labels.links[i][j]).owner == unitOf(i).owner) == own) {
                return Labels.links[i][j];
            }
        }
        return i;
    }

    private static void roll(int dice) {
        Unit source = unitOf(sourceUnit);
        Unit target = unitOf(targetUnit);
        int[] attack = dice(dice, currentMember == 0);
        // The defender rolls one die per army, up to 3. Each side's dice are rigged when eventOn
        // is set and that side is the human.
        int[] defence = dice(Math.min(target.remaining, 3), target.owner == 0);
        Rules.sort(attack, null);
        Rules.sort(defence, null);
        int lost = 0;
        int killed = 0;
        // After both sorts the dice are compared position by position, over the shorter list; a
        // tie counts against the attacker.
        for (int i = 0; i < attack.length && i < defence.length; i++) {
            if (attack[i] > defence[i]) {
                killed++;
            } else {
                lost++;
            }
        }
        // Without a loss the source only plays state 7 toward the target instead of taking a hit.
        if (lost > 0) {
            source.hit(lost);
        } else {
            source.setState(7, target.posX, target.posY);
        }
        target.hit(killed);
        battlesFought++;
        // ROLL shows the outcome before the next step.
        enter(ROLL);
    }

    private static int[] dice(int n, boolean human) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            // With eventOn the human rolls all sixes and everyone else all ones.
            values[i] = !eventOn ? randomInt(1, 6) : human ? 6 : 1;
        }
        return values;
    }

    /** The target falls to the current player, who then moves armies in. */
    private static void conquer(GameState gs) {
        Unit target = unitOf(targetUnit);
        int p = currentMember;
        loser = target.owner;
        // The territory passes to the attacker, and both players' continent counters move with it,
        // which keeps Flags.isSet in step.
        target.restart(p);
        gs.counters[loser][target.kind]--;
        gs.counters[p][target.kind]++;
        gs.conquered = true;
        gs.attackedBy[loser] = p;
        gs.movable = Checks.availableAmount(unitOf(sourceUnit));
        if (p == 0) {
            enter(RESULT);
        } else {
            // The AI moves its share without a dialog. The human chooses in MOVE_IN after RESULT.
            move(Rules.scaleShare(p, unitOf(sourceUnit).remaining), false);
            afterConquest(gs);
        }
    }

    private static void move(int n, boolean fortify) {
        Unit source = unitOf(sourceUnit);
        Unit target = unitOf(targetUnit);
        source.remaining -= n;
        source.recalcLevel();
        target.remaining += n;
        target.recalcLevel();
        if (fortify) {
            // Weight counts armies fortified into a territory this turn; beginTurn clears it.
            target.weight += n;
        }
    }

    /** A player left without territories is out and hands the conqueror the cards. */
    private static void afterConquest(GameState gs) {
        if (Checks.totalCount(gs, loser) == 0) {
            int[] hand = gs.hands[loser];
            for (int i = 0; i < 5; i++) {
                // The conqueror takes the cards while its hand has room; the rest go back into the
                // pile.
                if (hand[i] != -1 && !give(currentMember, hand[i])) {
                    discard(hand[i]);
                }
                hand[i] = -1;
            }
            // Flagging takes the loser out of nextTurn's rotation.
            setFlagged(loser);
            message = format(text(TXT_ELIMINATED), new String[] {teamName(loser)});
            enter(ELIMINATED);
        } else {
            checkVictory(gs);
        }
    }

    private static void checkVictory(GameState gs) {
        int p = currentMember;
        boolean all = Checks.totalCount(gs, p) == gs.entities.items.length;
        // The match ends when the current player holds every territory, completes their mission,
        // or leaves the human with nothing.
        if (all || missionDone(p) || Checks.totalCount(gs, 0) == 0) {
            // byMission is set for an end that was not a total conquest while the human still
            // holds land, so the game-over text can tell the two apart.
            byMission = !all && Checks.totalCount(gs, 0) > 0;
            gameOver = true;
            // The saved match is deleted so a finished game is not resumed.
            deleteMatch();
            enter(GAME_OVER);
        } else {
            enter(p == 0 ? ATTACK_PICK : AI_ATTACK);
        }
    }

    /** Picks an attack the checks accept, the strongest against the weakest first. */
    private static boolean aiChooseBattle(int p) {
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < GameState.getInstance().entities.items.length; i++) {
            Unit unit = unitOf(i);
            if (Checks.checkAttackSource(unit, p) == 0) {
                for (int j = 0; j < Labels.links[i].length; j++) {
                    Unit target = unitOf(Labels.links[i][j]);
                    // Army difference plus a random 0..2, so an attack from 8 onto 3 scores 5 to
                    // 7. Ties keep the first pair found.
                    int score = unit.remaining - target.remaining + randomInt(0, 2);
                    // target.isAttackable must also agree before a pair can win.
                    if (Checks.checkAttackTarget(unit, target, p) == 0 && target.isAttackable() && score > best) {
                        best = score;
                        sourceUnit = i;
                        targetUnit = Labels.links[i][j];
                    }
                }
            }
        }
        if (best == Integer.MIN_VALUE) {
            return false;
        }
        // The HUD is rebuilt around the chosen pair before rolling.
        showHud();
        return true;
    }

    private static void beginTurn(int p) {
        GameState gs = GameState.getInstance();
        currentMember = p;
        speakerMember = p;
        gs.turn = p;
        gs.conquered = false;
        gs.traded = false;
        for (int i = 0; i < gs.entities.items.length; i++) {
            // Fortify weights count only within one turn.
            unitOf(i).weight = 0;
        }
        sourceUnit = firstOwned(p);
        targetUnit = sourceUnit;
        // Humans start at the turn notice, AI players in AI_TURN.
        enter(gs.playerTypes[p] == 0 ? TURN_START : AI_TURN);
        if (p == 0) {
            tone(60);
            tone(64);
        }
    }

    private static void nextTurn(GameState gs) {
        int p = currentMember;
        do {
            // Flagged players are skipped. With 4 players and player 1 out, the turn after 0 goes
            // to 2. Each pass through 0 counts a round.
            p = (p + 1) % gs.count;
            if (p == 0) {
                roundsPlayed++;
            }
        } while (isFlagSet(p));
        beginTurn(p);
        // The new turn is saved at its start (resume state 0).
        saveMatch(0);
    }

    private static void followCamera() {
        if (!hudReady) {
            return;
        }
        // The camera follows the target while one is chosen, in AI states and during the roll, and
        // the source otherwise.
        Unit unit = unitOf(state == TARGET_PICK || state == FORTIFY_TARGET || state >= AI_TURN || state == ROLL ? targetUnit : sourceUnit);
        // The centre point is the camera plus the HUD layout offsets; the same offsets are
        // subtracted again at the end.
        int centreX = cameraX + Assets.layoutRects[4];
        int centreY = cameraY + Assets.layoutRects[1] + Assets.layoutRects[5];
        if (state == FREE_VIEW) {
            // arrows, and the keypad's corners 1, 3, 7 and 9 for the diagonals
            centreX += isKeyDown(32 | 8192 | 524288) ? 8 : isKeyDown(64 | 2048 | 131072) ? -8 : 0;
            centreY += isKeyDown(128 | 131072 | 524288) ? 8 : isKeyDown(256 | 2048 | 8192) ? -8 : 0;
        } else {
            int[] way = trajectory(centreX, unit.posX);
            // The camera eases a third of the remaining gap each tick: a 90 pixel gap closes by
            // 30. trajectory makes it go the short way across the wrap.
            centreX += (way[1] - way[0]) / 3;
            centreY += (unit.posY - centreY) / 3;
        }
        // The double modulo wraps negative x too: -10 becomes (-10 + 640) % 640 = 630.
        centreX = (centreX % map.width + map.width) % map.width;
        centreY = Math.max(map.top, Math.min(map.top + map.height, centreY));
        cameraX = centreX - Assets.layoutRects[4];
        cameraY = centreY - Assets.layoutRects[1] - Assets.layoutRects[5];
    }

    // ---- painting

    public static final void paint(Graphics g) {
        synchronized (lock) {
            // The clip is set to the full screen first, since drawCardFace narrows it.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x10304C);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (hudReady) {
                paintMap(g);
                Assets.paint(g, true);
                Assets.paintConnectors(g);
            }
            // The dialog paints last, over the map and the HUD.
            if (MenuScreen.active) {
                MenuScreen.paint(g, centerX, centerY, 0);
            }
        }
    }

    /** The map's x offset that puts this x on screen, across the wrap. */
    private static int offsetFor(int x) {
        int sx = x - cameraX;
        // A unit more than 60 pixels off either edge is drawn from the copy of the map one width
        // away. With the camera at 600, x 20 gives sx -580, so the offset is -40 and the unit
        // draws at 60.
        return sx < -60 ? cameraX - map.width : sx > screenWidth + 60 ? cameraX + map.width : cameraX;
    }

    private static void paintMap(Graphics g) {
        GameState gs = GameState.getInstance();
        Unit[] units = gs.entities.items;
        g.setColor(0x5A7890);
        for (int i = 0; i < units.length; i++) {
            for (int j = 0; j < units[i].peers.length; j++) {
                // Each link is drawn from its unit's side, using that unit's wrap offset.
                int[] way = trajectory(units[i].posX, units[i].peers[j].posX);
                int ox = offsetFor(units[i].posX);
                g.drawLine(way[0] - ox, units[i].posY - cameraY, way[1] - ox, units[i].peers[j].posY - cameraY);
            }
        }
        for (int i = 0; i < units.length; i++) {
            int ox = offsetFor(units[i].posX);
            int sx = units[i].posX - ox;
            // Units more than 40 pixels off screen are not drawn but still tick.
            if (sx < -40 || sx > screenWidth + 40) {
                units[i].tick();
                continue;
            }
            g.setColor(COLORS[gs.ids[units[i].owner]]);
            g.fillArc(sx - 12, units[i].posY - cameraY - 8, 24, 16, 0, 360);
            units[i].draw(g, ox, cameraY);
        }
        // Labels are drawn in a separate pass so that later units never cover them.
        for (int i = 0; i < units.length; i++) {
            units[i].drawLabel(g, offsetFor(units[i].posX), cameraY);
        }
        // The highlight blinks: tickCount & 4 is off for 4 ticks and on for 4.
        if (isPick() && (tickCount & 4) == 0) {
            Unit unit = unitOf(state == TARGET_PICK || state == FORTIFY_TARGET ? targetUnit : sourceUnit);
            g.setColor(0xFFFFFF);
            g.drawRect(unit.posX - offsetFor(unit.posX) - 15, unit.posY - cameraY - 10, 30, 22);
        }
    }

    /** Where an anchor puts the top-left corner of a w by h box at x. */
    private static int left(int x, int w, int anchor) {
        // RIGHT puts x on the right edge and HCENTER in the middle; otherwise x is the left edge.
        return (anchor & Graphics.RIGHT) != 0 ? x - w : (anchor & Graphics.HCENTER) != 0 ? x - (w >> 1) : x;
    }

    private static int top(int y, int h, int anchor) {
        return (anchor & Graphics.BOTTOM) != 0 ? y - h : (anchor & Graphics.VCENTER) != 0 ? y - (h >> 1) : y;
    }

    /** A dialog's frame. */
    public static final void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x1B2530);
        g.fillRect(x, y, w, h);
        g.setColor(0x6E8CA0);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /**
     * A box cut from the image as nine pieces: region holds the source box {x, y, w, h} and its
     * inner corners {x1, y1, x2, y2}; the edges and the middle repeat to fill w by h.
     */
    public static final void drawFrame(Graphics g, Image image, int[] region, int x, int y, int w, int h) {
        g.setColor(0x101820);
        g.fillRect(x, y, w, h);
        // Three source columns and rows: from the box edge to the inner corner, between the
        // corners, and from the corner to the far edge. The corner pieces keep their size on
        // screen and the middle pieces stretch between them.
        int[] sx = {region[0], region[4], region[6], region[0] + region[2]};
        int[] sy = {region[1], region[5], region[7], region[1] + region[3]};
        int[] dx = {x, x + sx[1] - sx[0], x + w - (sx[3] - sx[2]), x + w};
        int[] dy = {y, y + sy[1] - sy[0], y + h - (sy[3] - sy[2]), y + h};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int pw = sx[i + 1] - sx[i];
                int ph = sy[j + 1] - sy[j];
                // Each piece is tiled across its area and the last tile is cut to fit. The pw and
                // ph checks stop the loop on a piece of zero size.
                for (int tx = dx[i]; pw > 0 && tx < dx[i + 1]; tx += pw) {
                    for (int ty = dy[j]; ph > 0 && ty < dy[j + 1]; ty += ph) {
                        g.drawRegion(image, sx[i], sy[j], Math.min(pw, dx[i + 1] - tx), Math.min(ph, dy[j + 1] - ty),
                                0, tx, ty, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /** An arrow of Assets.spriteRects[type] (0 left, 1 up, 2 down, 3 right). */
    public static final void drawArrow(Graphics g, int type, int x, int y, int anchor, boolean lit, int px, int py) {
        int w = Assets.spriteRects[type][2];
        int h = Assets.spriteRects[type][3];
        x = left(x, w, anchor);
        y = top(y, h, anchor);
        g.setColor(lit ? 0xFFD800 : 0xA0A0A0);
        // Types 0 and 3 point left and right from the vertical middle, type 1 points up, and any
        // other type down.
        if (type == 0) {
            g.fillTriangle(x, y + (h >> 1), x + w, y, x + w, y + h);
        } else if (type == 3) {
            g.fillTriangle(x + w, y + (h >> 1), x, y, x, y + h);
        } else if (type == 1) {
            g.fillTriangle(x + (w >> 1), y, x, y + h, x + w, y + h);
        } else {
            g.fillTriangle(x + (w >> 1), y + h, x, y, x + w, y);
        }
    }

    /** The hint glyph: the keypad key that does it. */
    public static final void drawArrow(Graphics g, int key, int x, int y, int anchor) {
        altFont.drawText(g, "" + key, x, y, anchor);
    }

    /** The HUD control of a slot: the four arrows, and the corner buttons 4 to 7. */
    public static final void drawControl(Graphics g, int slot, int x, int y, int anchor, boolean lit, int px, int py) {
        if (slot < 4) {
            drawArrow(g, slot, x, y, anchor, lit, px, py);
        } else {
            g.setColor(0x34495C);
            // Corner buttons are 13-pixel squares placed by the anchor.
            g.fillRect(left(x, 13, anchor), top(y, 13, anchor), 13, 13);
        }
    }

    public static final void drawHintBubble(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x - 8, y - 8, 17, 17, 6, 6);
    }

    /** The 49 by 31 overview: a dot per territory in its owner's colour. */
    public static final void drawMinimap(Graphics g, int x, int y) {
        g.setColor(0x10304C);
        g.fillRect(x, y, 49, 31);
        Unit[] units = GameState.getInstance().entities.items;
        for (int i = 0; i < units.length; i++) {
            g.setColor(COLORS[GameState.getInstance().ids[units[i].owner]]);
            // The world is scaled to 49 by 31: x 320 lands at 320 × 49 / 640 = 24.
            g.fillRect(x + units[i].posX * 49 / map.width, y + (units[i].posY - map.top) * 31 / map.height, 2, 2);
        }
    }

    public static final void drawMinimapMarker(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 6, 6);
    }

    /** The armies icon. */
    public static final void drawArmiesIcon(Graphics g, int x, int y, int anchor) {
        g.setColor(0xFFD800);
        g.fillArc(left(x, 10, anchor), top(y, 10, anchor), 10, 10, 0, 360);
    }

    /** The badge of the continent, right-aligned at x in the HUD's count box. */
    public static final void drawStageIcon(Graphics g, int continent, int x) {
        // Moving left by the 13-pixel badge width puts its right edge at x.
        drawIcon(g, badgeOffsets[continent], x - 13, 4);
    }

    public static final void drawDigit(Graphics g, int digit, int x, int y) {
        numberFont.drawText(g, "" + digit, x, y);
    }

    /** A piece of a panel's skin: 17 rows of head, then body, and the 3 pixel edge at 58. */
    public static final void drawPanelTile(Graphics g, int sx, int sy, int w, int h, int x, int y) {
        // The colour follows where the piece comes from in the skin: columns from 58 are the edge,
        // rows below 17 the head, the rest the body.
        g.setColor(sx >= 58 ? 0x0E141A : sy < 17 ? 0x34495C : 0x223140);
        g.fillRect(x, y, w, h);
    }

    public static final void drawPanelCorner(Graphics g, int x, int y, int anchor) {
        g.setColor(0x8CA8BC);
        g.fillRect(left(x, 4, anchor), y, 4, 4);
    }

    /** A player's portrait hanging from x, y: transform 2 hangs it to the right, 0 to the left. */
    public static final void drawPortrait(Graphics g, int member, boolean square, int x, int y, int w, int transform) {
        g.setColor(COLORS[GameState.getInstance().ids[member]]);
        if (square) {
            g.fillRect(x - w, y - (w >> 1), w, w);
            return;
        }
        // Transform 2 puts the portrait to the right of x; any other value puts it to the left.
        int px = transform == 2 ? x : x - w;
        g.fillRect(px, y - w, w, w);
        g.setColor(0);
        g.drawRect(px, y - w, w - 1, w - 1);
        g.fillArc(px + w / 4, y - w + w / 6, w >> 1, w >> 1, 0, 360);
    }

    public static final int portraitWidth(int member) {
        return 40;
    }

    public static final void drawMemberIcon(Graphics g, int colour, int x, int y, int anchor) {
        g.setColor(COLORS[colour]);
        g.fillRect(left(x, 20, anchor), top(y, 20, anchor), 20, 20);
    }

    /** Also called in the dialogs' measuring pass, with no Graphics. */
    public static final void drawChoiceChip(Graphics g, int x, int y, int w, int h, String label, boolean selected,
                                            boolean enabled) {
        // A null Graphics draws nothing.
        if (g == null) {
            return;
        }
        g.setColor(selected ? 0x3C78B4 : enabled ? 0x303840 : 0x202428);
        g.fillRect(x, y, w, h);
        g.setColor(selected ? 0xFFFFFF : 0x6E8CA0);
        g.drawRect(x, y, w - 1, h - 1);
        smallFont.drawText(g, label, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public static final void drawTab(Graphics g, int x, int y, int w, int h, boolean focused) {
        g.setColor(0x101418);
        g.fillRect(x, y, w, h);
        g.setColor(focused ? 0xFFD800 : 0x6E8CA0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A card face centred on x, y: symbol, continent badge, name; framed green when its territory is held. */
    public static final void drawCardFace(Graphics g, int kind, int badge, int textKey, boolean inRange, int x, int y) {
        g.setColor(0xE8E0C8);
        g.fillRect(x - 22, y - 17, 44, 34);
        g.setColor(inRange ? 0x2DFF00 : 0);
        g.drawRect(x - 22, y - 17, 43, 33);
        g.setColor(0x503020);
        if (kind == 0) {
            g.fillArc(x - 5, y - 13, 10, 10, 0, 360);
        } else if (kind == 1) {
            g.fillTriangle(x, y - 13, x - 6, y - 3, x + 6, y - 3);
        } else if (kind == 2) {
            g.fillRect(x - 5, y - 13, 10, 10);
        } else {
            altFont.drawText(g, "*", x, y - 8, Graphics.HCENTER | Graphics.VCENTER);
        }
        drawIcon(g, badgeOffsets[badge], x + 7, y - 15);
        // The name is clipped to the card's inside, then the clip goes back to the full screen.
        g.setClip(x - 21, y - 16, 42, 32);
        altFont.drawText(g, text(textKey), x, y + 8, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** The continent badge: 13 pixels a continent, cut at srcX, here a tagged box. */
    public static final void drawIcon(Graphics g, int srcX, int x, int y) {
        g.setColor(0x202020);
        g.fillRect(x, y, 13, 11);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, 12, 10);
        // The badge letter is the offset divided by 13: offset 26 gives 'C', and the wilds' 78
        // gives 'G'.
        smallFont.drawText(g, "" + (char) ('A' + srcX / 13), x + 7, y + 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static final void drawRune(Graphics g, int continent, int x, int y) {
        drawIcon(g, badgeOffsets[continent], x, y);
    }

    public static final void drawBullet(Graphics g, int x, int y) {
        g.setColor(0xFFD800);
        g.fillRect(x + 4, y + 4, 9, 9);
    }

    /** A damage number rising over a territory. */
    public static final void drawPopup(Graphics g, int value, int x, int y, int anchor) {
        g.setColor(0xFF4040);
        // Uses the platform font directly instead of a GameFont.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("" + value, x, y, anchor);
    }
}
