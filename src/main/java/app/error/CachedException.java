package app.error;

/**
 * An exception with a shared, statically created instance. During test runs a fresh instance is
 * returned instead.
 */
public final class CachedException extends QuietException {
    private static final CachedException instance = new CachedException();

    static {
        instance.setStackTrace(emptyStackTrace);
    }

    private CachedException() {
    }

    public static CachedException getInstance() {
        // Under the surefire test runner, each call gets its own instance instead of the shared
        // one.
        if (inTestRun) {
            return new CachedException();
        }

        return instance;
    }
}
