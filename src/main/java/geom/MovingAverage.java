/*
 * Keeps the last capacity samples in a ring buffer and reports their mean. The mean is computed
 * only once the buffer has filled and is cached until the next change.
 */
package geom;

public final class MovingAverage {
    float[] samples;
    int writeIndex;
    /**
     * Slots written since the last clear, capped at capacity; getAverage uses it to tell whether
     * every slot holds a real sample.
     */
    int count;
    float average;
    boolean dirty;

    public MovingAverage(int capacity) {
        this.count = 0;
        this.average = 0.0F;
        this.dirty = true;
        this.samples = new float[capacity];
    }

    public void add(float value) {
        if (this.count < this.samples.length) {
            ++this.count;
        }

        int index = this.writeIndex++;
        this.samples[index] = value;
        // ring buffer: wrap the write position back to the start
        if (this.writeIndex > this.samples.length - 1) {
            this.writeIndex = 0;
        }

        this.dirty = true;
    }

    public void clear() {
        this.count = this.writeIndex = 0;

        for(int i = 0; i < this.samples.length; ++i) {
            this.samples[i] = 0.0F;
        }

        this.dirty = true;
    }

    public float getAverage() {
        if (this.isFull()) {
            if (this.dirty) {
                float sum = 0.0F;

                for(int i = 0; i < this.samples.length; ++i) {
                    sum += this.samples[i];
                }

                this.average = sum / (float)this.samples.length;
                this.dirty = false;
            }

            return this.average;
        } else {
            // Until capacity samples have been added (say 2 of 4), the average reads as 0 instead
            // of a partial mean.
            return 0.0F;
        }
    }

    public boolean isFull() {
        return this.count >= this.samples.length;
    }
}
