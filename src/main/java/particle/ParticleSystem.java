/*
 * Groups effects and passes update and draw on to each of them in order; bindAssets matches
 * batches to the effects' renderers.
 */
package particle;

import com.badlogic.gdx.utils.Array;
import app.collections.Updatable;
import com.badlogic.gdx.assets.AssetManager;
import batches.ParticleBatch;

public class ParticleSystem implements Updatable {

    private Array<ParticleEffect> emitters;

    public ParticleSystem() {
        emitters = new Array<>(true, 3, ParticleEffect.class);
    }

    @Override
    public void update() {
        // The size is read once, so an effect added during an update pass is not updated until the
        // next pass.
        int count = emitters.size;
        for (int i = 0; i < count; i++) {
            emitters.get(i).update();
        }
    }

    public void draw(AssetManager assetManager, ParticleEffectTemplate template) {
        for (ParticleEffect e : emitters) {
            e.draw(assetManager, template);
        }
    }

    public void bindAssets(Array<ParticleBatch<?>> assets) {
        for (ParticleEffect curEmitter : emitters) {
            for (ParticleBatch curAsset : assets) {
                // The first batch the renderer accepts wins, and later batches are not offered to
                // that effect.
                if (curEmitter.renderer.tryAccept(curAsset)) {
                    break;
                }
            }
        }
    }

}
