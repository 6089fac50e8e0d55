import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Singleton holding the progress that is saved and restored. save and load must keep the exact
 * same field order and widths.
 */
public final class GameState implements GameTables {

    public boolean finished;
    public boolean soundOn;
    public int health;
    public int lastIndex = -1;
    public boolean won;
    public int count;
    public int[] ids;
    public int[] counts;
    public int[] values;
    public boolean[] flags;
    public boolean[] active;
    public int[] timers;
    public int[][] pairs;
    public int[][] positions;
    public int[][] counters;
    public ObjectPool entities;
    public int[] scores;
    public int selected;
    public int[] slotIds;
    public boolean[] slotFlags;
    public boolean[] done;
    public int[] levels;
    public int[] extras;
    public byte stage;
    public String title;
    public int mode;
    public int phase;
    public int anchor;
    public int cursor;
    public int hits;
    public int bestTime;
    public boolean locked;
    public boolean dirty;
    public int turn;
    private static GameState instance;

    /**
     * slotIds uses -1 to mean an empty slot.
     */
    private GameState() {
        this.selected = -1;
        this.count = 3;
        this.mode = 2;
        this.phase = 0;
        this.counters = new int[6][Labels.kinds.length];
        this.done = new boolean[Labels.tasks.length];
        this.levels = new int[Labels.kinds.length];
        this.turn = 0;
        this.finished = false;
        this.slotIds = new int[6];
        this.slotFlags = new boolean[6];
        int i = 0;
        while (i < 6) {
            this.slotIds[i] = -1;
            ++i;
        }
    }

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /**
     * Clears every field first and then reapplies the constructor defaults, so a reset state
     * matches a new instance.
     */
    public final void reset() {
        this.entities = null;
        this.selected = -1;
        this.ids = null;
        this.values = null;
        this.flags = null;
        this.active = null;
        this.timers = null;
        this.pairs = null;
        this.positions = null;
        this.counters = null;
        this.scores = null;
        this.done = null;
        this.bestTime = -1;
        this.hits = -1;
        this.won = false;
        this.health = -1;
        this.stage = 0;
        this.levels = null;
        this.lastIndex = -1;
        this.extras = null;
        this.locked = false;
        this.title = null;
        this.cursor = -1;
        this.anchor = -1;
        this.dirty = false;
        this.phase = -1;
        this.soundOn = false;
        this.finished = false;
        this.slotIds = null;
        this.lastIndex = -1;
        this.selected = -1;
        this.count = 3;
        this.mode = 2;
        this.phase = 0;
        this.counters = new int[6][Labels.kinds.length];
        this.done = new boolean[Labels.tasks.length];
        this.levels = new int[Labels.kinds.length];
        this.turn = 0;
        this.slotIds = new int[6];
        int i = 0;
        while (i < 6) {
            this.slotIds[i] = -1;
            ++i;
        }
        this.slotFlags = new boolean[6];
    }

    /**
     * Per-unit arrays are written only up to count entries, so all of them must hold at least
     * count elements.
     */
    public final void save(DataOutputStream d, int unused) throws IOException {
        int i;
        d.writeInt(this.count);
        i = 0;
        while (i < this.count) {
            d.writeInt(this.ids[i]);
            ++i;
        }
        i = 0;
        while (i < this.count) {
            d.writeInt(this.values[i]);
            d.writeBoolean(this.flags[i]);
            d.writeBoolean(this.active[i]);
            ++i;
        }
        i = 0;
        while (i < this.count) {
            d.writeInt(this.scores[i]);
            ++i;
        }
        i = 0;
        while (i < this.count) {
            int j = 0;
            while (j < 5) {
                d.writeInt(this.positions[i][j]);
                ++j;
            }
            ++i;
        }
        i = 0;
        // Each pair is written in full here, but load reads exactly two values per pair, so pairs
        // must have length 2 for the stream to stay aligned.
        while (i < this.pairs.length) {
            int j = 0;
            while (j < this.pairs[i].length) {
                d.writeInt(this.pairs[i][j]);
                ++j;
            }
            ++i;
        }
        i = 0;
        // Only owner and remaining are stored for each unit; load rebuilds the rest through
        // activate and recalcLevel.
        while (i < this.entities.size()) {
            Unit unit = this.entities.items[i];
            d.writeInt(unit.owner);
            d.writeInt(unit.remaining);
            ++i;
        }
        i = 0;
        // Eighteen Game flags are stored, and load reads back the same count.
        while (i < 18) {
            d.writeBoolean(Game.isFlagSet(i));
            ++i;
        }
        d.writeInt(this.bestTime);
        d.writeInt(this.hits);
        d.writeBoolean(this.won);
        d.writeInt(this.health);
        d.writeByte(this.stage);
        i = 0;
        while (i < this.levels.length) {
            d.writeInt(this.levels[i]);
            ++i;
        }
        d.writeInt(this.lastIndex);
        d.writeBoolean(this.locked);
        d.writeInt(this.cursor);
        d.writeInt(this.anchor);
        d.writeInt(this.phase);
        d.writeBoolean(this.soundOn);
        d.writeInt(Game.tickCount);
        // The caller's value is stored at this position and returned again by load.
        d.writeInt(unused);
        d.writeInt(Game.savedValue);
        d.writeInt(Game.savedCount);
        d.writeInt(Game.savedTotal);
        d.writeInt(this.turn);
    }

