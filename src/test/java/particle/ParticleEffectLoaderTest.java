/*
 * Loads a particle system from a small JSON file through an AssetManager with
 * ParticleEffectLoader. Stub emitter, influencer, batch and renderer classes are nested here so
 * the JSON can name them by class. The tests check the parsed emitter settings, which batch the
 * renderer binds, how often each batch is loaded, and how asset dependencies resolve. The loaded
 * effects are private, so emitters() reads them through reflection.
 */
package particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;

import app.particles.ParticleConfig;
import app.slot.ResultSlot;
import batches.ParticleBatch;
import influencers.Influencer;

public class ParticleEffectLoaderTest {
    /**
     * Empty subclasses, so the class names in the JSON resolve to types the test can check.
     */
    public static class Emitter extends ParticleConfig {
    }

    public static class Spin extends Influencer {
    }

    /**
     * Counts load calls, to show that each batch in the parameter is loaded whether or not a
     * renderer accepts it.
     */
    public static class Batch implements ParticleBatch<Object> {
        int loads;

        @Override
        public void load(AssetManager assetManager, ParticleEffectTemplate template) {
            loads++;
        }
    }

    public static class OtherBatch extends Batch {
    }

    /**
     * Accepts every batch except an OtherBatch. With rejecting and accepting in the list, the
     * accepting one is bound.
     */
    public static class Renderer extends ResultSlot<Object, Batch> {
        @Override
        public boolean accepts(ParticleBatch<?> batch) {
            return !(batch instanceof OtherBatch);
        }

        Batch bound() {
            return current;
        }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Turns a file name straight into a FileHandle on that path.
     */
    private final FileHandleResolver resolver = FileHandle::new;

    /**
     * Writes fx.json with one emitter, e1, that uses the nested stubs. The argument goes into the
     * assets list, so a test can add dependencies.
     */
    private String write(String assets) throws Exception {
        File file = dir.newFile("fx.json");
        FileHandle handle = new FileHandle(file);
        handle.writeString("{unique: {}, data: [], assets: [" + assets + "], resource: {class: particle.ParticleSystem,"
                + " emitters: [{name: e1, emitter: {class: particle.ParticleEffectLoaderTest$Emitter,"
                + " minParticleCount: 1, maxParticleCount: 9},"
                + " influencers: [{class: particle.ParticleEffectLoaderTest$Spin}],"
                + " renderer: {class: particle.ParticleEffectLoaderTest$Renderer}}]}}", false);
        return file.getPath();
    }

    @Test
    public void loadsEffectAndBindsTheAcceptingBatch() throws Exception {
        String path = write("");
        OtherBatch rejecting = new OtherBatch();
        Batch accepting = new Batch();
        ParticleEffectLoader.ParticleEffectLoaderParameter param =
                new ParticleEffectLoader.ParticleEffectLoaderParameter(new Array<>(new ParticleBatch<?>[] {rejecting, accepting}));

        ParticleEffect effect = emitters(load(path, param)).first();
        assertEquals("e1", effect.effectName);
        assertEquals(1, effect.emitter.minParticles);
        assertEquals(9, effect.emitter.maxParticles);
        assertEquals(Spin.class, effect.influencers.first().getClass());
        assertSame(accepting, ((Renderer) effect.renderer).bound());
        assertEquals(1, accepting.loads);
        // Both batches were loaded once, including the one the renderer turned down.
        assertEquals(1, rejecting.loads);

        // A parameter without batches loads the effect and binds nothing.
        effect = emitters(load(path, new ParticleEffectLoader.ParticleEffectLoaderParameter())).first();
        assertEquals(null, ((Renderer) effect.renderer).bound());
    }

    private ParticleSystem load(String path, ParticleEffectLoader.ParticleEffectLoaderParameter param) {
        // A new manager for each call, with the loader registered for ParticleSystem, so no loaded
        // asset is shared between calls.
        AssetManager manager = new AssetManager(resolver, false);
        manager.setLoader(ParticleSystem.class, new ParticleEffectLoader(resolver));
        manager.load(path, ParticleSystem.class, param);
        manager.finishLoading();
        ParticleSystem system = manager.get(path, ParticleSystem.class);
        manager.dispose();
        return system;
    }

    @Test
    public void missingAssetFallsBackNextToEffectAndNestedSystemsShareTheParameter() throws Exception {
        // Adds two dependencies: a texture path that does not exist under the resolver, and the
        // effect file itself as a nested ParticleSystem.
        String path = write("{filename: textures/smoke.png, type: java.lang.String}, {filename: \"" + dir.getRoot().getPath()
                + "/fx.json\", type: particle.ParticleSystem}");
        ParticleEffectLoader.ParticleEffectLoaderParameter param = new ParticleEffectLoader.ParticleEffectLoaderParameter();
        // getDependencies needs Gdx.files, so it is set to headless files here and cleared in the
        // finally block.
        Gdx.files = new HeadlessFiles();
        try {
            Array<AssetDescriptor> deps = new ParticleEffectLoader(resolver).getDependencies(path, new FileHandle(path), param);
            // textures/smoke.png falls back to smoke.png beside fx.json and carries no parameter,
            // while the nested system gets the same parameter object.
            assertEquals(new File(dir.getRoot(), "smoke.png").getPath(), deps.get(0).fileName);
            assertNull(deps.get(0).params);
            assertSame(param, deps.get(1).params);
        } finally {
            Gdx.files = null;
        }
    }

    /** ParticleSystem keeps its effects private; the test reads them by reflection. */
    @SuppressWarnings("unchecked")
    private static Array<ParticleEffect> emitters(ParticleSystem system) throws Exception {
        Field field = ParticleSystem.class.getDeclaredField("emitters");
        field.setAccessible(true);
        return (Array<ParticleEffect>) field.get(system);
    }
}
