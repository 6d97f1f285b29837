/*
 * Holds one effect read from JSON: a name, an emitter config, a list of influencers and a renderer
 * slot, plus a per-step time, a transform and a scale. update advances the emitter and then each
 * influencer in list order. draw hands the asset manager and template to the emitter, then to each
 * influencer, and last to the renderer. read fills the four parts from the keys name, emitter,
 * influencers and renderer.
 */
package particle;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import app.particles.ParticleConfig;
import app.slot.ResultSlot;
import com.badlogic.gdx.assets.AssetManager;
import geom.Vector3;
import influencers.Influencer;

public class ParticleEffect implements Json.Serializable {
    public String effectName;
    public ParticleConfig emitter;
    public Array<Influencer> influencers;
    public ResultSlot<?, ?> renderer;


    public float delta;
    public float deltaSquared;
    public Matrix4 transform = new Matrix4();
    public Vector3 scale = new Vector3(1, 1, 1);

    public ParticleEffect() {
        // Ordered array with room for 3, typed with Influencer.class; read appends to it rather
        // than replacing it.
        influencers = new Array<>(true, 3, Influencer.class);
        // Defaults to a 60 Hz step: delta is about 0.01667 and deltaSquared about 0.000278.
        setDelta(1.0f / 60.0f);
    }


    private void setDelta(float delta) {
        // Private, so delta and deltaSquared are only ever changed together, here.
        this.delta = delta;
        this.deltaSquared = delta * delta;
    }

    public void update() {
        emitter.update();
        for (Influencer influencer : influencers) {
            influencer.update();
        }
    }

    public void draw(AssetManager assetManager, ParticleEffectTemplate template) {
        emitter.draw(assetManager, template);
        for (Influencer influencer : influencers) {
            influencer.draw(assetManager, template);
        }
        renderer.draw(assetManager, template);
    }

    @Override
    public void read(Json reader, JsonValue context) {
        effectName = reader.readValue("name", String.class, context);
        emitter = reader.readValue("emitter", ParticleConfig.class, context);
        influencers.addAll(reader.readValue("influencers", Array.class, Influencer.class, context));
        renderer = reader.readValue("renderer", ResultSlot.class, context);
    }

    @Override
    public void write(Json writer) {
    }
}
