public final class Flags {

    /** True when the player holds every territory of continent c. */
    public static final boolean isSet(int player, int c) {
        return GameState.getInstance().counters[player][c] == Labels.slotCaps[c];
    }

    /** Integer percentage of continent c that the player holds. */
    public static final int scoreOf(int player, int c) {
        // Integer division rounds down, so holding 2 of 3 gives 66.
        return GameState.getInstance().counters[player][c] * 100 / Labels.slotCaps[c];
    }
}
