/*
 * Keeps one lazily created libGDX AssetManager and hands out fonts, pixmaps, sounds, textures,
 * atlases and texture regions by path. Each getter that finds its asset not loaded yet queues it
 * and blocks on finishLoadingAsset before fetching it. Callers can instead use load and then
 * repeated update calls to stream queued assets. Textures and fonts use linear-filtered parameter
 * objects built once in the constructor. dispose tears down the manager and clears the singleton,
 * so the next getInstance starts with a fresh, empty manager.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class Assets {

    /**
     * Goes through getInstance, so it acts on the current singleton. Afterwards any Assets
     * reference kept from before holds a null manager, so callers must fetch the instance again.
     */
    public static void dispose() {
        Assets.getInstance().release();
    }

    private void release() {
        manager.dispose();
        manager = null;
        instance = null;
    }

    /**
     * Created on the first call, and again after dispose has cleared instance.
     */
    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    public AssetManager getManager() {
        return manager;
    }

    public BitmapFont getFont(String name) {
        return loadFont(name, fontParams);
    }

    /**
     * Blocks the calling thread until this one asset is loaded. params only take effect on that
     * first load, because a font that is already loaded is fetched without them.
     */
    public BitmapFont loadFont(String name, BitmapFontLoader.BitmapFontParameter params) {
        if (!manager.isLoaded(name)) {
            Gdx.app.log(TAG, "Texture [" + name + "] is not loaded. Loading now...");
            manager.load(name, BitmapFont.class, params);
            manager.finishLoadingAsset(name);
        }

        BitmapFont font = manager.get(name, BitmapFont.class);

        if (font == null) {
            Gdx.app.log(TAG, "BitmapFont [" + name + "] not exists.");
        }
        return font;
    }

    public TextureQuality getQuality() {
        return quality;
    }

    public Pixmap getPixmap(String name) {
        if (!manager.isLoaded(name)) {
            Gdx.app.log(TAG, "Pixmap [" + name + "] is not loaded. Loading now...");
            manager.load(name, Pixmap.class);
            manager.finishLoadingAsset(name);
        }

        Pixmap Pixmap = manager.get(name, Pixmap.class);

        if (Pixmap == null) {
            Gdx.app.log(TAG, "Pixmap [" + name + "] not exists.");
        }
        return Pixmap;
    }

    /**
     * Same load-then-get path as getPixmap, but without logging.
     */
    public Sound getSound(String path) {
        if (!manager.isLoaded(path)) {
            manager.load(path, Sound.class);
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, Sound.class);
    }

    public Texture loadTexture(String name, TextureLoader.TextureParameter params) {
        if (!manager.isLoaded(name)) {
            Gdx.app.log(TAG, "Texture [" + name + "] is not loaded. Loading now...");
            manager.load(name, Texture.class, params);
            manager.finishLoadingAsset(name);
        }

        Texture Texture = manager.get(name, Texture.class);

        if (Texture == null) {
            Gdx.app.log(TAG, "Texture [" + name + "] not exists.");
        }
        return Texture;
    }

    public TextureAtlas getImage(String atlas) {
        if (!manager.isLoaded(atlas)) {
            manager.load(atlas, TextureAtlas.class);
            manager.finishLoadingAsset(atlas);
        }
        return manager.get(atlas, TextureAtlas.class);
    }

    public TextureRegion getTextureRegion(String path) {
        return loadTextureRegion(path, defaultTextureParams);
    }

    /**
     * Each call builds a new TextureRegion covering the whole texture. The texture is the one the
     * manager holds for that path, so regions from repeated calls share it.
     */
    public TextureRegion loadTextureRegion(String path, TextureLoader.TextureParameter params) {
        Texture texture = loadTexture(path, params);
        return new TextureRegion(texture);
    }

    // Queues an asset; textures and fonts get the shared loading parameters.
    public void load(String path, Class<?> type) {
        // Only queues the asset; nothing loads until update or a blocking getter drives the
        // manager. Any other type uses its loader's default parameters.
        if (type == Texture.class) {
            manager.load(path, Texture.class, textureParams);
        } else if (type == BitmapFont.class) {
            manager.load(path, BitmapFont.class, fontParams);
        } else {
            manager.load(path, type);
        }
    }

    public void setQuality(TextureQuality quality) {
        this.quality = quality;
    }

    /**
     * Advances queued loading by one step and returns true once every queued asset has finished,
     * so call it each frame until it does.
     */
    public boolean update() {
        return manager.update();
    }

    /**
     * The three linear parameter objects are filled before filter is switched to Nearest, so
     * Nearest applies only to nearestFontParams. defaultTextureParams and textureParams are
     * separate objects with equal filters.
     */
    private Assets() {
        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
        defaultTextureParams.magFilter = filter;
        defaultTextureParams.minFilter = filter;

        textureParams = new TextureLoader.TextureParameter();
        textureParams.magFilter = filter;
        textureParams.minFilter = filter;

        fontParams = new BitmapFontLoader.BitmapFontParameter();
        fontParams.magFilter = filter;
        fontParams.minFilter = filter;

        filter = Texture.TextureFilter.Nearest;
        nearestFontParams = new BitmapFontLoader.BitmapFontParameter();
        nearestFontParams.magFilter = filter;
        nearestFontParams.minFilter = filter;
    }

    /**
     * Texture quality levels, each carrying a folder prefix. The chosen level lives in quality,
     * which starts as NONE.
     */
    public enum TextureQuality {
        LOW("low/"),
        MEDIUM("med/"),
        HIGH("high/"),
        NONE("");

        public final String folder;

        TextureQuality(String prefix) {
            folder = prefix;
        }
    }

    private static final String TAG = "AssetsLoader";

    private static Assets instance;

    private TextureQuality quality = TextureQuality.NONE;

    /**
     * Set to null by release and recreated only by constructing a new Assets.
     */
    private AssetManager manager = new AssetManager();

    public final TextureLoader.TextureParameter defaultTextureParams = new TextureLoader.TextureParameter();

    public final TextureLoader.TextureParameter textureParams;

    public final BitmapFontLoader.BitmapFontParameter fontParams;

    public final BitmapFontLoader.BitmapFontParameter nearestFontParams;
}
