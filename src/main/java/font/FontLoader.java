/*
 * Loads downloadable fonts through FontsContract and keeps the built typefaces in a shared cache
 * keyed by request identifier and style. fetchFont does the blocking work: it checks the cache,
 * fetches the family, turns its status into a code with validateResult, then builds and caches the
 * typeface. getFontAsync runs fetchFont on an executor and merges concurrent requests for one key.
 * The first caller registers a callback list in pendingReplies under lock, and later callers
 * append to that list. When the fetch finishes, the whole list is removed and every callback gets
 * the same result. getFont runs the same fetch synchronously, either inline or by waiting on the
 * executor.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import java.util.function.Consumer;

import typeface.TypefaceBuilder;

class FontLoader {

    /**
     * Shared by all entry points and keyed by createKey; it holds at most 16 typefaces and drops
     * the least recently used entry.
     */
    static final android.util.LruCache<String, Typeface> typefaceCache = new android.util.LruCache<>(16);
    /**
     * Used by getFont, and by getFontAsync only when its executor argument is null.
     */
    private static final ExecutorService executor = ExecutorHelper.createExecutor("fonts-androidx", 10, 10000);

    /**
     * Guards every read and write of pendingReplies; callbacks are invoked outside it.
     */
    static final Object lock = new Object();
    /**
     * An entry exists from the first async request for a key until its result is dispatched; each
     * list belongs to one in-flight fetch.
     */
    static final android.util.ArrayMap<String, ArrayList<Consumer<FontResult>>> pendingReplies =
            new android.util.ArrayMap<>();

    private static String createKey(FontRequest request, int style) {
        // The same family at different styles gets separate cache entries, e.g. identifier "abc"
        // with style 2 gives "abc-2".
        return request.getIdentifier() + "-" + style;
    }

    // Returns 0 when every font was fetched, otherwise a failure code.
    @SuppressLint("WrongConstant")
    private static int validateResult(FontsContract.FontFamilyResult result) {
        // A family status of 1 maps to -2, and any other non-zero status maps to -3.
        if (result.getStatusCode() != 0) {
            if (result.getStatusCode() != 1) {
                return -3;
            } else {
                return -2;
            }
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            /* success status without any fonts */
            return 1;
        }

        // The first font with a non-zero code decides the result: negative codes become -3 and
        // positive codes pass through, so codes {0, 2, -1} yield 2.
        for (FontsContract.FontInfo font : fonts) {
            int fontResult = font.getResultCode();
            if (fontResult != 0) {
                if (fontResult < 0) {
                    return -3;
                }
                return fontResult;
            }
        }
        return 0;
    }

    static FontResult fetchFont(String key, final Context context,
                                FontRequest request, int style) {
        // The cache is checked again because another request may have filled it since the caller's
        // own check.
        Typeface cachedFont = typefaceCache.get(key);
        if (cachedFont != null) {
            return new FontResult(cachedFont);
        }

        FontsContract.FontFamilyResult fetchResult;
        try {
            // No cancellation signal is passed, so this call blocks until the provider answers.
            fetchResult = FontsContract.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            // A provider package that cannot be found is reported as -1.
            return new FontResult(-1);
        }
        int resultCode = validateResult(fetchResult);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        // Uses every font in the family together with the requested style; a null typeface is
        // reported as -3.
        Typeface typeface = TypefaceBuilder.createFromFonts(context, null,
                fetchResult.getFonts(), style);
        if (typeface == null) {
            return new FontResult(-3);
        }
        // Only successful typefaces are cached, so a failed key is fetched again on the next
        // request.
        typefaceCache.put(key, typeface);
        return new FontResult(typeface);
    }

    /**
     * Returns the typeface only on a cache hit, after calling the callback synchronously;
     * otherwise it returns null and the callback fires later from the reply consumer.
     */
    static Typeface getFontAsync(final Context context,
                                 final FontRequest request,
                                 final int style, Executor executor,
                                 final ResultCallback callback) {
        final String key = createKey(request, style);
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        Consumer<FontResult> consumer = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                callback.onResult(result);
            }
        };

        // Checking and registering inside one lock ensures only the first requester for a key
        // starts a fetch, while the others just join its list.
        synchronized (lock) {
            ArrayList<Consumer<FontResult>> pendingReply = pendingReplies.get(key);
            if (pendingReply != null) {
                pendingReply.add(consumer);
                return null;
            }

            pendingReply = new ArrayList<>();
            pendingReply.add(consumer);
            pendingReplies.put(key, pendingReply);
        }
        Callable<FontResult> fetchFont = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchFont(key, context, request, style);
            }
        };
        // Takes the list out under lock before delivering. A request that arrives after removal
        // starts a new fetch instead of joining a list that has already been answered.
        Consumer<FontResult> reply = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                final ArrayList<Consumer<FontResult>> reply;
                synchronized (lock) {
                    reply = pendingReplies.get(key);
                    if (reply == null) {
                        return;
                    }
                    pendingReplies.remove(key);
                }
                // Every waiter receives the same FontResult instance, in registration order.
                for (int i = 0; i < reply.size(); i++) {
                    reply.get(i).accept(result);
                }
            }
        };
        ExecutorHelper.execute(executor == null ? FontLoader.executor : executor,
                fetchFont, reply);
        return null;
    }

    /**
     * Unlike getFontAsync, this does not merge requests, so concurrent callers each run their own
     * fetch.
     */
    static Typeface getFont(
            final Context context,
            final FontRequest request,
            final ResultCallback callback,
            final int style, final int timeoutInMillis) {
        final String key = createKey(request, style);
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // A timeout of -1 runs the fetch inline on the calling thread, with no time limit.
        if (timeoutInMillis == -1) {
            FontResult result = fetchFont(key, context, request, style);
            callback.onResult(result);
            return result.typeface;
        }

        Callable<FontResult> fetchFont = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchFont(key, context, request, style);
            }
        };
        try {
            // Always uses the class executor and waits up to timeoutInMillis for the result.
            FontResult result = ExecutorHelper.submitAndWait(
                    executor, fetchFont, timeoutInMillis);
            callback.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // An interrupted wait is reported as -3 and returns null.
            callback.onResult(new FontResult(-3));
            return null;
        }
    }

    /**
     * Holds either a typeface with status 0 or a null typeface with a failure code.
     */
    static final class FontResult {
        final Typeface typeface;
        final int statusCode;

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        @SuppressLint("WrongConstant")
        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return statusCode == 0;
        }
    }
}
