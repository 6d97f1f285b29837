package a1;

import android.content.Context;

import e1.a_2;

/**
 * Stand-in for WorkManager's Trackers (not served here): the one shared set of constraint trackers,
 * with getInstance as c() and the battery-not-low tracker's getter as b().
 */
public class l_2 {
    private static l_2 instance;

    private final BatteryNotLowTracker batteryNotLowTracker;

    private l_2(Context context) {
        batteryNotLowTracker = new BatteryNotLowTracker(context);
    }

    /** The task executor is taken as WorkManager takes it; no tracker here needs it. */
    public static synchronized l_2 c(Context context, a_2 taskExecutor) {
        if (instance == null) {
            instance = new l_2(context);
        }
        return instance;
    }

    public BatteryNotLowTracker b() {
        return batteryNotLowTracker;
    }
}
