/*
 * Registers a content provider under a test authority in Robolectric, gives the package a made-up
 * signature, and drives FontLoader against it. The provider answers by query string, as its own
 * comment says. Static state is shared between the test and the provider, which Robolectric builds
 * separately: a counter of "found" queries, a latch that holds "slow" queries, and the font file.
 * setUp registers the provider and copies a real font to a temp file before each test. The tests
 * cover a single fetch for concurrent async requests and its caching, the status code for each
 * kind of failure, and a timeout.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.FontRequest;
import android.provider.FontsContract.Columns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    private static final String AUTHORITY = "font.loader.test";
    private static final byte[] CERTIFICATE = {1, 2, 3};
    /**
     * Counts only "found" queries that reach the provider, and is never reset.
     */
    static final AtomicInteger queries = new AtomicInteger();
    /**
     * Holds a "slow" query in the provider until the timeout test counts it down. Having one
     * count, it stays open after that, so later slow queries return at once.
     */
    static final CountDownLatch release = new CountDownLatch(1);
    /**
     * Reassigned by each setUp and read by the provider's openFile, so each fetch serves the
     * latest temp copy.
     */
    static File fontFile;

    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = context.getPackageName();
        info.name = TestFontProvider.class.getName();
        // Registers the provider under AUTHORITY for this package, so a FontRequest naming that
        // authority resolves to it.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        // Gives the package the signature {1,2,3}. Requests listing CERTIFICATE match it; the {9}
        // request in the status test does not and gets -2.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature(CERTIFICATE)};
        Robolectric.buildContentProvider(TestFontProvider.class).create(info);
        // A real font: the one Robolectric's native runtime carries.
        fontFile = File.createTempFile("font", ".ttf");
        fontFile.deleteOnExit();
        // ParcelFileDescriptor.open takes a File, so the bundled font resource is copied to disk
        // first.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Regular.ttf")) {
            Files.copy(in, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The request names this package and one certificate set holding only the given bytes.
     */
    private FontRequest request(String query, byte[] certificate) {
        return new FontRequest(AUTHORITY, context.getPackageName(), query,
                Collections.singletonList(Collections.singletonList(certificate)));
    }

    /**
     * Both async calls return null and only one task is queued, so the second request joins the
     * first. Running that task and idling the main looper delivers both callbacks with the same
     * result object, in bold. A later synchronous getFont returns the same typeface, and the
     * provider has seen one "found" query.
     */
    @Test
    public void fetchesAFontOnceForConcurrentRequestsAndCachesIt() {
        FontRequest request = request("found", CERTIFICATE);
        List<Runnable> tasks = new ArrayList<>();
        Executor queued = tasks::add;
        List<FontLoader.FontResult> results = new ArrayList<>();
        assertNull(FontLoader.getFontAsync(context, request, Typeface.BOLD, queued, results::add));
        assertNull(FontLoader.getFontAsync(context, request, Typeface.BOLD, queued, results::add));
        assertEquals(1, tasks.size());
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        Typeface typeface = results.get(0).typeface;
        assertNotNull(typeface);
        assertEquals(Typeface.BOLD, typeface.getStyle());
        assertSame(results.get(0), results.get(1));
        assertSame(typeface, FontLoader.getFont(context, request, result -> { }, Typeface.BOLD, 1000));
        assertEquals(1, queries.get());
    }

    @Test
    public void reportsWhyAFontCouldNotBeHad() {
        // -1 for an unknown authority, -2 for a certificate mismatch, 1 when the provider returns
        // no rows, a positive provider code such as 3 passed through, and -3 for a provider code
        // of -1.
        assertEquals(-1, status(new FontRequest("no.such.provider", "none", "found")));
        assertEquals(-2, status(request("found", new byte[] {9})));
        assertEquals(1, status(request("nothing", CERTIFICATE)));
        assertEquals(3, status(request("code 3", CERTIFICATE)));
        assertEquals(-3, status(request("code -1", CERTIFICATE)));
    }

    private int status(FontRequest request) {
        // Starts at Integer.MIN_VALUE so that a callback which never ran shows as a wrong value. A
        // one-element array lets the lambda write the result.
        int[] status = {Integer.MIN_VALUE};
        assertNull(FontLoader.getFont(context, request, result -> status[0] = result.statusCode, 0, -1));
        return status[0];
    }

    @Test
    public void aFetchPastTheTimeoutFails() {
        int[] status = {Integer.MIN_VALUE};
        // The provider blocks for up to ten seconds on "slow", so getFont with a 100 ms timeout
        // gives up first and reports -3. The finally releases the provider's thread even if the
        // assertion fails.
        try {
            assertNull(FontLoader.getFont(context, request("slow", CERTIFICATE),
                    result -> status[0] = result.statusCode, 0, 100));
        } finally {
            release.countDown();
        }
        assertEquals(-3, status[0]);
    }

    /** Answers a query "found" with one font, "code N" with result code N, others with none. */
    public static class TestFontProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // The query string arrives as the first selection argument.
            String query = selectionArgs[0];
            // Each row is id 1, file id 1 and a result code. An empty cursor stands for no font.
            MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.RESULT_CODE});
            if (query.equals("slow")) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if (query.equals("found")) {
                queries.incrementAndGet();
                cursor.addRow(new Object[] {1, 1, Columns.RESULT_CODE_OK});
            } else if (query.startsWith("code ")) {
                // The code is parsed from index 5, just after "code ", so "code -1" yields -1.
                cursor.addRow(new Object[] {1, 1, Integer.parseInt(query.substring(5))});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every file id opens the same temp font, read-only.
            return ParcelFileDescriptor.open(fontFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
