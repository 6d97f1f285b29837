package t4;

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
        b_2 it = new b_2(1, 7, 3);
        List<Integer> seen = new ArrayList<>();
        while (it.hasNext()) seen.add(it.nextInt());
        assertEquals(Arrays.asList(1, 4, 7), seen);
    }

    @Test
    public void clampsAndBuildsRanges() {
        assertEquals(3, f_2.a(1, 3));
        assertEquals(3, f_2.b(5, 3));
        assertEquals(3, f_2.c(5, 0, 3));
        IntProgression down = f_2.d(5, 1);
        assertEquals(Arrays.asList(5, 1, -1), Arrays.asList(down.getFirst(), down.getLast(), down.getStep()));
        assertEquals(new IntRange(0, 2), f_2.e(0, 3));
    }

    @Test
    public void emptyRangeAndEmptyIterator() {
        assertTrue(f_2.e(0, Integer.MIN_VALUE).isEmpty());
        b_2 it = new b_2(5, 1, 1);
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::nextInt);
    }
}
