package batches;

import com.badlogic.gdx.assets.AssetManager;

import particle.ParticleEffectTemplate;

/**
 * A batch that a particle renderer draws into; it loads what it needs when an effect loads.
 */
public interface ParticleBatch<D> {
    void load(AssetManager assetManager, ParticleEffectTemplate template);
}
