/*
 * Opens a StatsDialog on the main menu's stage, with a skin built from gui.atlas regions, and
 * checks the stats it loads from a GameServer started for each test. StatsManager is reset before
 * each test so that no stats are cached from an earlier one. load asks the dialog for a player id
 * and waits up to ten seconds until either the error text or a line starting like the wins text
 * appears, then returns every label text. The tests check position, nick, avatar, wins, losses and
 * rate, the use of cached stats, a fetch with no callback, and an unknown id.
 */
package app.screens;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.ImageLoader;
import app.game.Localization;
import app.game.StatsManager;
import app.mainmenu.GameRunner;
import app.mainmenu.MainMenu;
import controls.AvatarButton;
import game.ui.cooldown.Game;
import server.GameServer;

/**
 * A player's stats fetched from the server's stand-in, in the dialog over the real menu.
 */
public class StatsDialogTest {
    private Game game;
    private GameServer server;
    private StatsDialog dialog;

    @Before
    public void openDialog() throws Exception {
        game = GameRunner.start();
        server = GameServer.start();
        // An empty cache, so the first load of each player must reach the server.
        StatsManager.resetInstance();
        dialog = onRender(() -> {
            TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
            DialogScreen.Skin skin = new DialogScreen.Skin();
            skin.frameRegion = gui.findRegion("dialog_body");
            skin.buttonRegion = gui.findRegion("button_normal");
            skin.buttonPressedRegion = gui.findRegion("button_pressed");
            skin.switchOnRegion = gui.findRegion("button_small_normal");
            skin.switchOffRegion = gui.findRegion("button_small_pressed");
            skin.switchKnobRegion = gui.findRegion("icon_close");
            StatsDialog stats = new StatsDialog(((MainMenu) game.getScreen()).stage, skin);
            stats.returnToPrevious();
            return stats;
        });
    }

    @After
    public void close() throws Exception {
        server.close();
        onRender(() -> {
            // Closes the dialog after each test, on the same onRender path the test used to open
            // it.
            dialog.onClose();
            return null;
        });
    }

    private List<String> load(int id) throws Exception {
        onRender(() -> {
            dialog.loadStats(id);
            return null;
        });
        String error = Localization.get("dialog_stats_error");
        // Only the first four characters of the wins text are matched, so the line can be
        // recognised without knowing the count filled in.
        String win = Localization.get("dialog_stats_win").substring(0, 4);
        assertTrue(waitUntil(10, () -> texts(dialog).contains(error) || texts(dialog).stream().anyMatch(t -> t.startsWith(win))));
        return onRender(() -> texts(dialog));
    }

    @Test
    public void statsShowTheAvatarPositionNickWinsLossesAndRateAndAreKept() throws Exception {
        GameServer.Player leader = server.newPlayer();
        GameServer.Player player = server.newPlayer();
        // Players are changed while holding the server's monitor.
        synchronized (server) {
            leader.points = 90;
            player.nick = "Ana";
            player.avatar = "local_f_2";
            player.win = 3;
            player.lose = 1;
            player.points = 40;
        }

        List<String> shown = load(player.id);
        // Position #2 follows from the leader's 90 points against 40. The rate is 3 wins out of 3
        // + 1 games, which is 75%.
        assertTrue(shown.containsAll(List.of("#2", "Ana", String.format(Localization.get("dialog_stats_win"), 3),
                String.format(Localization.get("dialog_stats_lose"), 1), "75%")));
        AvatarButton avatar = onRender(() -> find(dialog, AvatarButton.class).get(0));
        // The stored avatar local_f_2 must be drawn from the avatar_woman region with index 2.
        assertSame(ImageLoader.loadImage("avatar.atlas").findRegion("avatar_woman", 2), avatar.getAvatarImage().getRegion());

        // Asked again, the stats come from the cache, not the server.
        synchronized (server) {
            player.nick = "Bea";
        }
        assertTrue(load(player.id).contains("Ana"));

        // A call without a callback fetches too, and a call for the same player meanwhile takes
        // its answer.
        GameServer.Player other = server.newPlayer();
        synchronized (server) {
            other.nick = "Cai";
        }
        // The fetch starts with no callback, and the dialog's load for the same id must still end
        // with its answer.
        StatsManager.getInstance().fetchStats(other.id, null);
        assertTrue(load(other.id).contains("Cai"));
    }

    @Test
    public void aWrongAnswerShowsTheErrorText() throws Exception {
        // No player with id 99 was created, so the answer is the error text.
        List<String> shown = load(99);
        assertTrue(shown.contains(Localization.get("dialog_stats_error")));
        // No position line starting with "#" is shown next to the error.
        assertTrue(shown.stream().noneMatch(text -> text.startsWith("#")));
    }
}
