/**
 * Shares keyData, a table of 24 integers, with implementing classes.
 */
public interface GameTables {

    public static final int[] keyData = new int[]{109, 48, 114, 49, 116, 50, 121, 51, 102, 52, 103, 53, 104, 54, 118, 55, 98, 56, 110, 57, 117, 35, 106, 42};
}
