package influencers;

import particle.ParticleInfluencer;

/**
 * A component of an effect that acts on its particles, after the emitter.
 */
public abstract class Influencer extends ParticleInfluencer {
}
