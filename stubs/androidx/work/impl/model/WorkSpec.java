package androidx.work.impl.model;

import androidx.work.Constraints;

/**
 * Stand-in for WorkManager's WorkSpec (not served here), with only its constraints.
 */
public final class WorkSpec {
    public final Constraints constraints;

    public WorkSpec(Constraints constraints) {
        this.constraints = constraints;
    }
}
