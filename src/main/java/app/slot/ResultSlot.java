package app.slot;

import particle.ParticleInfluencer;

public abstract class ResultSlot<D, T extends w1.a_2<D>> extends ParticleInfluencer
{

	protected T current;

	protected ResultSlot()
	{
	}

	public abstract boolean accepts(w1.a_2<?> _result);

	/**
	 * The cast is unchecked, so accepts() alone must guarantee the result fits T. A rejected
	 * result leaves current as it was.
	 */
	public boolean tryAccept(w1.a_2<?> _result)
	{
		if (accepts(_result))
		{
			current = (T) _result;
			return true;
		}
		return false;
	}


}
