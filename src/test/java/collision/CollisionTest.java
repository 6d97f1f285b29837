/*
 * Checks a bounding box grown point by point and a ray's stored origin and direction against
 * values worked by hand.
 */
package collision;

import static org.junit.Assert.assertEquals;

import geom.Vector3;
import org.junit.Test;

public class CollisionTest {
    @Test
    public void boxExtendsAndCentres() {
        // The two points give corners (0,0,0) and (2,1,1), so the centre is their midpoint and the
        // dimensions are their difference.
        BoundingBox box = new BoundingBox().invalidate().ext(new Vector3(2, 0, 0)).ext(new Vector3(0, 1, 1));
        assertEquals("[(0.0,0.0,0.0)|(2.0,1.0,1.0)]", box.toString());
        assertEquals(new Vector3(1, 0.5f, 0.5f), box.getCenter(new Vector3()));
        assertEquals(new Vector3(2, 1, 1), box.getDimensions(new Vector3()));
    }

    @Test
    public void rayNormalisesItsDirection() {
        // The direction (3,0,4) has length 5, so its unit form is (0.6,0,0.8), while the origin
        // keeps its given value.
        Ray ray = new Ray(new Vector3(1, 2, 3), new Vector3(3, 0, 4));
        assertEquals(new Vector3(1, 2, 3), ray.origin);
        assertEquals(new Vector3(0.6f, 0, 0.8f), ray.direction);
    }
}
