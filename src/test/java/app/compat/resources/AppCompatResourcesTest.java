/*
 * Robolectric tests of AppCompatResources. A stateful colour resource comes back as a
 * ColorStateList whose enabled and disabled colours differ, and a drawable resource comes back as
 * a StateListDrawable. A plain colour asked for as a state list gives a non-stateful list holding
 * only that colour, both at the running SDK level and with SDK_INT forced to 22.
 */
package app.compat.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getsTheStateListAndTheDrawableOfAResource() {
        ColorStateList list = AppCompatResources.getColorStateList(context, android.R.color.primary_text_dark);
        assertTrue(list.isStateful());
        // A negative attribute id in a state set means "not in that state", so the two lookups
        // compare the enabled and the disabled colour.
        assertNotEquals(list.getColorForState(new int[] {android.R.attr.state_enabled}, 0),
                list.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));

        assertTrue(AppCompatResources.getDrawable(context, android.R.drawable.btn_default) instanceof StateListDrawable);
    }

    @Test
    public void aColourAskedForAsAStateListGivesThatColourAlone() {
        assertSingleWhite(AppCompatResources.getColorStateList(context, android.R.color.white));
        // Below API 23 a colour is not inflated but left to the compat lookup.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field of Build.VERSION; ReflectionHelpers overwrites it so the same
        // call takes the path for API levels below 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertSingleWhite(AppCompatResources.getColorStateList(context, android.R.color.white));
        } finally {
            // Restored in finally, so later tests in the same runner see the real SDK level even
            // when the assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * A single-colour list has no states, so its default colour is the only colour it gives.
     */
    private static void assertSingleWhite(ColorStateList list) {
        assertFalse(list.isStateful());
        assertEquals(Color.WHITE, list.getDefaultColor());
    }
}
