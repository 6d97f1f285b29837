package services;

import com.badlogic.gdx.Gdx;

import game.ui.cooldown.FacebookCallback;

/**
 * Stand-in for the phone's platform services on the desktop: the store page and the ads are only
 * logged, the desktop counts as online, and the Facebook sign-in answers as a signed-in user. The
 * update page and the hooks the online screens call (prepare, onTimeout, onRoomLimitReached/Reset)
 * are logged too.
 */
public class PlatformServices {
    private static final String TAG = "PlatformServices";

    public static void openStore() {
        Gdx.app.log(TAG, "openStore");
    }

    public static void openUpdatePage() {
        Gdx.app.log(TAG, "openUpdatePage");
    }

    public static void prepare() {
        Gdx.app.log(TAG, "prepare");
    }

    public static void onTimeout() {
        Gdx.app.log(TAG, "onTimeout");
    }

    public static void onRoomLimitReached() {
        Gdx.app.log(TAG, "onRoomLimitReached");
    }

    public static void onRoomLimitReset() {
        Gdx.app.log(TAG, "onRoomLimitReset");
    }

    public static void preloadAds() {
        Gdx.app.log(TAG, "preloadAds");
    }

    public static void showInterstitialAd() {
        Gdx.app.log(TAG, "showInterstitialAd");
    }

    /** Whether the network counts as reachable; the desktop is online, a test may cut it. */
    public static boolean online = true;

    public static boolean isOnline() {
        return online;
    }

    public static void requestFacebookLogin(FacebookCallback callback) {
        Gdx.app.log(TAG, "requestFacebookLogin");
        callback.onResult(true, "", "{\"id\":\"1000\",\"name\":\"Desktop\",\"email\":\"desktop@localhost\"}");
    }
}
