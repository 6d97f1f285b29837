/*
 * Checks that DebugStrings.safeToString gives the Kotlin runtime version when Kotlin is on the
 * class path, and null when it is not.
 */
package diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;
import kotlin.KotlinVersion;
import org.junit.Test;

public class DebugStringsTest {
    @Test
    public void givesTheKotlinVersion() {
        assertEquals(KotlinVersion.CURRENT.toString(), DebugStrings.safeToString());
    }

    @Test
    public void givesNullWithoutKotlin() throws Exception {
        URL classes = DebugStrings.class.getProtectionDomain().getCodeSource().getLocation();
        // This loader sees only the location DebugStrings came from, under the platform loader, so
        // its fresh copy of DebugStrings cannot reach Kotlin classes.
        try (URLClassLoader noKotlin = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            assertNull(noKotlin.loadClass("diagnostics.DebugStrings").getMethod("safeToString").invoke(null));
        }
    }
}
