public final class Catalog {

    /** True for a territory index; the HUD passes -1 for no selection. */
    public static final boolean isValid(int i) {
        // -1 and any index past the last territory name give false.
        return i >= 0 && i < Labels.nameIds.length;
    }
}
