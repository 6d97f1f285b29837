/*
 * Checks the ranking screen end to end. A fresh game and server are started, three players with
 * known points are registered, and the client is logged in as one of them through saved
 * preferences. The test then taps through the menu, waits for the list, checks order and badge
 * text, and goes back.
 */
package app.globalchat;

import static app.mainmenu.GameRunner.button;
import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.GameConfig;
import app.game.Localization;
import app.mainmenu.BaseScreen;
import app.mainmenu.GameRunner;
import app.mainmenu.MainMenu;
import auth.LoginType;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import server.GameServer;
import ui.Button;
import ui.game.ProfileBadge;

/**
 * The ranking opened from the real menu's multiplayer sub-screen, fetched from the server's
 * stand-in.
 */
public class ScoreboardScreenTest {
    private Game game;
    private GameServer server;

    /**
     * A new game runner and server for each test, so players added here do not carry into another
     * test; the server is closed after each one.
     */
    @Before
    public void start() throws Exception {
        game = GameRunner.start();
        server = GameServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void scoreboardListsEveryPlayerBestFirstAndBackReturnsToTheMultiplayerMenu() throws Exception {
        GameServer.Player me = server.newPlayer();
        GameServer.Player best = server.newPlayer();
        GameServer.Player second = server.newPlayer();
        // The nicks, avatar and points are written while holding the server's monitor.
        synchronized (server) {
            me.nick = "Yo";
            me.points = 10;
            best.nick = "Ana";
            best.avatar = "local_f_2";
            best.points = 90;
            second.nick = "Beto";
            second.points = 40;
        }
        // Runs on the render thread: preferences are cleared so that only this login and these
        // flags apply, and the menu's screen index is set before the menu is shown.
        onRender(() -> {
            Preferences prefs = Gdx.app.getPreferences("gameconfig");
            prefs.clear();
            prefs.putBoolean("tutorial_played", true);
            prefs.putInteger("counter", 0);
            prefs.flush();
            GameConfig.getInstance().saveLogin(me.id, me.code, LoginType.ANONYMOUS);
            MainMenu.sCurrentScreen = 4;
            game.setScreen(ScreenId.MAIN_MENU);
            return null;
        });

        tap(onRender(() -> button(((MainMenu) game.getScreen()).stage.getRoot(), Localization.get("mainmenu_multiplayer_scoreboard"))));
        // Waits for all three badges as well as the screen type, since the badges can appear after
        // the screen does.
        assertTrue(waitUntil(10, () -> game.getScreen() instanceof ScoreboardScreen
                && find(((BaseScreen) game.getScreen()).stage.getRoot(), ProfileBadge.class).size() == 3));
        BaseScreen screen = (BaseScreen) game.getScreen();
        List<ProfileBadge> badges = onRender(() -> find(screen.stage.getRoot(), ProfileBadge.class));
        // Best first by points: Ana 90, Beto 40, Yo 10, so the logged-in player comes last.
        assertEquals(List.of("Ana", "Beto", "Yo"), badges.stream().map(b -> b.getPlayer().fullName).collect(Collectors.toList()));
        // The first badge shows rank, name and points, in that order.
        assertEquals(List.of("#1", "Ana", "90"), onRender(() -> texts(badges.get(0))));
        assertEquals("local_f_2", badges.get(0).getPlayer().avatar);

        // The first Button found on the screen is taken as the back button.
        tap(onRender(() -> find(screen.stage.getRoot(), Button.class).get(0)));
        assertTrue(waitUntil(5, () -> game.getScreen() instanceof MainMenu));
        // The menu comes back with the same screen index that was set before the ranking was
        // opened.
        assertEquals(4, MainMenu.sCurrentScreen);
    }
}
