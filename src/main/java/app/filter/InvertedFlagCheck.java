package app.filter;

import a1.l_2;

import android.content.Context;

import c1.p_2;

/**
 * Negates a check read from the flag graph; a null value throws NullPointerException when unboxed.
 */
public class InvertedFlagCheck extends ValueCheck<Boolean>
{
	public InvertedFlagCheck(Context activity, e1.a_2 jvp_graph)
	{
		super(l_2.c(activity, jvp_graph).b());
	};

	@Override
	boolean evaluate(p_2 _info)
	{
		return _info.j.f();
	}

	@Override
	boolean invert(Boolean _value)
	{
		return !_value;
	}

}
