package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AppCompat's ResourceManagerInternal (not served here): the shared resource manager,
 * of which only getDrawable(Context, int) is called; it hands on to the framework.
 */
public final class ResourceManagerInternal {
    private static ResourceManagerInternal instance;

    public static synchronized ResourceManagerInternal get() {
        if (instance == null) {
            instance = new ResourceManagerInternal();
        }
        return instance;
    }

    public synchronized Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
