/*
 * Checks the fixed-point helpers with 64 as one: 3 becomes 192, 64/128 gives 32 (one half), 96
 * (1.5) rounds to 2, and 65 ceils to 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fixed-point numbers with six fraction bits. */
public class FixedMathTest {

    @Test
    public void fixedPointArithmetic() {
        assertEquals(192, FixedMath.toFixed(3));
        assertEquals(32, FixedMath.divFixed(64, 128));
        assertEquals(-96, FixedMath.divFixed(FixedMath.toFixed(-3), FixedMath.toFixed(2)));
        assertEquals(2, FixedMath.roundFixed(96));
        assertEquals(1, FixedMath.roundFixed(95));
        assertEquals(2, FixedMath.ceilFixed(65));
        assertEquals(1, FixedMath.ceilFixed(64));
        assertEquals(7, FixedMath.abs(-7));
    }
}
