package androidx.core.content;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for AndroidX core's ContextCompat (not served here), with only getColorStateList as
 * d(), which hands on to the framework.
 */
public final class a_2 {
    public static ColorStateList d(Context context, int id) {
        return context.getColorStateList(id);
    }
}
