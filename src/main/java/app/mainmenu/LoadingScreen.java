/*
 * Picks a texture quality from the screen height and builds a static stage of background, border
 * and logo. It then queues atlases, images, sounds and fonts on the shared Assets instance, all
 * from the constructor. On each frame the inherited render calls update, which advances loading,
 * and then draw, which fills a white bar in proportion to the manager's progress. When update
 * reports that loading is done, the screen starts the game holder, prepares the configured avatar
 * and switches to the main menu.
 */
package app.mainmenu;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.ui.cooldown.GameHolder;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;

import app.game.AvatarManager;
import app.game.FontUtil;
import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.SoundManager.SoundEffect;

import util.Log2;

import widgets.BackgroundImage;

/**
 * Use this to show while game assets are loading.
 * <p>
 * The texture quality closest to the screen height is chosen, the assets are queued, and a
 * progress bar is drawn until they have all been loaded.
 * </p>
 */
public class LoadingScreen extends BaseScreen {
    /**
     * Set once in loadAssets to span the full screen width at 4% of the height above the bottom;
     * draw scales only its width.
     */
    private Rectangle progressBar;

    public LoadingScreen(Game game) {
        super(game);

        loadAssets();
    }

    private void onLoadingFinished() {
        Log2.info("ScreenLoading", "Carga de recursos terminada.");

        GameHolder.getInstance().start();

        // getOrCreate runs before getInstance, so the avatar manager exists when the saved avatar
        // is looked up.
        AvatarManager.getOrCreate(true);
        AvatarManager.getInstance().getAvatar(GameConfig.getInstance().getAvatar());

        game.setScreen(ScreenId.MAIN_MENU);
    }

    private void loadAssets() {
        final Assets assetManager = Assets.getInstance();

        float screenHeight = Gdx.graphics.getHeight();
        float distLow = Math.abs(320f - screenHeight);
        float distMedium = Math.abs(480f - screenHeight);
        float distHigh = Math.abs(800f - screenHeight);

        Assets.TextureQuality quality;

        // Ties go to the higher quality. For a height of 640, distLow is 320, distMedium is 160
        // and distHigh is 160, so HIGH is chosen because distHigh <= distMedium.
        if (distHigh <= distMedium && distHigh <= distLow) {
            quality = Assets.TextureQuality.HIGH;
        } else if (distMedium <= distLow) {
            quality = Assets.TextureQuality.MEDIUM;
        } else {
            quality = Assets.TextureQuality.LOW;
        }

        // Must run before the asset paths below are built, since they read getQuality().folder.
        assetManager.setQuality(quality);

        TextureRegion textBg = ImageLoader.loadAnimation("background_green.png");
        TextureRegion textFrontBg = ImageLoader.loadAnimation("background_border.png");
        TextureRegion textLogo = ImageLoader.loadAnimation("logo.png");

        /* background */
        BackgroundImage background = new BackgroundImage(this, textBg);
        background.setPosition(0, 0);
        stage.addActor(background);

        Actor backgroundFront = new Image(textFrontBg);
        backgroundFront.setBounds(0, 0, getWidth(), getHeight());
        stage.addActor(backgroundFront);

        /* logo, centered and scaled to 60% of the screen height */
        {
            // Keeps the logo's aspect ratio. For a 1000-pixel-high screen and a 200x100 region,
            // scale is 600/100 = 6, giving a 1200x600 logo at y = 200, centred horizontally.
            float scale = getHeight() * 0.6f / textLogo.getRegionHeight();
            float width = scale * textLogo.getRegionWidth();
            float height = getHeight() * 0.6f;
            float x = (getWidth() - width) / 2;
            float y = (getHeight() - height) / 2;

            Actor backgroundLogo = new Image(textLogo);
            backgroundLogo.setBounds(x, y, width, height);
            stage.addActor(backgroundLogo);
        }

        // The bar is 0.6% of the screen height but never thinner than one pixel; a 100-pixel
        // screen gives 0.6, which is raised to 1.
        float loadingBarHeight = Math.max(getHeight() * 0.006f, 1);
        float loadingBarWidth = getWidth();
        float loadingBarY = getHeight() * 0.04f;

        progressBar = new Rectangle(0, loadingBarY, loadingBarWidth, loadingBarHeight);

        /* imagenes */
        assetManager.load("images/" + assetManager.getQuality().folder + "avatar.atlas",
                TextureAtlas.class);
        assetManager.load("images/" + assetManager.getQuality().folder + "gui.atlas",
                TextureAtlas.class);
        assetManager.load("images/" + assetManager.getQuality().folder + "game.atlas",
                TextureAtlas.class);

        // The mask is loaded from one path for every quality, while the atlases and the red
        // background come from the quality's folder.
        assetManager.load("images/avatar_mask.png", Pixmap.class);
        assetManager.load("images/" + assetManager.getQuality().folder + "background_red.png",
                Texture.class);

        /* sonidos */
        for (SoundEffect sound : SoundEffect.values()) {
            assetManager.load(sound.path, Sound.class);
        }

        /* fuentes */
        if (FontUtil.FONT_SIZES.length != 0) {
            // Each entry of FONT_SIZES queues one Oswald font and one Special font; an empty array
            // falls back to the two unsized files.
            for (int i = 0; i < FontUtil.FONT_SIZES.length; i++) {
                assetManager.load("fonts/Oswald_" + FontUtil.FONT_SIZES[i] + ".fnt",
                        BitmapFont.class);
                assetManager.load("fonts/Special_" + FontUtil.FONT_SIZES[i] + ".fnt",
                        BitmapFont.class);
            }
        } else {
            assetManager.load("fonts/Oswald.fnt", BitmapFont.class);
            assetManager.load("fonts/Special.fnt", BitmapFont.class);
        }
    }

    @Override
    public void update(float dt) {
        // Called once per frame by BaseScreen.render; a true result from Assets.update triggers
        // onLoadingFinished.
        if (Assets.getInstance().update()) onLoadingFinished();
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapes) {
        /* draw a loading progress bar */
        shapes.begin(ShapeType.Filled);
        shapes.setColor(Color.WHITE);
        // The filled width is the bar width times the manager's progress, so a progress of 0.5 on
        // an 800-pixel-wide screen draws 400 pixels. BaseScreen.render calls draw before it begins
        // the game batch, so this shape pass does not overlap the batch.
        shapes.rect(
                progressBar.x,
                progressBar.y,
                progressBar.width * Assets.getInstance().getManager().getProgress(),
                progressBar.height
        );
        shapes.end();
    }
}
