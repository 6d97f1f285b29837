package app.assets;

import g1.Gdx;

import h1.AssetManager;

import i1.BitmapFontLoader;
import i1.TextureLoader;

import o1.Pixmap;
import o1.Texture;

import p1.BitmapFont;
import p1.TextureRegion;
import p1.l_2;

public final class Assets {

    /**
     * If no instance exists yet, one is created first only to be released.
     */
    public static void dispose() {
        Assets.getInstance().release();
    }

    /**
     * Clearing instance makes the next getInstance build a fresh Assets with a new manager; code
     * still holding the old object gets null from getManager.
     */
    private void release() {
        manager.a();
        manager = null;
        instance = null;
    }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    public AssetManager getManager() {
        return manager;
    }

    /**
     * Uses the linear fontParams, never nearestFontParams.
     */
    public BitmapFont getFont(String name) {
        return loadFont(name, fontParams);
    }

    public BitmapFont loadFont(String name, BitmapFontLoader.BitmapFontParameter params) {
        if (!manager.X(name)) {
            Gdx.app.b(TAG, "Texture [" + name + "] is not loaded. Loading now...");
            manager.load(name, BitmapFont.class, params);
            manager.u(name);
        }

        BitmapFont font = manager.y(name, BitmapFont.class);

        // A missing font is only logged; null still goes back to the caller.
        if (font == null) {
            Gdx.app.b(TAG, "BitmapFont [" + name + "] not exists.");
        }
        return font;
    }

    public TextureQuality getQuality() {
        return quality;
    }

    public Pixmap getPixmap(String name) {
        if (!manager.X(name)) {
            Gdx.app.b(TAG, "Pixmap [" + name + "] is not loaded. Loading now...");
            manager.Y(name, Pixmap.class);
            manager.u(name);
        }

        Pixmap Pixmap = manager.y(name, Pixmap.class);

        // As with fonts, a missing pixmap is logged and null returned.
        if (Pixmap == null) {
            Gdx.app.b(TAG, "Pixmap [" + name + "] not exists.");
        }
        return Pixmap;
    }

    /**
     * Unlike the texture, font and pixmap getters, nothing is logged here.
     */
    public k1.b_2 getSkin(String skin) {
        if (!manager.X(skin)) {
            manager.Y(skin, k1.b_2.class);
            manager.u(skin);
        }
        return manager.y(skin, k1.b_2.class);
    }

    public Texture loadTexture(String name, TextureLoader.TextureParameter params) {
        if (!manager.X(name)) {
            Gdx.app.b(TAG, "Texture [" + name + "] is not loaded. Loading now...");
            manager.load(name, Texture.class, params);
            manager.u(name);
        }

        Texture Texture = manager.y(name, Texture.class);

        // A missing texture is logged and null returned.
        if (Texture == null) {
            Gdx.app.b(TAG, "Texture [" + name + "] not exists.");
        }
        return Texture;
    }

    public l_2 getSound(String atlas) {
        if (!manager.X(atlas)) {
            manager.Y(atlas, l_2.class);
            manager.u(atlas);
        }
        return manager.y(atlas, l_2.class);
    }

    public TextureRegion getTextureRegion(String path) {
        return loadTextureRegion(path, defaultTextureParams);
    }

    /**
     * A new region object is made on every call; nothing is cached.
     */
    public TextureRegion loadTextureRegion(String path, TextureLoader.TextureParameter params) {
        Texture texture = loadTexture(path, params);
        return new TextureRegion(texture);
    }

    // Queues an asset; textures and fonts get the shared loading parameters.
    public void load(String path, Class<?> type) {
        if (type == Texture.class) {
            manager.load(path, Texture.class, textureParams);
        } else if (type == BitmapFont.class) {
            manager.load(path, BitmapFont.class, fontParams);
        } else {
            manager.Y(path, type);
        }
    }

    public void setQuality(TextureQuality quality) {
        this.quality = quality;
    }

    public boolean update() {
        return manager.g0();
    }

    /**
     * Field initialisers run before this body, so defaultTextureParams and manager already exist
     * when their filters are set.
     */
    private Assets() {
        Texture.TextureFilter filter = Texture.TextureFilter.Linear;
        defaultTextureParams.g = filter;
        defaultTextureParams.f = filter;

        textureParams = new TextureLoader.TextureParameter();
        textureParams.g = filter;
        textureParams.f = filter;

        fontParams = new BitmapFontLoader.BitmapFontParameter();
        fontParams.e = filter;
        fontParams.d = filter;

        // Only nearestFontParams uses Nearest; every other parameter set built here is Linear.
        filter = Texture.TextureFilter.Nearest;
        nearestFontParams = new BitmapFontLoader.BitmapFontParameter();
        nearestFontParams.e = filter;
        nearestFontParams.d = filter;
    }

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

    private AssetManager manager = new AssetManager();

    public final TextureLoader.TextureParameter defaultTextureParams = new TextureLoader.TextureParameter();

    public final TextureLoader.TextureParameter textureParams;

    public final BitmapFontLoader.BitmapFontParameter fontParams;

    public final BitmapFontLoader.BitmapFontParameter nearestFontParams;
}
