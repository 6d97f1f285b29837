/*
 * Checks that CachedException.getInstance() returns a new object on each call in this test
 * environment, and that the instance has an empty stack trace.
 */
package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class CachedExceptionTest {
    @Test
    public void givesAFreshStacklessInstanceUnderTheTestRunner() {
        CachedException first = CachedException.getInstance();
        assertNotSame(first, CachedException.getInstance());
        assertEquals(0, first.getStackTrace().length);
    }
}
