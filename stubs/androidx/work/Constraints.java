package androidx.work;

/**
 * Stand-in for WorkManager's Constraints (not served here), with only requiresBatteryNotLow.
 */
public final class Constraints {
    private final boolean requiresBatteryNotLow;

    public Constraints(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }
}
