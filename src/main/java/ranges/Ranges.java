/*
 * Static integer helpers that clamp a value to bounds and build Kotlin int progressions and
 * ranges.
 */
package ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class Ranges {
    public static int coerceAtLeast(int value, int minimum) {
        return value < minimum ? minimum : value;
    }
    public static int coerceAtMost(int value, int maximum) {
        return value > maximum ? maximum : value;
    }
    /**
     * Throws when minimum exceeds maximum; coerceIn(5, 0, 3) returns 3.
     */
    public static int coerceIn(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        } else {
            // The lower bound is tested first; when minimum equals maximum, every value maps to
            // it.
            return value < minimum ? minimum : (value > maximum ? maximum : value);
        }
    }
    public static IntProgression downTo(int from, int to) {
        // Step -1 counts down inclusively, so downTo(3, 1) gives 3, 2, 1, and a from below to
        // gives an empty progression.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * Half-open range from..to-1; to at Integer.MIN_VALUE cannot be decremented, so IntRange.EMPTY is
     * returned instead.
     */
    public static IntRange until(int from, int to) {
        // until(2, 5) covers 2 to 4; when from equals to, the last value falls below the first and
        // the range is empty.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }

}
