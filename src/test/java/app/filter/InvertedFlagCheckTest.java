/*
 * Robolectric test of InvertedFlagCheck. A WorkSpec built from Constraints(true) is expected to
 * pass evaluate and one from Constraints(false) not to. Applying invert to the tracker's initial
 * state, which is read from the sticky battery broadcast, gives true at a low level and false at a
 * higher one.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvertedFlagCheckTest {
    @Test
    public void tellsWhetherWorkNeedsTheFlagAndWhetherTheTrackedValueBlocksIt() {
        Context context = RuntimeEnvironment.getApplication();
        InvertedFlagCheck check = new InvertedFlagCheck(context, new TaskExecutor() {});
        assertTrue(check.evaluate(new WorkSpec(new Constraints(true))));
        assertFalse(check.evaluate(new WorkSpec(new Constraints(false))));

        // The sticky broadcast is what the tracker reads as its initial state: 10 of 100 while
        // discharging is expected to invert to true, 50 of 100 to false.
        context.sendStickyBroadcast(battery(10));
        assertTrue(check.invert(check.tracker.getInitialState()));
        context.sendStickyBroadcast(battery(50));
        assertFalse(check.invert(check.tracker.getInitialState()));
    }

    /**
     * The scale is 100, so the level given is the percentage itself; the status is always
     * discharging.
     */
    private static Intent battery(int percent) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
