/*
 * Animates and places one sprite cut from the sheet Game.resources[type]. update moves a
 * millisecond clock that either wraps or stops at getSize, and render turns that clock into a
 * frame index and draws the frame at x, y. refresh and measure write the current frame box into
 * the shared bounds and metrics arrays. loadBox rebuilds the box from type, state and mode before
 * each draw or fill, so state must be set through setState or setId first; a new Button starts at
 * state -1 and draws nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite drawn from one sheet in Game.resources. Every animation of a type uses the
 * same frame box; frames last 100 ms, one per animation (two for type 4).
 */
public final class Button {

    /**
     * Filled by refresh with the top-left at [0],[1], the anchor point at [2],[3] and the width
     * and height at [4],[5]. Every Button shares this array, so read it before the next refresh.
     */
    public static final int[] bounds = new int[6];
    /**
     * Same layout as bounds, but measure fills it relative to 0, 0 instead of x, y.
     */
    public static final int[] metrics = new int[6];

    // Number of animation ids per type; 0 means the type has none.
    private static final int[] ANIM_COUNTS = {11, 23, 0, 12, 2, 0, 0, 0, 0, 0, 0, 40, 40, 40, 40, 0, 7, 53};
    private static final int FRAME_MS = 100;

    public int x, y;
    public int type;
    public int mode;
    public int state;
    private final Sprite sheet;
    private int sub;
    private boolean loop;
    private boolean pressed;
    private int time;
    // left, top, width, height of the current frame relative to x, y
    private final int[] box = new int[4];

    public Button(int type, int sub) {
        this.sheet = Game.resources[type];
        this.type = type;
        this.sub = sub;
        // -1 is outside every range that isKnown accepts, so nothing draws and a non-looping
        // button counts as finished until a real id is set.
        this.state = -1;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setState(int anim, boolean loop) {
        setState(anim, loop, 0);
    }

    public final void setState(int anim, boolean loop, int mode) {
        this.state = anim;
        this.loop = loop;
        this.mode = mode;
        this.time = 0;
    }

    public final void setId(int anim) {
        this.state = anim;
    }

    public final void setFrame(int sub) {
        this.sub = sub;
    }

    public final int getFrame() {
        return sub;
    }

    public final boolean isLooping() {
        return loop;
    }

    public final void update(int ms) {
        // Negative steps are ignored. A looping type 4 animation lasts 200 ms, so a time of 190
        // plus 50 wraps to 40. Otherwise the time stops at the size.
        time += Math.max(ms, 0);
        int size = getSize();
        if (loop) {
            time %= size;
        } else if (time > size) {
            time = size;
        }
    }

    public final boolean isFinished() {
        return !loop && (!isKnown() || time >= getSize());
    }

    public final int getSize() {
        // Unknown ids get a size of 2 so the modulo in update never divides by zero.
        return isKnown() ? frameCount() * FRAME_MS : 2;
    }

    public final void reset() {
        time = 0;
        pressed = false;
    }

    public final void release() {
        pressed = true;
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final void render(Graphics g, int dx, int dy) {
        if (sheet == null || !loadBox()) {
            return;
        }
        // After a non-looping clamp the time can equal the size. For type 4 that gives 200 / 100 =
        // 2, which is clamped back to the last frame, 1.
        int frame = Math.min(time / FRAME_MS, frameCount() - 1);
        // Frames lie side by side in the sheet, so frame n starts at n times the box width. Mode 2
        // draws it mirrored.
        sheet.drawRegion(g, frame * box[2], 0, box[2], box[3],
                mode == 2 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
                x + dx + box[0], y + dy + box[1], Graphics.TOP | Graphics.LEFT);
    }

    public final void refresh() {
        fill(bounds, x, y);
    }

    public final void measure() {
        fill(metrics, 0, 0);
    }

    private boolean isKnown() {
        return type >= 0 && type < ANIM_COUNTS.length && state >= 0 && state < ANIM_COUNTS[type];
    }

    private int frameCount() {
        return type == 4 ? 2 : 1;
    }

    private boolean loadBox() {
        if (!isKnown()) {
            return false;
        }
        int w = 24;
        int h = 16;
        if (type == 0) {
            w = state <= 8 ? 40 : 16;
            h = state <= 8 ? 20 : 16;
        } else if (type == 1) {
            w = 8;
            h = 8;
        } else if (type == 4) {
            w = 4;
            h = 6;
        } else if (type >= 16) {
            w = 14;
            h = 18;
        }
        // Boxes are centred, except the type 0 menu animations which hang below the origin.
        box[0] = mode == 2 ? (w >> 1) - w : -(w >> 1);
        box[1] = type == 0 && state <= 8 ? 0 : -(h >> 1);
        box[2] = w;
        box[3] = h;
        return true;
    }

    private void fill(int[] out, int ox, int oy) {
        if (!loadBox()) {
            // An unknown id gives a zero-size box at ox, oy, so the outputs are still written.
            box[0] = box[1] = box[2] = box[3] = 0;
        }
        out[0] = ox + box[0];
        out[1] = oy + box[1];
        out[4] = box[2];
        out[5] = box[3];
        // For state 26, k is 7, so ax = -8 + 4 * 2 = 0 and the anchor y is oy - 3 + 6 = oy + 3.
        // Mode 2 mirrors ax around ox.
        if (type >= 11 && type <= 14 && state >= 19 && state <= 28) {
            // Slot anchors sit on a 5x2 grid inside the territory body.
            int k = state - 19;
            int ax = -8 + 4 * (k % 5);
            out[2] = ox + (mode == 2 ? -ax : ax);
            out[3] = oy - 3 + 6 * (k / 5);
        } else {
            // Every other animation is anchored at the centre of its box.
            out[2] = out[0] + (box[2] >> 1);
            out[3] = out[1] + (box[3] >> 1);
        }
    }
}
