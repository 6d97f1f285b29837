/*
 * Tests logging in from the main menu's MULTIPLAYER button against a GameServer that is started
 * before each test and closed after it. Setup clears the preferences, marks the tutorial played
 * and shows the menu with sCurrentScreen at 2. A login that succeeds is recognised by
 * sCurrentScreen reaching 4. The tests cover anonymous login, Facebook login with its avatar
 * loading limit, upgrading an anonymous account from the profile, and a server that accepts a
 * connection but never answers.
 */
package app.screens;

import static app.mainmenu.GameRunner.button;
import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.AvatarManager;
import app.game.GameConfig;
import app.game.Localization;
import app.mainmenu.BaseScreen;
import app.mainmenu.GameRunner;
import app.mainmenu.MainMenu;
import auth.LoginType;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import server.GameServer;

/**
 * Logging in from the real menu's MULTIPLAYER button, against the server's stand-in.
 */
public class LoginDialogTest {
    private Game game;
    private GameServer server;

    @Before
    public void openMenu() throws Exception {
        game = GameRunner.start();
        server = GameServer.start();
        onRender(() -> {
            Preferences prefs = prefs();
            prefs.clear();
            prefs.putBoolean("tutorial_played", true);
            prefs.putInteger("counter", 0);
            prefs.flush();
            // The page the menu starts on, and the one a failed login must leave unchanged.
            MainMenu.sCurrentScreen = 2;
            game.setScreen(ScreenId.MAIN_MENU);
            return null;
        });
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("gameconfig");
    }

    private MainMenu menu() {
        return (MainMenu) game.getScreen();
    }

    /** Taps MULTIPLAYER, which opens the login dialog while not logged in. */
    private LoginDialog openLogin() throws Exception {
        tap(onRender(() -> button(menu().stage.getRoot(), Localization.get("mainmenu_multiplayer"))));
        // The first LoginDialog found on the menu's stage is the one just opened.
        return onRender(() -> find(menu().stage.getRoot(), LoginDialog.class).get(0));
    }

    private void choose(LoginDialog dialog, String key) throws Exception {
        tap(onRender(() -> button(dialog, Localization.get(key))));
    }

    private boolean inMultiplayerMenu() throws Exception {
        // The login answer arrives without blocking the test, so this polls for up to ten seconds
        // until the page becomes 4.
        return waitUntil(10, () -> MainMenu.sCurrentScreen == 4);
    }

    @Test
    public void anonymousLoginStoresTheNewIdentityAndOpensTheMultiplayerMenu() throws Exception {
        LoginDialog dialog = openLogin();
        choose(dialog, "dialog_login_type_anonymous");

        assertTrue(inMultiplayerMenu());
        GameServer.Player player = server.player(GameConfig.getInstance().getUserId());
        // The server's record for the stored user id must carry the same code the client keeps.
        assertEquals(player.code, GameConfig.getInstance().getUserCode());
        assertEquals(LoginType.ANONYMOUS, GameConfig.getInstance().getLoginType());
        assertTrue(GameConfig.getInstance().isLogged());
        // No DialogScreen remains open over the menu.
        assertTrue(onRender(() -> find(menu().stage.getRoot(), DialogScreen.class).isEmpty()));
    }

    @Test
    public void facebookLoginSendsTheSignInData() throws Exception {
        // Cleared so that logged sees only calls made in this test.
        GameRunner.log.clear();
        choose(openLogin(), "dialog_login_type_facebook");

        assertTrue(inMultiplayerMenu());
        assertTrue(GameRunner.logged("requestFacebookLogin"));
        GameServer.Player player = server.player(GameConfig.getInstance().getUserId());
        // The server's player must hold the Facebook id "1000" sent with the sign-in, and the
        // client keeps the nick and an fb_ avatar built from it.
        assertEquals("1000", player.facebookId);
        assertEquals(LoginType.FACEBOOK, GameConfig.getInstance().getLoginType());
        assertEquals("Desktop", GameConfig.getInstance().getNick());
        assertEquals("fb_1000", GameConfig.getInstance().getAvatar());

        // Ten pictures load at once; asking again for one that waits starts no eleventh.
        int loading = onRender(() -> {
            AvatarManager avatars = AvatarManager.getOrCreate(true);
            // Asks for eleven different pictures, fb_1 to fb_11; the repeat call for fb_11 is for
            // one that is already waiting.
            for (int i = 1; i <= 11; i++) {
                avatars.getAvatar("fb_" + i);
            }
            avatars.getAvatar("fb_11");
            return avatars.getLoadingCount();
        });
        assertEquals(10, loading);
    }

