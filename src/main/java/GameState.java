/*
 * Keeps the state of one game in a lazily created singleton: per-player arrays indexed by player
 * number, five-value hands, a pile, a unit pool, counters by owner and kind, and turn bookkeeping.
 * save writes this state field by field to a data stream, together with 18 flags and several
 * static values held in Game. load reads the same sequence back, reallocates the per-player arrays
 * from the stored count, and rebuilds unit state and tallies. reset sets sentinel values and then
 * restores the constructor's defaults on the same object.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameState implements GameTables {

    public boolean openingDone;
    public boolean traded;
    public int health;
    public int lastIndex = -1;
    public boolean conquered;
    public int count;
    public int[] ids;
    public int[] playerTypes;
    public int[] personalities;
    public boolean[] vengeful;
    public boolean[] blocksHuman;
    public int[] attackedBy;
    public int[][] pile;
    public int[][] hands;
    public int[][] counters;
    public ObjectPool entities;
    public int[] missions;
    public int selected;
    public int[] slotIds;
    public boolean[] slotFlags;
    public boolean[] dealt;
    public int[] bonuses;
    public int[] objectives;
    public byte bonusContinent;
    public String notice;
    public int difficulty;
    public int phase;
    public int reserve;
    public int movable;
    public int trades;
    public int bestTime;
    public boolean mustTrade;
    public boolean dirty;
    public int turn;
    /**
     * Created by the first getInstance call; reset reuses this object rather than replacing it.
     */
    private static GameState instance;

    /**
     * Starts with three players, difficulty 2, no selection, phase 0 and six slot ids of -1. The
     * per-player arrays, pile and entities stay null here.
     */
    private GameState() {
        this.selected = -1;
        this.count = 3;
        this.difficulty = 2;
        this.phase = 0;
        this.counters = new int[6][Labels.kinds.length];
        this.dealt = new boolean[Labels.tasks.length];
        this.bonuses = new int[Labels.kinds.length];
        this.turn = 0;
        this.openingDone = false;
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
     * Sentinels are assigned first and the constructor's defaults after them. As a result, phase,
     * selected and lastIndex end as a fresh instance's would, but bestTime, trades, health,
     * movable and reserve end at -1 rather than 0. ids, personalities, vengeful, blocksHuman,
     * attackedBy, pile, hands, missions and entities are left null, while count and difficulty
     * return to 3 and 2.
     */
    public final void reset() {
        this.entities = null;
        this.selected = -1;
        this.ids = null;
        this.personalities = null;
        this.vengeful = null;
        this.blocksHuman = null;
        this.attackedBy = null;
        this.pile = null;
        this.hands = null;
        this.counters = null;
        this.missions = null;
        this.dealt = null;
        this.bestTime = -1;
        this.trades = -1;
        this.conquered = false;
        this.health = -1;
        this.bonusContinent = 0;
        this.bonuses = null;
        this.lastIndex = -1;
        this.objectives = null;
        this.mustTrade = false;
        this.notice = null;
        this.movable = -1;
        this.reserve = -1;
        this.dirty = false;
        this.phase = -1;
        this.traded = false;
        this.openingDone = false;
        this.slotIds = null;
        this.lastIndex = -1;
        this.selected = -1;
        this.count = 3;
        this.difficulty = 2;
        this.phase = 0;
        this.counters = new int[6][Labels.kinds.length];
        this.dealt = new boolean[Labels.tasks.length];
        this.bonuses = new int[Labels.kinds.length];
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
     * Every per-player array must hold at least count entries and each hand at least five, or an
     * index exception stops the write part-way. The unused argument is written between tickCount
     * and savedDifficulty so that load can return it.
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
            d.writeInt(this.personalities[i]);
            d.writeBoolean(this.vengeful[i]);
            d.writeBoolean(this.blocksHuman[i]);
            ++i;
        }
        i = 0;
        while (i < this.count) {
            d.writeInt(this.missions[i]);
            ++i;
        }
        i = 0;
        while (i < this.count) {
            int j = 0;
            while (j < 5) {
                d.writeInt(this.hands[i][j]);
                ++j;
            }
            ++i;
        }
        // No length precedes the pile or unit data, so load must find a pile array and a unit pool
        // of the same sizes as at save time.
        i = 0;
        // Each pile entry is written in full here, but load reads exactly two values per entry, so
        // entries must have length 2 for the stream to stay aligned.
        while (i < this.pile.length) {
            int j = 0;
            while (j < this.pile[i].length) {
                d.writeInt(this.pile[i][j]);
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
        // Exactly 18 flags are stored, matching the loop in load that restores them through
        // setFlagged and clearFlagged.
        while (i < 18) {
            d.writeBoolean(Game.isFlagSet(i));
            ++i;
        }
        d.writeInt(this.bestTime);
        d.writeInt(this.trades);
        d.writeBoolean(this.conquered);
        d.writeInt(this.health);
        d.writeByte(this.bonusContinent);
        i = 0;
        // bonuses is written at its current length with no prefix; load fills an array that must
        // have that same length.
        while (i < this.bonuses.length) {
            d.writeInt(this.bonuses[i]);
            ++i;
        }
        d.writeInt(this.lastIndex);
        d.writeBoolean(this.mustTrade);
        d.writeInt(this.movable);
        d.writeInt(this.reserve);
        d.writeInt(this.phase);
        d.writeBoolean(this.traded);
        d.writeInt(Game.tickCount);
        d.writeInt(unused);
        d.writeInt(Game.savedDifficulty);
        d.writeInt(Game.roundsPlayed);
        d.writeInt(Game.battlesFought);
        d.writeInt(this.turn);
    }

    /**
     * Reads in exactly the order save writes. pile, entities, counters and bonuses must already be
     * allocated, since only their contents are filled here.
     */
    public final int load(DataInputStream in) throws IOException {
        int i = 0;
        // count must be at least 1, since playerTypes[0] is assigned after the loop.
        this.count = in.readInt();

        this.ids = new int[this.count];
        for (i = 0; i < this.count; ++i) {
            this.ids[i] = in.readInt();
        }

        this.playerTypes = new int[this.count];
        this.personalities = new int[this.count];
        this.vengeful = new boolean[this.count];
        this.blocksHuman = new boolean[this.count];
        this.attackedBy = new int[this.count];
        i = 0;
        while (i < this.count) {
            // Every player is a computer (1) except index 0, the human, set to 0 after the loop.
            this.playerTypes[i] = 1;
            this.personalities[i] = in.readInt();
            this.vengeful[i] = in.readBoolean();
            this.blocksHuman[i] = in.readBoolean();
            // attackedBy is not saved, so every player's entry restarts at -1 after a load.
            this.attackedBy[i] = -1;
            ++i;
        }
        this.playerTypes[0] = 0;

        this.missions = new int[this.count];
        for (i = 0; i < this.count; ++i) {
            this.missions[i] = in.readInt();
        }
        // Runs after missions are read and before hands are read.
        Game.initSlots(this.count);

        this.hands = new int[this.count][5];
        for (i = 0; i < this.count; ++i) {
            int j = 0;
            while (j < 5) {
                this.hands[i][j] = in.readInt();
                ++j;
            }
        }
        i = 0;
        while (i < this.pile.length) {
            int j = 0;
            while (j < 2) {
                this.pile[i][j] = in.readInt();
                ++j;
            }
            ++i;
        }

        i = 0;
        while (i < this.entities.size()) {
            Unit unit = this.entities.items[i];
            int owner = in.readInt();
            int remaining = in.readInt();
            // activate forces remaining to 1 and recalculates the level. The saved remaining is
            // therefore applied after it, and recalcLevel runs again with the restored value.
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
            // This only increments, so counters must start at zero, as reset and the constructor
            // leave it; a second load without reset would double every tally.
            this.counters[idx][row]++;
        }

        for (i = 0; i < 18; ++i) {
            // Any set flag marks the state dirty, but dirty is never cleared here, so a load with
            // no flags keeps the earlier value.
            if (in.readBoolean()) {
                this.dirty = true;
                Game.setFlagged(i);
            } else {
                Game.clearFlagged(i);
            }
        }

        this.bestTime = in.readInt();
        this.trades = in.readInt();
        this.conquered = in.readBoolean();
        this.health = in.readInt();
        this.bonusContinent = in.readByte();
        i = 0;
        while (i < this.bonuses.length) {
            this.bonuses[i] = in.readInt();
            ++i;
        }
        this.lastIndex = in.readInt();
        this.mustTrade = in.readBoolean();
        this.movable = in.readInt();
        this.reserve = in.readInt();
        this.phase = in.readInt();
        this.traded = in.readBoolean();
        Game.tickCount = in.readInt();
        int unused = in.readInt();
        Game.savedDifficulty = in.readInt();
        Game.roundsPlayed = in.readInt();
        Game.battlesFought = in.readInt();
        this.turn = in.readInt();
        // The value saved from the unused argument of save is returned to the caller rather than
        // kept in this object.
        return unused;
    }
}
