package collision;

import geom.Vector3;

import java.io.Serializable;

public class Ray implements Serializable
{
	/** The starting point of the ray **/
	public final Vector3 origin = new Vector3();
	/** The unit length direction of the ray **/
	public final Vector3 direction = new Vector3();

	public Ray()
	{
	}
	
	static Vector3 tmp = new Vector3();

	/** Constructor, sets the starting point and direction of the ray.
	 * @param origin The starting point
	 * @param direction The direction */
	public Ray (Vector3 origin, Vector3 direction) {
		this.origin.setVector(origin);
		// Only this constructor normalizes, and a zero direction stays zero. Writing the public
		// direction field directly skips normalization.
		this.direction.setVector(direction).normalize();
	}

	public boolean equals (Object obj) {
		if (obj == this) return true;
		if (obj == null || obj.getClass() != this.getClass()) return false;
		Ray r = (Ray)obj;
		return direction.equals(r.direction) && origin.equals(r.origin);
	}
	
	/**
	 * Combines direction and then origin, the same fields equals compares.
	 */
	public int hashCode() {
		final int prime1 = 73;
		final int prime2 = 73;
		int result = 1;
		result = prime1 * result + direction.hashCode();
		result = prime2 * result + origin.hashCode();
		return result;
	}
	
	public String toString() {
		return "ray [" + origin + ":" + direction + "]";
	}
}
