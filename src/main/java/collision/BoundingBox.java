package collision;

import geom.Vector3;

import java.io.Serializable;

/**
 * center and dimensions are cached and only set, reset and invalidate recompute them. Writing the
 * public min or max fields directly leaves them stale.
 */
public class BoundingBox implements Serializable {
    /** the minimum and maximum vector **/
    public final Vector3 min = new Vector3();
    public final Vector3 max = new Vector3();
    /** the center of the bounding box **/
    private final Vector3 center = new Vector3();
    /** the dimensions of the bounding box on all three axes **/
    private final Vector3 dimensions = new Vector3();
    private static final Vector3 tmpVector = new Vector3();

    /**
     * Constructs a new bounding box with zero minimum and maximum
     * vectors.
     */
    public BoundingBox () {
        reset();
    }

    /**
     * If either argument is NaN the comparison is false and a is returned.
     */
    final static float min (float a, float b) {
        return a > b ? b : a;
    }

    public BoundingBox reset () {
        return set(min.set(0,0,0), max.set(0,0,0));
    }

    /**
     * Extends this bounding box by the given point.
     * @param point the point to include
     * @return this bounding box for chaining.
     */
    public BoundingBox ext (Vector3 point) {
        // Both corners are updated in place and then passed back through set, which refreshes
        // center and dimensions. After invalidate(), the first point becomes both corners.
        return set(min.set(min(min.x, point.x), min(min.y, point.y), min(min.z, point.z)),
             max.set(Math.max(max.x, point.x), Math.max(max.y, point.y), Math.max(max.z, point.z)));
    }

    /**
     * Returns the center of the bounding box.
     * @param out the vector to set the result to.
     * @return the out vector for chaining.
     */
    public Vector3 getCenter (Vector3 out) {
        return out.setVector(center);
    }

    /**
     * Returns the dimensions of the bounding box.
     * @param out the vector to set the result to.
     * @return the out vector for chaining.
     */
    public Vector3 getDimensions (Vector3 out) {
        return out.setVector(dimensions);
    }

    /** Sets the bounding box minimum and maximum vector to positive and
     * negative infinity. **/
    public BoundingBox invalidate () {
        // Infinities make the first ext() call replace both corners with the point.
        min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        center.set(0, 0, 0);
        dimensions.set(0, 0, 0);
        return this;
    }

    /**
     * Sets this bounding box from the given minimum and maximum vector.
     * @param minimum The minimum vector
     * @param maximum The maximum vector
     * @return This bounding box for chaining
     */
    public BoundingBox set (Vector3 minimum, Vector3 maximum) {
        // Each axis is ordered so min ≤ max whatever the argument order. Example: (2,0,0) and
        // (0,1,1) give min (0,0,0), max (2,1,1), center (1,0.5,0.5), dimensions (2,1,1).
        min.set(minimum.x < maximum.x ? minimum.x : maximum.x, minimum.y < maximum.y ? minimum.y : maximum.y, minimum.z < maximum.z ? minimum.z : maximum.z);
        max.set(minimum.x > maximum.x ? minimum.x : maximum.x, minimum.y > maximum.y ? minimum.y : maximum.y, minimum.z > maximum.z ? minimum.z : maximum.z);
        // This must follow the two set calls above, since center and dimensions are derived from
        // the reordered corners.
        this.center.setVector(min).plus(max).scale(0.5f);
        this.dimensions.setVector(max).subVector(min);
        return this;
    }

    public String toString() {
        return "[" + min + "|" + max+ "]";
    }

}
