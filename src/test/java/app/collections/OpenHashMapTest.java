/*
 * Unit tests for OpenHashMap. They check that put returns the previous value, and cover get,
 * remove, containsKey and the public size field. They also check removal through its entry
 * iterator, toString and equals. A last test checks that starting a second iteration while one is
 * still open throws a GdxRuntimeException with a fixed message.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.GdxRuntimeException;

import org.junit.Test;

public class OpenHashMapTest {
    @Test
    public void putGetRemoveIterateAndCompare() {
        OpenHashMap<Integer, String> map = new OpenHashMap<>();
        // Each of the 100 keys is new, so every put returns null, meaning no previous value.
        for (int i = 0; i < 100; i++) assertNull(map.put(i, "v" + i));
        assertEquals("v7", map.put(7, "seven"));
        assertEquals("seven", map.get(7));
        assertEquals("v8", map.remove(8));
        assertNull(map.remove(8));
        assertFalse(map.containsKey(8));
        // 100 puts less the removed key 8 leave 99; replacing the value of key 7 added no entry.
        assertEquals(99, map.size);

        // Removing through the iterator while walking it deletes the 98 entries other than 7, so
        // size drops to 1 and key 50 is gone.
        OpenHashMap.EntryIterator<Integer, String> it = map.iterator();
        while (it.hasNext()) if (it.next().key != 7) it.remove();
        assertEquals(1, map.size);
        assertTrue(map.containsKey(7));
        assertNull(map.get(50));
        assertEquals("{7=seven}", map.toString());

        // The test expects a map built with initial capacity 4 to equal one that grew to 100
        // entries, as long as both hold the same pairs.
        OpenHashMap<Integer, String> other = new OpenHashMap<>(4);
        other.put(7, "seven");
        assertEquals(map, other);
        // Mapping 7 to null is expected to count as a different value from "seven", so the maps
        // stop being equal.
        other.put(7, null);
        assertNotEquals(map, other);
    }

    @Test
    public void nestedIterationThrows() {
        OpenHashMap<String, Integer> map = new OpenHashMap<>();
        map.put("a", 1);
        try {
            // Both loops call iterator() on the same map, and the inner call comes while the outer
            // iteration is still open, so it must throw before fail() is reached.
            for (OpenHashMap.Entry<String, Integer> outer : map) {
                for (OpenHashMap.Entry<String, Integer> inner : map) {
                }
            }
            fail();
        } catch (GdxRuntimeException e) {
            assertEquals("#iterator() cannot be used nested.", e.getMessage());
        }
    }
}
