package androidx.work.impl.constraints.trackers;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Stand-in for WorkManager's Trackers (not served here): the one shared set of constraint trackers,
 * of which only the battery-not-low tracker is called.
 */
public class Trackers {
    private static Trackers instance;

    private final BatteryNotLowTracker batteryNotLowTracker;

    private Trackers(Context context) {
        batteryNotLowTracker = new BatteryNotLowTracker(context);
    }

    /** The task executor is taken as WorkManager takes it; no tracker here needs it. */
    public static synchronized Trackers getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null) {
            instance = new Trackers(context);
        }
        return instance;
    }

    public BatteryNotLowTracker getBatteryNotLowTracker() {
        return batteryNotLowTracker;
    }
}
