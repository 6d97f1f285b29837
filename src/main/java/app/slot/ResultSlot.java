/*
 * Holds the latest particle batch that a subclass accepts: tryAccept asks accepts, and on success
 * stores the batch, unchecked-cast to T, in current.
 */
package app.slot;

import particle.ParticleInfluencer;

public abstract class ResultSlot<D, T extends batches.ParticleBatch<D>> extends ParticleInfluencer
{

	protected T current;

	protected ResultSlot()
	{
	}

	public abstract boolean accepts(batches.ParticleBatch<?> _result);

	public boolean tryAccept(batches.ParticleBatch<?> _result)
	{
		if (accepts(_result))
		{
			current = (T) _result;
			return true;
		}
		return false;
	}


}
