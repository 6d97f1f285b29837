package game.ui.cooldown;

import app.assets.Assets;
import app.globalchat.GlobalChatScreen;
import app.globalchat.QuickGameScreen;
import app.globalchat.RoomListScreen;
import app.globalchat.ScoreboardScreen;
import app.mainmenu.LoadingScreen;
import app.mainmenu.MainMenu;
import app.mainmenu.ProfileScreen;
import app.mainmenu.RulesScreen;
import app.mainmenu.TutorialScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import services.PlatformServices;
import util.Log2;

/**
 * The application: the shared batch and shape renderer, the screens by id, and the hooks to the
 * platform's services. It opens on the loading screen.
 */
public class Game extends com.badlogic.gdx.Game {
    public SpriteBatch batch;
    public ShapeRenderer shapes;
    /** Whether the platform can open the store page to rate the game. */
    public boolean canRate = true;

    @Override
    public void create() {
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        setScreen(new LoadingScreen(this));
    }

    /**
     * Switches to the given screen and disposes the one left.
     */
    @Override
    public void setScreen(Screen screen) {
        Screen previous = getScreen();
        super.setScreen(screen);
        if (previous != null && previous != screen) {
            previous.dispose();
        }
    }

    /**
     * Builds the screen for the id and switches to it.
     */
    public void setScreen(ScreenId id) {
        switch (id) {
            case MAIN_MENU:
                setScreen(new MainMenu(this));
                break;
            case PROFILE:
                setScreen(new ProfileScreen(this));
                break;
            case ONLINE_QUICKGAME:
                setScreen(new QuickGameScreen(this));
                break;
            case ONLINE_ROOMLIST:
                setScreen(new RoomListScreen(this));
                break;
            case ONLINE_GLOBALCHAT:
                setScreen(new GlobalChatScreen(this));
                break;
            case RULES:
                setScreen(new RulesScreen(this));
                break;
            case TUTORIAL:
                setScreen(new TutorialScreen(this));
                break;
            case ONLINE_SCOREBOARD:
                setScreen(new ScoreboardScreen(this));
                break;
            default:
                Log2.warn("Game", "No screen for " + id);
        }
    }

    /**
     * Runs the runnable on the render thread before the next frame.
     */
    public void post(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    public boolean isOnline() {
        return PlatformServices.isOnline();
    }

    /**
     * On-screen back buttons are shown where the device has no BACK key.
     */
    public boolean hasBackButton() {
        return true;
    }

    public void openStore() {
        PlatformServices.openStore();
    }

    public void openUpdatePage() {
        PlatformServices.openUpdatePage();
    }

    /** Called when the global chat is opened, ahead of a possible onTimeout. */
    public void prepare() {
        PlatformServices.prepare();
    }

    /** Called when the global chat is left after more than a minute in it. */
    public void onTimeout() {
        PlatformServices.onTimeout();
    }

    /** Called when a fifth room in a row is entered. */
    public void onRoomLimitReached() {
        PlatformServices.onRoomLimitReached();
    }

    /** Called when a room is left after the limit was reached. */
    public void onRoomLimitReset() {
        PlatformServices.onRoomLimitReset();
    }

    public void preloadAds() {
        PlatformServices.preloadAds();
    }

    public void showInterstitialAd() {
        PlatformServices.showInterstitialAd();
    }

    public void requestFacebookLogin(FacebookCallback callback) {
        PlatformServices.requestFacebookLogin(callback);
    }

    @Override
    public void dispose() {
        Screen current = getScreen();
        if (current != null) {
            current.dispose();
        }
        batch.dispose();
        shapes.dispose();
        Assets.dispose();
    }
}
