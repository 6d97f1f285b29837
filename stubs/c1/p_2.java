package c1;

/**
 * Stand-in for WorkManager's WorkSpec (not served here), with only its constraints, as field j.
 */
public final class p_2 {
    public final Constraints j;

    public p_2(Constraints constraints) {
        this.j = constraints;
    }
}
