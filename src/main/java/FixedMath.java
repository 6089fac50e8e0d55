/**
 * Fixed-point integer maths with 6 fractional bits, so 64 stands for 1.0. The static initializer
 * builds a 65-entry quarter-wave table. tanFixed mirrors and negates that table across four
 * quadrants of a 256-step turn. The initializer then uses tanFixed to fill a byte table that maps
 * scaled tangent values back to a step index.
 */
public final class FixedMath {

    private static final int[] sinTable = new int[65];
    private static final byte[] rangeTable;

    static {
        sinTable[0] = 0;
        sinTable[1] = 26350943;
        for (int i = 2; i < 65; i++) {
            // Each entry is the previous one times a constant scaled by 2^30, minus the one before
            // it; computing the product in long avoids int overflow.
            sinTable[i] = (int)((sinTable[i - 1] * 2146836866L) >> 30) - sinTable[i - 2];
        }
        for (int i = 0; i < 65; i++) {
            // Addition binds tighter than the shift, so each entry is rounded to nearest while 24
            // bits are dropped.
            sinTable[i] = sinTable[i] + 0x800000 >> 24;
        }

        int shift = 0;
        int first = tanFixed(0);
        int second = tanFixed(1);
        while (shift < 32) {
            second >>= 1;
            first >>= 1;
            if (second > first) {
                shift++;
            } else {
                break;
            }
        }
        int[] range = new int[64];
        for (int i = 0; i < 64; i++) {
            range[i] = tanFixed(i) >> shift;
        }
        rangeTable = new byte[range[63]];
        // Every slot from range[i] up to range[i+1] holds i, so indexing by a scaled tangent gives
        // the step whose range contains it.
        for (byte i = 0; i < 63; i++) {
            int start = range[i];
            int end = range[i + 1];
            while (start < end) {
                rangeTable[start] = i;
                start++;
            }
        }
    }

    private FixedMath() {
    }

    public static int toFixed(int value) {
        return value << 6;
    }

    public static int divFixed(int dividend, int divisor) {
        // Shifting left 12 and then right 6 keeps 6 fractional bits: divFixed(64, 64) gives 262144
        // / 64 = 4096, then 64. A zero divisor throws ArithmeticException.
        return (int)((((long)dividend << 12) / divisor) >> 6);
    }

    private static int tanFixed(int angle) {
        int numerator;
        int denominator;
        if ((angle & 0xFF) < 128) {
            if ((angle & 0xFF) < 64) {
                numerator = sinTable[angle & 0xFF];
            } else {
                numerator = sinTable[128 - (angle & 0xFF)];
            }
        } else {
            if ((angle & 0xFF) < 192) {
                numerator = -sinTable[(angle & 0xFF) - 128];
            } else {
                numerator = -sinTable[256 - (angle & 0xFF)];
            }
        }
        if ((angle & 0xFF) < 128) {
            if ((angle & 0xFF) < 64) {
                denominator = sinTable[64 - (angle & 0xFF)];
            } else {
                denominator = -sinTable[(angle & 0xFF) - 64];
            }
        } else {
            if ((angle & 0xFF) < 192) {
                denominator = -sinTable[192 - (angle & 0xFF)];
            } else {
                denominator = sinTable[(angle & 0xFF) - 192];
            }
        }
        return divFixed(numerator, denominator);
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int roundFixed(int value) {
        // Adding 32, half of 64, rounds to nearest: 96 (1.5) becomes 128 >> 6 = 2.
        return value + 32 >> 6;
    }

    public static int ceilFixed(int value) {
        return value + 63 >> 6;
    }
}
