/*
 * Mutable 3D vector whose operations write the result back into the receiver and return it, so
 * calls can be chained. transform and project read a 4x4 matrix from Matrix4.val in column-major
 * order, with the translation at indexes 12 to 14.
 */
package geom;

import com.badlogic.gdx.math.Matrix4;

import java.io.Serializable;

import com.badlogic.gdx.utils.NumberUtils;

public class Vector3 implements Serializable {
    private static final Matrix4 tmpMatrix = new Matrix4();
    /**
     * These constants are mutable like any Vector3. Calling set, scale, normalize or similar on
     * them changes them for every user.
     */
    public static final Vector3 X = new Vector3(1.0F, 0.0F, 0.0F);
    public static final Vector3 Y = new Vector3(0.0F, 1.0F, 0.0F);
    public static final Vector3 Z = new Vector3(0.0F, 0.0F, 1.0F);
    public static final Vector3 ZERO = new Vector3(0.0F, 0.0F, 0.0F);
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.set(x, y, z);
    }

    public Vector3(Vector3 other) {
        this.setVector(other);
    }

    public Vector3 add(float x, float y, float z) {
        return this.set(this.x + x, this.y + y, this.z + z);
    }

    public Vector3 plus(Vector3 other) {
        return this.add(other.x, other.y, other.z);
    }

    /**
     * Replaces this vector with the cross product this × (x, y, z). For example, (1,0,0) crossed
     * with (0,1,0) gives (0,0,1).
     */
    public Vector3 cross(float x, float y, float z) {
        return this.set(this.y * z - this.z * y, this.z * x - this.x * z, this.x * y - this.y * x);
    }

    public Vector3 crossVector(Vector3 other) {
        return this.set(this.y * other.z - this.z * other.y, this.z * other.x - this.x * other.z, this.x * other.y - this.y * other.x);
    }

    /**
     * Unlike most methods here, this returns a scalar and leaves this vector unchanged.
     */
    public float dot(Vector3 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }

    /**
     * Components are compared through NumberUtils.floatToIntBits rather than ==. hashCode uses the same
     * conversion, so vectors that are equal also hash alike.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Vector3 other = (Vector3)obj;
            if (NumberUtils.floatToIntBits(this.x) != NumberUtils.floatToIntBits(other.x)) {
                return false;
            } else if (NumberUtils.floatToIntBits(this.y) != NumberUtils.floatToIntBits(other.y)) {
                return false;
            } else {
                return NumberUtils.floatToIntBits(this.z) == NumberUtils.floatToIntBits(other.z);
            }
        }
    }

    public float length() {
        return (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z));
    }

    /**
     * Avoids the square root; normalize uses it to test for zero and unit length.
     */
    public float lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    /**
     * Treats the vector as a point with w = 1, so values 12 to 14 add the translation. The fourth
     * row of the matrix is ignored.
     */
    public Vector3 transform(Matrix4 matrix) {
        float[] values = matrix.val;
        return this.set(this.x * values[0] + this.y * values[4] + this.z * values[8] + values[12], this.x * values[1] + this.y * values[5] + this.z * values[9] + values[13], this.x * values[2] + this.y * values[6] + this.z * values[10] + values[14]);
    }

    /**
     * Folds the three component bit patterns together with the multiplier 31.
     */
    public int hashCode() {
        return ((NumberUtils.floatToIntBits(this.x) + 31) * 31 + NumberUtils.floatToIntBits(this.y)) * 31 + NumberUtils.floatToIntBits(this.z);
    }

    /**
     * A zero vector is returned unchanged, avoiding a division by zero. When the squared length is
     * exactly 1, the square root and scaling are skipped.
     */
    public Vector3 normalize() {
        float lengthSquared = this.lengthSquared();
        return lengthSquared != 0.0F && lengthSquared != 1.0F ? this.scale(1.0F / (float)Math.sqrt((double)lengthSquared)) : this;
    }

    /**
     * Like transform, but also computes w from the fourth row (values 3, 7, 11 and 15) and divides
     * every component by it. A w of 0 gives infinite or NaN components.
     */
    public Vector3 project(Matrix4 matrix) {
        float[] values = matrix.val;
        float inverseW = 1.0F / (this.x * values[3] + this.y * values[7] + this.z * values[11] + values[15]);
        return this.set((this.x * values[0] + this.y * values[4] + this.z * values[8] + values[12]) * inverseW, (this.x * values[1] + this.y * values[5] + this.z * values[9] + values[13]) * inverseW, (this.x * values[2] + this.y * values[6] + this.z * values[10] + values[14]) * inverseW);
    }

    public Vector3 scale(float factor) {
        return this.set(this.x * factor, this.y * factor, this.z * factor);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 setVector(Vector3 other) {
        return this.set(other.x, other.y, other.z);
    }

    public Vector3 sub(float x, float y, float z) {
        return this.set(this.x - x, this.y - y, this.z - z);
    }

    public Vector3 subVector(Vector3 other) {
        return this.sub(other.x, other.y, other.z);
    }

    public String toString() {
        return "(" + this.x + "," + this.y + "," + this.z + ")";
    }
}
