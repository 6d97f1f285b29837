/*
 * Checks the ranges helpers on small cases: stepping through a progression, clamping, building
 * descending and half-open ranges, and the empty cases.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class RangesTest {
    @Test
    public void iteratesFirstToLastByStep() {
        // From 1 to 7 by 3, the iterator yields 1, 4 and 7, including the last value.
        IntProgressionIterator it = new IntProgressionIterator(1, 7, 3);
        List<Integer> seen = new ArrayList<>();
        while (it.hasNext()) seen.add(it.nextInt());
        assertEquals(Arrays.asList(1, 4, 7), seen);
    }

    @Test
    public void clampsAndBuildsRanges() {
        assertEquals(3, Ranges.coerceAtLeast(1, 3));
        assertEquals(3, Ranges.coerceAtMost(5, 3));
        // coerceIn takes the value and then the bounds: 5 clamped to [0,3] gives 3.
        assertEquals(3, Ranges.coerceIn(5, 0, 3));
        IntProgression down = Ranges.downTo(5, 1);
        assertEquals(Arrays.asList(5, 1, -1), Arrays.asList(down.getFirst(), down.getLast(), down.getStep()));
        // until leaves out its end, so 0 until 3 is 0..2.
        assertEquals(new IntRange(0, 2), Ranges.until(0, 3));
    }

    @Test
    public void emptyRangeAndEmptyIterator() {
        // No int lies below Integer.MIN_VALUE, so the range is empty. First 5 above last 1 with
        // step 1 gives an iterator with no elements, and its nextInt throws.
        assertTrue(Ranges.until(0, Integer.MIN_VALUE).isEmpty());
        IntProgressionIterator it = new IntProgressionIterator(5, 1, 1);
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::nextInt);
    }
}
