package t4;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

// Iterates the ints from first towards last in steps of step.
public final class b_2 extends IntIterator {
    private final int e;
    private final int b;
    private boolean c;
    private int d;

    /**
     * last must be first plus a whole multiple of step, or nextInt never meets last; (1, 7, 3)
     * yields 1, 4, 7.
     */
    public b_2(int first, int last, int step) {
        this.e = step;
        this.b = last;
        boolean nonEmpty;
        if (this.e > 0) {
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
        this.c = nonEmpty;
        // On an empty range d is last, so nextInt throws at once.
        this.d = this.c ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.c;
    }

    @Override
    public int nextInt() {
        int value = this.d;
        if (value == this.b) {
            if (!this.c) {
                throw new NoSuchElementException();
            }

            this.c = false;
        } else {
            this.d += this.e;
        }

        return value;
    }
}
