package androidx.work.impl.utils.taskexecutor;

/**
 * Stand-in for WorkManager's TaskExecutor (not served here): the executor that the constraint
 * trackers are built with. The files call none of its members.
 */
public interface TaskExecutor {
}
