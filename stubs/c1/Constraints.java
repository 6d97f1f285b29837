package c1;

/**
 * Stand-in for WorkManager's Constraints (not served here), with only requiresBatteryNotLow as f().
 */
public final class Constraints {
    private final boolean requiresBatteryNotLow;

    public Constraints(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public boolean f() {
        return requiresBatteryNotLow;
    }
}
