package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AppCompat's ResourceManagerInternal (not served here): the shared resource manager,
 * with get() as h() and getDrawable(Context, int) as j(), which hands on to the framework.
 */
public final class r1_2 {
    private static r1_2 instance;

    public static synchronized r1_2 h() {
        if (instance == null) {
            instance = new r1_2();
        }
        return instance;
    }

    public synchronized Drawable j(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
