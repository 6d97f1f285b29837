package app.filter;

import androidx.work.impl.constraints.trackers.ConstraintTracker;

import androidx.work.impl.model.WorkSpec;

/**
 * Base of a check over one tracked value: whether a work spec asks for it, and whether a value
 * blocks it.
 */
public abstract class ValueCheck<T>
{
	final ConstraintTracker<T> tracker;

	ValueCheck(ConstraintTracker<T> tracker)
	{
		this.tracker = tracker;
	}

	abstract boolean evaluate(WorkSpec workSpec);

	abstract boolean invert(T _value);
}
