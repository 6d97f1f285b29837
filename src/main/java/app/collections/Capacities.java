package app.collections;

import com.badlogic.gdx.math.MathUtils;

/**
 * The table length for a capacity and load factor: the next power of two that holds capacity /
 * loadFactor entries, at least 2.
 */
class Capacities {
	static int tableSize (int capacity, float loadFactor) {
		if (capacity < 0) throw new IllegalArgumentException("capacity must be >= 0: " + capacity);
		int tableSize = MathUtils.nextPowerOfTwo(Math.max(2, (int)Math.ceil(capacity / loadFactor)));
		if (tableSize > 1 << 30) throw new IllegalArgumentException("The required capacity is too large: " + capacity);
		return tableSize;
	}
}