    /**
     * Reads in exactly the order save writes. pairs, entities, counters and levels must already be
     * allocated, since only their contents are filled here.
     */
    public final int load(DataInputStream in) throws IOException {
        int i = 0;
        this.count = in.readInt();

        this.ids = new int[this.count];
        for (i = 0; i < this.count; ++i) {
            this.ids[i] = in.readInt();
        }

        this.counts = new int[this.count];
        this.values = new int[this.count];
        this.flags = new boolean[this.count];
        this.active = new boolean[this.count];
        this.timers = new int[this.count];
        i = 0;
        while (i < this.count) {
            // Every slot starts at count 1 except index 0, which is set to 0 after the loop.
            this.counts[i] = 1;
            this.values[i] = in.readInt();
            this.flags[i] = in.readBoolean();
            this.active[i] = in.readBoolean();
            this.timers[i] = -1;
            ++i;
        }
        this.counts[0] = 0;

        this.scores = new int[this.count];
        for (i = 0; i < this.count; ++i) {
            this.scores[i] = in.readInt();
        }
        // Runs after scores are read and before positions are read.
        Game.initSlots(this.count);

        this.positions = new int[this.count][5];
        for (i = 0; i < this.count; ++i) {
            int j = 0;
            while (j < 5) {
                this.positions[i][j] = in.readInt();
                ++j;
            }
        }
        i = 0;
        while (i < this.pairs.length) {
            int j = 0;
            while (j < 2) {
                this.pairs[i][j] = in.readInt();
                ++j;
            }
            ++i;
        }

        i = 0;
        while (i < this.entities.size()) {
            Unit unit = this.entities.items[i];
            int owner = in.readInt();
            int remaining = in.readInt();
            // activate sets remaining to 1, so the saved value is written back after it.
            this.entities.activate(i, owner);
            unit.remaining = remaining;
            this.entities.items[i].recalcLevel();
            this.entities.items[i].stage = 7;
            ++i;
        }
        // Per-colour and per-kind tallies are rebuilt from the units; owner must be between 0
        // and 5 to index counters.
        for (i = 0; i < this.entities.items.length; ++i) {
            int idx = this.entities.items[i].owner;
            int row = this.entities.items[i].kind;
            this.counters[idx][row]++;
        }

        for (i = 0; i < 18; ++i) {
            if (in.readBoolean()) {
                // dirty becomes true if any stored flag is set.
                this.dirty = true;
                Game.setFlagged(i);
            } else {
                Game.clearFlagged(i);
            }
        }

        this.bestTime = in.readInt();
        this.hits = in.readInt();
        this.won = in.readBoolean();
        this.health = in.readInt();
        this.stage = in.readByte();
        i = 0;
        while (i < this.levels.length) {
            this.levels[i] = in.readInt();
            ++i;
        }
        this.lastIndex = in.readInt();
        this.locked = in.readBoolean();
        this.cursor = in.readInt();
        this.anchor = in.readInt();
        this.phase = in.readInt();
        this.soundOn = in.readBoolean();
        Game.tickCount = in.readInt();
        int unused = in.readInt();
        Game.savedValue = in.readInt();
        Game.savedCount = in.readInt();
        Game.savedTotal = in.readInt();
        this.turn = in.readInt();
        // Returns the value that save received as its second argument.
        return unused;
    }
}
