package androidx.work.impl.constraints.trackers;

import android.content.Context;

/**
 * Stand-in for WorkManager's ConstraintTracker (not served here): tracks one device state of type T,
 * read from the framework by getInitialState.
 */
public abstract class ConstraintTracker<T> {
    protected final Context appContext;

    ConstraintTracker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract T getInitialState();
}
