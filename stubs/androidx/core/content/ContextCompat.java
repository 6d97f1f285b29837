package androidx.core.content;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for AndroidX core's ContextCompat (not served here), with only getColorStateList,
 * which hands on to the framework.
 */
public final class ContextCompat {
    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}
