/*
 * Binds a ValueCheck to the battery-not-low tracker. It applies to work specs whose constraints
 * require battery not low, and it reports the tracker's Boolean value negated.
 */
package app.filter;

import androidx.work.impl.constraints.trackers.Trackers;

import android.content.Context;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class InvertedFlagCheck extends ValueCheck<Boolean>
{
	public InvertedFlagCheck(Context context, TaskExecutor taskExecutor)
	{
		super(Trackers.getInstance(context, taskExecutor).getBatteryNotLowTracker());
	}

	@Override
	boolean evaluate(WorkSpec workSpec)
	{
		return workSpec.constraints.requiresBatteryNotLow();
	}

	@Override
	boolean invert(Boolean _value)
	{
		return !_value;
	}

}
