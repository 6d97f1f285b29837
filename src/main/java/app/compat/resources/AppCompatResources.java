package app.compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

/**
 * Helper for accessing features in {@link android.content.res.Resources}.
 */
@SuppressLint("RestrictedAPI")
public final class AppCompatResources {
    /**
     * Guards colorStateListCache, since WeakHashMap does no locking of its own.
     */
    private static final Object cacheLock = new Object();
    /**
     * One reusable TypedValue per thread, so isColorResource avoids allocating on every call.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<TypedValue>();
    /**
     * Keyed weakly by Context, so a context's entries go once the context is collected.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorStateListCache = new WeakHashMap<Context, SparseArray<ColorStateListEntry>>(0);

    /**
     * Internal object used for caching
     */
    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    /**
     * Adds the given {@code ColorStateList} with the key of the {@code resId} to the cache.
     *
     * @param context The context the cache to which the color state list is associated
     * @param resId The resource ID of the color state list to add
     * @param value The color state list to add
     */
    private static void addToCache(Context context, int resId, ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<ColorStateListEntry>();
                colorStateListCache.put(context, entries);
            }
            // Records the configuration at insert time; a later lookup under a different
            // configuration drops the entry.
            entries.append(resId, new ColorStateListEntry(value, context.getResources().getConfiguration()));
        }
    }

    /**
     * @param context The context the cache is associated
     * @param resId The resource ID of color state list to get
     * @return Cached {@code ColorStateList} if contained. Otherwise {@code null} is returned
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorStateListEntry entry = entries.get(resId);
                if (entry != null) {
                    // If the current config is equal to the cached config, use it
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // Otherwise we remove it from the cache
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * API 23-compatible method of getting color state lists.
     *
     * <p>On API 23 and above, this method will call the
     * framework implementation.
     *
     * <p>Below API 23, this method will first attempt to resolve and
     * return the color state list from the internal cache, then attempt to
     * inflate it from its XML resource, and will finally fall back to the
     * compat color state list lookup.
     *
     * @param context the {@link Context} against which the color state list is
     *                being obtained
     * @param resId the resource identifier for the color state list to obtain
     * @return the color state list, or {@code null} if none could be obtained
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // Before M, this wasn't supported, so check the cache
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above the local cache is never used.
            return context.getColorStateList(resId);
        }

        // A hit counts only while the stored configuration equals the current one.
        final ColorStateList tintList = getCachedColorStateList(context, resId);
        if (tintList != null) {
            return tintList;
        }

        final ColorStateList themeTintList = inflateColorStateList(context, resId);
        if (themeTintList != null) {
            // Only successfully inflated lists are cached; the fallback result is not.
            addToCache(context, resId, themeTintList);
            return themeTintList;
        }

        // Reached when the resource is a plain color or inflation returned null.
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Retrieves the drawable with the given ID through the shared resource manager.
     *
     * @param context The context used to retrieve the drawable
     * @param resId The ID of the drawable to retrieve
     * @return The drawable, inflated using {@code context}
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Plain color values have no XML to parse, so they go to the fallback path.
        if (isColorResource(context, resId)) {
            // The resource is a color, so do not attempt to inflate a ColorStateList
            return null;
        }
        final Resources r = context.getResources();
        // Outside the try, so a missing resource throws to the caller instead of falling back.
        XmlResourceParser rp = r.getXml(resId);
        // Any parse failure is logged and returns null, so the caller falls back rather than
        // throwing.
        try {
            return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, rp, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            rp.close();
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // Resolving references means a reference to a color also counts as a color.
        r.getValue(resId, value, true);
        // The range from TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT covers every inline color
        // format.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
