/*
 * Loads a particle system asset through the asset manager in two phases. getDependencies parses
 * the effect file into a template, parks it in loadedTemplates under the asset key, and turns the
 * template's asset list into descriptors that the manager loads first. loadSync takes that parked
 * template back out by key and lets its resource draw with the manager and template. It then has
 * each batch in the parameter load, binds those batches to the resource and returns the resource.
 * loadedTemplates is shared by both phases, which can run on different threads, so every access to
 * it is synchronized.
 */
package particle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import app.collections.OpenHashMap;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import batches.ParticleBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public class ParticleEffectLoader extends AsynchronousAssetLoader<ParticleSystem, ParticleEffectLoader.ParticleEffectLoaderParameter> {

    /**
     * Parsed templates waiting for loadSync, stored as key/template pairs in a list; two pending
     * entries with the same key are both kept, and the first match is used.
     */
    protected Array<OpenHashMap.Entry<String, ParticleEffectTemplate<ParticleSystem>>> loadedTemplates;

    public ParticleEffectLoader(FileHandleResolver resolver) {
        super(resolver);
        loadedTemplates = new Array<>();
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String key, FileHandle assetResolver, ParticleEffectLoaderParameter param) {
        Json reader = new Json();
        // Parses the whole effect file; the template's own read method fills its asset list and
        // resource.
        ParticleEffectTemplate<ParticleSystem> template = reader.fromJson(ParticleEffectTemplate.class, assetResolver);
        Array<ParticleEffectTemplate.TemplateAsset> templateAssets;
        synchronized (loadedTemplates) {
            OpenHashMap.Entry<String, ParticleEffectTemplate<ParticleSystem>> templateEntry =
                    new OpenHashMap.Entry<>();
            templateEntry.key = key;
            templateEntry.value = template;

            loadedTemplates.add(templateEntry);
            templateAssets = template.getAssets();
        }

        Array<AssetDescriptor> assets = new Array<>();
        for (ParticleEffectTemplate.TemplateAsset templateAsset : templateAssets) {
            // fall back to a file of the same name next to the effect file
            if (!resolve(templateAsset.filename).exists()) {
                // Rewrites the entry in the template's own asset array, so the template keeps the
                // new path. Example: for an effect at effects/fire.p and a missing
                // textures/spark.png, the path becomes effects/spark.png.
                templateAsset.filename = assetResolver.parent().child(Gdx.files.internal(templateAsset.filename).name()).path();
            }

            Class type = templateAsset.type;
            // Nested particle systems get the same loader parameter, so they load with the same
            // batches; other asset types use the two-argument descriptor.
            assets.add(type == ParticleSystem.class ?
                    new AssetDescriptor(templateAsset.filename, type, param) :
                    new AssetDescriptor(templateAsset.filename, type));
        }

        return assets;
    }

    @Override
    public void loadAsync(AssetManager assetManager, String fileName, FileHandle assetResolver, ParticleEffectLoaderParameter parameter) {

    }

    @Override
    public ParticleSystem loadSync(AssetManager assetManager, String key, FileHandle assetResolver, ParticleEffectLoaderParameter param) {
        ParticleEffectTemplate<ParticleSystem> loadedTemplate = null;
        // Finds the template parked by getDependencies for this key and removes it, so each parsed
        // template is returned once.
        synchronized (loadedTemplates) {
            for (int i = 0; i < loadedTemplates.size; i++) {
                OpenHashMap.Entry<String, ParticleEffectTemplate<ParticleSystem>> entry =
                        loadedTemplates.get(i);
                if (entry.key.equals(key)) {
                    loadedTemplate = entry.value;
                    loadedTemplates.removeIndex(i);
                    break;
                }
            }
        }
        loadedTemplate.resource.draw(assetManager, loadedTemplate);
        if (param != null) {
            if (param.assets != null) {
                // Each batch loads against the template before binding, in the order given in the
                // parameter.
                for (ParticleBatch<?> asset : param.assets) {
                    asset.load(assetManager, loadedTemplate);
                }
                // Each effect in the resource takes the first of these batches that its renderer
                // accepts.
                loadedTemplate.resource.bindAssets(param.assets);
            }
        }

        return loadedTemplate.resource;
    }

    static public class ParticleEffectLoaderParameter extends AssetLoaderParameters<ParticleSystem> {
        /**
         * Batches to load and bind; when they are null, or the parameter itself is null, both
         * steps are skipped.
         */
        Array<ParticleBatch<?>> assets;

        public ParticleEffectLoaderParameter() {
        }

        public ParticleEffectLoaderParameter(Array<ParticleBatch<?>> assets) {
            this.assets = assets;
        }
    }
}