    @Test
    public void anAnonymousUserWhoOpensTheDialogAgainFromTheProfileIsUpgradedToFacebook() throws Exception {
        choose(openLogin(), "dialog_login_type_anonymous");
        assertTrue(inMultiplayerMenu());
        // Kept so the upgrade can be shown to keep the same account rather than create a new one.
        int id = GameConfig.getInstance().getUserId();

        BaseScreen profile = onRender(() -> {
            game.setScreen(ScreenId.PROFILE);
            return (BaseScreen) game.getScreen();
        });
        tap(onRender(() -> button(profile.stage.getRoot(), Localization.get("profile_button_login"))));
        // Success shows the logged label in place of the login button; it is polled for up to ten
        // seconds.
        assertTrue(waitUntil(10, () -> texts(profile.stage.getRoot()).contains(Localization.get("profile_logged"))));
        assertEquals(LoginType.FACEBOOK, GameConfig.getInstance().getLoginType());
        assertEquals(id, GameConfig.getInstance().getUserId());
        assertEquals("1000", server.player(id).facebookId);
    }

    @Test
    public void aServerThatNeverAnswersLeavesTheUserLoggedOutWhileTheSpinnerTurnsAboutItsCentre() throws Exception {
        // The server is closed and a plain ServerSocket is bound to the same host and port. It
        // accepts the client's connection but never replies.
        server.close();
        try (ServerSocket silent = new ServerSocket(GameServer.REQUEST_PORT, 50, InetAddress.getByName(GameServer.HOST))) {
            choose(openLogin(), "dialog_login_type_anonymous");
            LoadingDialog loading = onRender(() -> find(menu().stage.getRoot(), LoadingDialog.class).get(0));
            List<Image> images = onRender(() -> find(loading, Image.class));
            // The last Image in the loading dialog is taken as the spinner.
            Image spinner = images.get(images.size() - 1);
            // The centre is converted to stage coordinates before and after the wait; a spin about
            // the centre leaves it within half a unit.
            Vector2 centre = onRender(() -> spinner.localToStageCoordinates(new Vector2(spinner.getWidth() / 2, spinner.getHeight() / 2)));
            float angle = onRender(spinner::getRotation);
            GameRunner.waitFor(0.3f);
            // The rotation must change by more than one degree within 0.3 seconds.
            assertNotEquals(angle, onRender(spinner::getRotation), 1f);
            Vector2 later = onRender(() -> spinner.localToStageCoordinates(new Vector2(spinner.getWidth() / 2, spinner.getHeight() / 2)));
            assertEquals(centre.x, later.x, 0.5f);
            assertEquals(centre.y, later.y, 0.5f);

            // The request gives up after its five-second read timeout: a null reply. Its
            // connection is closed: the server reads the request, then the end.
            assertTrue(waitUntil(10, () -> !loading.isShowing()));
            // The client's connection waits in the backlog and is accepted only now. Reading to
            // end of stream shows that the client closed it; if it stays open, the five-second
            // timeout makes read throw and the test fail.
            try (Socket accepted = silent.accept()) {
                accepted.setSoTimeout(5000);
                while (accepted.getInputStream().read() != -1) {
                }
            }
        }
        // The unanswered request leaves the user logged out, the menu on page 2 and no dialog
        // open.
        assertFalse(GameConfig.getInstance().isLogged());
        assertEquals(2, MainMenu.sCurrentScreen);
        assertTrue(onRender(() -> find(menu().stage.getRoot(), DialogScreen.class).isEmpty()));
    }
}
