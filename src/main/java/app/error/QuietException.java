package app.error;

/**
 * Base class for lightweight exceptions. It overrides {@link #fillInStackTrace()} to do nothing.
 */
public abstract class QuietException extends Exception {
    protected static final boolean inTestRun = System.getProperty("surefire.test.class.path") != null;
    protected static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

    QuietException() {
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        // It returns without recording the stack, so creating one of these never walks the
        // stack.
        return this;
    }
}
