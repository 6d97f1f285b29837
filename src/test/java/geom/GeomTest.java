/*
 * Checks Vector3 arithmetic and the windowed mean of MovingAverage on small worked values.
 */
package geom;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Matrix4;
import org.junit.Test;

public class GeomTest {
    @Test
    public void vectorMaths() {
        assertEquals(new Vector3(0, 0, 1), new Vector3(Vector3.X).crossVector(Vector3.Y));
        // Translating by (3,0,4) moves (1,2,3) to (4,2,7).
        assertEquals(new Vector3(4, 2, 7), new Vector3(1, 2, 3).transform(new Matrix4().setToTranslation(3, 0, 4)));
        Vector3 v = new Vector3(3, 0, 4);
        assertEquals(5f, v.length(), 0f);
        assertEquals(new Vector3(0.6f, 0, 0.8f), v.normalize());
        // The hash of v matches that of the unit literal, which shows normalize changed v itself.
        assertEquals(new Vector3(0.6f, 0, 0.8f).hashCode(), v.hashCode());
    }

    @Test
    public void averagesTheWindowZeroUntilFull() {
        MovingAverage mean = new MovingAverage(3);
        mean.add(1);
        // With a window of 3, two values still average 0. Then 1,2,6 give 3, and adding 4 drops
        // the 1, giving (2+6+4)/3 = 4.
        mean.add(2);
        assertEquals(0f, mean.getAverage(), 0f);
        mean.add(6);
        assertEquals(3f, mean.getAverage(), 0f);
        mean.add(4);
        assertEquals(4f, mean.getAverage(), 0f);
    }
}
