package app.collections;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Collections;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Open-addressing hash map with linear probing; keys must not be null, values may be. The table
 * length is a power of two and always keeps at least one empty slot, which the probe loops need in
 * order to stop.
 */
public class OpenHashMap<K, V> implements Iterable<OpenHashMap.Entry<K, V>> {
	/**
	 * Sentinel passed as a default to getOrDefault so equals can tell a missing key from a key
	 * mapped to null.
	 */
	static final Object NULL_KEY = new Object();
	public int size;
	K[] keyTable;
	V[] valueTable;
	float loadFactor;
	int threshold;
	protected int shift;
	protected int mask;
	EntryIterator entries1, entries2;
	ValueIterator values1, values2;
	KeyIterator keys1, keys2;

	public OpenHashMap () {
		this(51, 0.8f);
	}

	public OpenHashMap (int initialCapacity) {
		this(initialCapacity, 0.8f);
	}

	public OpenHashMap (int initialCapacity, float loadFactor) {
		// A load factor below 1 keeps the threshold under the capacity, so an empty slot always
		// remains.
		if (loadFactor <= 0 || loadFactor >= 1) throw new IllegalArgumentException("loadFactor must be > 0 and < 1: " + loadFactor);
		this.loadFactor = loadFactor;

		initialCapacity = Capacities.tableSize(initialCapacity, loadFactor);
		// For a 64-slot table and 0.8, threshold = (int)51.2 = 51.
		threshold = (int)(initialCapacity * loadFactor);
		mask = initialCapacity - 1;
		// For mask 63, numberOfLeadingZeros(63L) is 58, so hash keeps the top 6 bits of the 64-bit
		// product, giving 0..63.
		shift = Long.numberOfLeadingZeros(mask);

		keyTable = (K[])new Object[initialCapacity];
		valueTable = (V[])new Object[initialCapacity];
	}

	/**
	 * Only used when rebuilding the table: the keys are already distinct, so it skips the equals
	 * check and the size update.
	 */
	private void insertNoResize(K key, V value) {
		K[] keyTable = this.keyTable;
		int i = hash(key);

		while (true) {
			K other = keyTable[i];
			if (other == null) {
				keyTable[i] = key;
				valueTable[i] = value;
				return;
			}
			i++;
			i = i & mask;
		}
	}

	/**
	 * Returns true if the key is contained in the map.
	 */
	public boolean containsKey (K key) {
		return findIndex(key) >= 0;
	}

	/**
	 * Returns an iterator for the entries in the map. Remove is supported. Unless IteratorSettings.allocateIterators is set, two
	 * iterator instances are reused alternately. Use the {@link OpenHashMap.EntryIterator} constructor for nested iteration.
	 */
	public EntryIterator<K, V> entries () {
		if(Collections.allocateIterators) return new EntryIterator<K, V>(this);
		if (entries1 == null) {
			entries1 = new EntryIterator<K, V>(this);
			entries2 = new EntryIterator<K, V>(this);
		}
		// Each call hands out the other instance and invalidates the one returned before. A nested
		// call therefore makes the outer iterator throw on hasNext or next.
		if (entries1.valid) {
			entries2.reset();
			entries2.valid = true;
			entries1.valid = false;
			return entries2;
		}
		
		entries1.reset();
		entries1.valid = true;
		entries2.valid = false;
		return entries1;
	}

	@SuppressWarnings("unchecked")
	public <T extends K>V get (T key) {
		int index = findIndex((K)key);
		return index < 0 ? null : valueTable[index];
	}

	/** Removes all keys and values. Does not resize the backing arrays. */
	public void clear () {
		// Skips filling both arrays when there is nothing to clear.
		if (size == 0) return;
		size = 0;
		Arrays.fill(keyTable, null);
		Arrays.fill(valueTable, null);

	}

	/**
	 * Returns the value for the key, or defaultValue if the key is not in the map.
	 */
	public V getOrDefault (K key, V defaultValue) {
		int index = findIndex(key);
		return index >= 0 ? valueTable[index] : defaultValue;
	}

