package e1;

/**
 * Stand-in for WorkManager's TaskExecutor (not served here): the executor that the constraint
 * trackers are built with. The files call none of its members.
 */
public interface a_2 {
}
