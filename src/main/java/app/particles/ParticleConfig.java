/*
 * Holds a particle count range for influencer subclasses, filled from a JSON value by read. Both
 * bounds are plain public ints that callers read directly.
 */
package app.particles;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Json;

import particle.ParticleInfluencer;

public abstract class ParticleConfig extends ParticleInfluencer
{
	public int minParticles;
	public int maxParticles;
	
	public ParticleConfig()
	{
		// maxParticles defaults to 4 and minParticles to 0 until read overwrites both.
		this.maxParticles = 4;
	}
	
	/**
	 * Overrides the inherited read without calling super, so only these two counts are taken from
	 * context.
	 */
	@Override
	public void read(Json reader, JsonValue context)
	{
		this.minParticles = reader.readValue("minParticleCount", Integer.TYPE, context);
		this.maxParticles = reader.readValue("maxParticleCount", Integer.TYPE, context);
	}
}
