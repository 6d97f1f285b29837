package app.particles;

import app.collections.ConfigContext;
import app.collections.ConfigSource;

import particle.ParticleInfluencer;

public abstract class ParticleConfig extends ParticleInfluencer
{
	public int minParticles;
	public int maxParticles;
	
	public ParticleConfig()
	{
		// maxParticles defaults to 4 and minParticles to 0 until readConfig overwrites both.
		this.maxParticles = 4;
	}
	
	@Override
	public void readConfig(ConfigSource source, ConfigContext context)
	{
		this.minParticles = source.read("minParticleCount", Integer.TYPE, context);
		this.maxParticles = source.read("maxParticleCount", Integer.TYPE, context);
	}
}
