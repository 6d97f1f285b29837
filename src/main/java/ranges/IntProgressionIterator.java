/*
 * Yields an arithmetic run of ints as a Kotlin IntIterator, tracking the next value and whether
 * one remains.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

// Iterates the ints from first towards last in steps of step.
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean nonEmpty;
        // A zero or negative step counts as descending, so the range is non-empty when first >=
        // last.
        if (this.step > 0) {
            if (first <= last) {
                nonEmpty = true;
            } else {
                nonEmpty = false;
            }
        } else if (first >= last) {
            nonEmpty = true;
        } else {
            nonEmpty = false;
        }
        this.hasNext = nonEmpty;
        // On an empty range next is last, so nextInt throws at once.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // The run ends only when a value equals last exactly, so last must be first plus a whole
        // multiple of step. For example, first 1, last 7 and step 3 yield 1, 4, 7.
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }

            this.hasNext = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
