package app.filter;

import a1.ConstraintTracker;

import c1.p_2;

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

	abstract boolean evaluate(p_2 _info);

	abstract boolean invert(T _value);
}