	@Override
	public EntryIterator<K, V> iterator () {
		return entries();
	}

	/** Returns true if the specified object is an OpenHashMap with the same key/value pairs. */
	@Override
	public boolean equals (Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof OpenHashMap)) return false;
		OpenHashMap<K, V> other = (OpenHashMap)obj;
		if (other.size != size) return false;
		K[] keyTable = this.keyTable;
		V[] valueTable = this.valueTable;
		for (int i = 0, n = keyTable.length; i < n; i++) {
			K key = keyTable[i];
			if (key != null) {
				V value = valueTable[i];
				if (value == null) {
					// Only a present key mapped to null returns null here; a missing key returns
					// NULL_KEY.
					if (other.getOrDefault(key, (V)NULL_KEY) != null) return false;
				} else {
					if (!value.equals(other.get(key))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns an iterator for the keys in the map. Remove is supported. Unless IteratorSettings.allocateIterators is set, two
	 * iterator instances are reused alternately.
	 * Use the {@link OpenHashMap.KeyIterator#KeyIterator(OpenHashMap)} constructor for nested iteration.
	 */
	public KeyIterator<K> keys () {
		if (Collections.allocateIterators) return new KeyIterator<K>(this);
		if (keys1 == null) {
			keys1 = new KeyIterator<K>(this);
			keys2 = new KeyIterator<K>(this);
		}
		if (keys1.valid) {
			keys2.reset();
			keys2.valid = true;
			keys1.valid = false;
			return keys2;
		}
		keys1.reset();
		keys1.valid = true;
		keys2.valid = false;
		return keys1;
	}

	/** Returns the index of the key if already present, else -(index + 1) for the next empty index. */
	int findIndex (K key) {
		// Null marks an empty slot, so a null key can never be stored.
		if(key == null) throw new IllegalArgumentException("key cannot be null.");


		K[] keyTable = this.keyTable;
		for (int h = hash(key);;) {
			K other = keyTable[h];
			// Negative so that slot 0 encodes as -1 and stays distinct from a key found at index
			// 0.
			if (other == null) return -(h + 1); // Empty space is available.
			if (other.equals(key)) return h; // Same key was found.
			h++;
			h = h & mask; // + 1 mod table.length
		}
	}


	/**
	 * The long multiply spreads every bit of hashCode into the high bits. The result is always
	 * within 0..mask.
	 */
	protected int hash (K key) {
		return (int)(key.hashCode() * -7046029254386353131L >>> shift); // multiplicative hashing, the high bits select the slot
	}

	@Override
	public int hashCode () {
		// Summation ignores slot order, so equal maps built in different orders give the same
		// hash.
		int h = size;
		K[] keyTable = this.keyTable;
		V[] valueTable = this.valueTable;
		for (int i = 0, n = keyTable.length; i < n; i++) {
			K key = keyTable[i];
			if (key != null) {
				h += key.hashCode();
				V value = valueTable[i];
				if (value != null) h += value.hashCode();
			}
		}
		return h;
	}

	/**
	 * Puts the specified key-value pair into the map, overwriting a existing value for the same key.
	 * @return Value that was overwritten, null if the value was added as a new key or if the overwrittend value was null.
	 */
	public V put (K key, V value) {
		int index = findIndex(key);
		if (index >= 0) {
			V oldValue = valueTable[index];
			valueTable[index] = value;
			return oldValue;
		}
		// Decodes the -(index + 1) result from findIndex back into the empty slot.
		index = -index - 1;
		keyTable[index] = key;
		valueTable[index] = value;
		// Grows after the insert, once size reaches the threshold. Doubling keeps the length a
		// power of two.
		if (++size >= threshold) resize(keyTable.length << 1);
		return null;
	}


	/**
	 * Removes the key-value pair for the specified key.
	 * @return Value that was removed, null if the key-value pair was not found.
	 */
	public V remove (K key) {
		int i = findIndex(key);
		if (i < 0) return null;
		K[] keyTable = this.keyTable;
		V oldValue = valueTable[i];
		int mask = this.mask;
		// Backward-shift deletion: entries later in the same run are pulled into the hole, so no
		// lookup meets an empty slot before its key.
		int next = i + 1 ;
		while (true) {
			next = next & mask;
			K key2 = keyTable[next];
			if (key2 == null) break;
			int placement = hash(key2);
			// Compares probe distances from the home slot, modulo the table length. An entry moves
			// only if the hole lies between its home and its current slot.
			if (((next - placement) & mask) > ((i - placement) & mask)) {
				keyTable[i] = key2;
				valueTable[i] = valueTable[next];
				i = next;
			}
			next++;
		}
		keyTable[i] = null;
		valueTable[i] = null;
		size--;
		return oldValue;
	}

	final void resize (int newSize) {
		int oldCapacity = keyTable.length;

		// Fields are updated before reinsertion because hash() reads the new shift and mask.
		threshold = (int)(newSize * loadFactor);
		mask = newSize - 1;
		shift = Long.numberOfLeadingZeros(mask);

		K[] oldKeyTable = keyTable;
		V[] oldValueTable = valueTable;

		keyTable = (K[])new Object[newSize];
		valueTable = (V[])new Object[newSize];

		if (size > 0) {
			for (int i = 0; i < oldCapacity; i++) {
				K key = oldKeyTable[i];
				if (key != null) insertNoResize(key, oldValueTable[i]);
			}
		}
	}

	/**
	 * Returns a string description consisting of the key-value pairs mapped by a separator String. The keys and values are
	 * converted to strings using {@link String#valueOf(Object)}.
	 */
	protected String buildString (String separator, boolean braces) {
		if (size == 0) return braces ? "{}" : "";
		StringBuilder buffer = new StringBuilder(32);
		if (braces) buffer.append('{');
		K[] keyTable = this.keyTable;
		V[] valueTable = this.valueTable;
		int i = keyTable.length;
		// The first entry is written without a separator. The scan runs from the highest slot
		// down, and size > 0 guarantees one is found.
		while (i-- > 0) {
			K key = keyTable[i];
			if (key == null) continue;
			// Writing "(this)" avoids endless recursion when the map contains itself.
			buffer.append(key == this ? "(this)" : key);
			buffer.append('=');
			V value = valueTable[i];
			buffer.append(value == this ? "(this)" : value);
			break;
		}
		while (i-- > 0) {
			K key = keyTable[i];
			if (key == null) continue;
			buffer.append(separator);
			buffer.append(key == this ? "(this)" : key);
			buffer.append('=');
			V value = valueTable[i];
			buffer.append(value == this ? "(this)" : value);
		}
		if (braces) buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Returns an iterator for the values in the map. Remove is supported. Unless IteratorSettings.allocateIterators is set, two
	 * iterator instances are reused alternately. Use the {@link OpenHashMap.ValueIterator} constructor for nested iteration.
	 */
	public ValueIterator<V> values () {
		if(Collections.allocateIterators) return new ValueIterator<V>(this);
		if (values1 == null) {
			values1 = new ValueIterator<V>(this);
			values2 = new ValueIterator<V>(this);
		}
		if (values1.valid) {
			values2.reset();
			values2.valid = true;
			values1.valid = false;
			return values2;
		}
		values1.reset();
		values1.valid = true;
		values2.valid = false;
		return values1;
	}

	/**
	 * Returns a string description of the key-value pairs. The keys and values are converted to strings using
	 * {@link String#valueOf(Object)}.
	 */
	@Override
	public String toString () {
		return buildString(", ", true);
	}

	public static class Entry<K, V> {
		public K key;
		public V value;

		@Override
		public String toString () {
			return key + "=" + value;
		}
	}

	/**
	 * index points at the next occupied slot, or past the end when hasMore is false. currentIndex
	 * is the slot last returned by next, or -1.
	 */
	private static abstract class MapIterator<K, V, I> implements Iterable<I>, Iterator<I> {
		final OpenHashMap<K, V> map;
		public boolean hasMore;
		int currentIndex;
		int index;
		boolean valid = true;

		public MapIterator (OpenHashMap<K, V> map) {
			this.map = map;
			reset();
		}

		void advance () {
			K[] keyTable = map.keyTable;
			// Scans forward from the slot after index and stops at the first occupied slot.
			for (int n = keyTable.length; ++index < n;) {
				if (keyTable[index] != null) {
					hasMore = true;
					return;
				}
			}
			hasMore = false;
		}

		public void reset () {
			currentIndex = -1;
			index = -1;
			advance();
		}

		@Override
		public void remove () {
			// Uses the same backward-shift removal as remove.
			int removeIndex = currentIndex;
			if (removeIndex < 0) throw new IllegalStateException("next must be called before remove.");
			K[] keyTable = map.keyTable;
			V[] valueTable = map.valueTable;
			OpenHashMap<K, V> map = this.map;
			int mask = map.mask;
			int next = removeIndex + 1;
			while (true) {
				next = next & mask;
				K key = keyTable[next];
				if (key == null) break;
				int placement = map.hash(key);
				if (((next - placement) & mask) > ((removeIndex - placement) & mask)) {
					keyTable[removeIndex] = key;
					valueTable[removeIndex] = valueTable[next];
					removeIndex = next;
				}
				next++;
			}
			keyTable[removeIndex] = null;
			valueTable[removeIndex] = null;
			map.size--;
			// An entry was moved back into the removed slot, so it must be visited again.
			if (removeIndex != currentIndex) index--;
			// Clearing currentIndex makes a second remove without a next throw.
			currentIndex = -1;
		}
	}

	public static class EntryIterator<K, V> extends MapIterator<K, V, Entry<K, V>> {
		Entry<K, V> entry = new Entry<K, V>();

		public EntryIterator (OpenHashMap<K, V> map) {
			super(map);
		}

		/**
		 * Note the same entry instance is returned each time this method is called.
		 */
		public Entry<K, V> next () {
			if (!hasMore) throw new NoSuchElementException();
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			K[] keyTable = map.keyTable;
			entry.key = keyTable[index];
			entry.value = map.valueTable[index];
			currentIndex = index;
			advance();
			return entry;
		}

		public boolean hasNext () {
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			return hasMore;
		}

		public EntryIterator<K, V> iterator () {
			return this;
		}
	}

	public static class KeyIterator<K> extends MapIterator<K, Object, K> {
		public KeyIterator (OpenHashMap<K, ?> map) {
			super((OpenHashMap<K, Object>)map);
		}

		public boolean hasNext () {
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			return hasMore;
		}

		public K next () {
			if (!hasMore) throw new NoSuchElementException();
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			K key = map.keyTable[index];
			currentIndex = index;
			advance();
			return key;
		}

		public KeyIterator<K> iterator () {
			return this;
		}

		/** Returns a new array containing the remaining keys. */
		public Array<K> toArray () {
			return fillArray(new Array<K>(true, map.size));
		}

		/** Adds the remaining keys to the array. */
		public Array<K> fillArray (Array<K> array) {
			while(hasMore) {
				array.add(next());
			}
			return array;
		}
	}

	public static class ValueIterator<V> extends MapIterator<Object, V, V> {
		public ValueIterator (OpenHashMap<?, V> map) {
			super((OpenHashMap<Object, V>)map);
		}

		public boolean hasNext () {
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			return hasMore;
		}

		@SuppressWarnings("unchecked")
		public V next () {
			if (!hasMore) throw new NoSuchElementException();
			if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
			V value = map.valueTable[index];
			currentIndex = index;
			advance();
			return value;
		}

		public ValueIterator<V> iterator () {
			return this;
		}
	}
}
