package app.globalchat;

import static app.mainmenu.GameRunner.button;
import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.tapNow;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.Localization;
import app.ingame.ChatPanel;
import app.ingame.PlayerMarker;
import app.mainmenu.BaseScreen;
import app.mainmenu.GameRunner;
import app.mainmenu.MainMenu;
import app.screens.ConfirmDialog;
import app.screens.ResultDialog;
import app.screens.StatsDialog;
import game.dice.Combination;
import game.dice.DieActor;
import game.dice.Participant;
import game.dice.ScoreBoard;
import game.ui.cooldown.Game;
import server.GameServer;
import server.Lobby;
import ui.Button;
import ui.CyclingButton;
import ui.TextButton;
import ui.ToggleSwitch;
import ui.game.PlayerCard;
import ui.text.EditField;

/**
 * An online game from the real menu, logged in, against the server's stand-in on loopback; the
 * other player, Bea, is the test's own session (Peer). She makes the room, so she plays first.
 */
public class OnlineGameTest {
    private static Game game;
    private static GameServer server;
    private GameServer.Player me;
    private Peer bea;
    private OnlineGameScreen board;

    @BeforeClass
    public static void start() throws Exception {
        game = GameRunner.start();
        server = GameServer.start();
        server.lobby.countdownSeconds = 1;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Before
    public void logIn() throws Exception {
        me = GameRunner.logInAsAna(server);
        bea = new Peer(server, "Bea");
    }

    @After
    public void closePeer() throws Exception {
        bea.close();
    }

    // ---- helpers --------------------------------------------------------------------------

    /**
     * Bea makes a room for two with the seconds per turn; the player joins it from the room list
     * (from the menu when not there) and the game starts once both confirm.
     */
    private void startGame(int playTime) throws Exception {
        bea.send("CREATE_ROOM", "room_maxplayers", 2, "room_chat", true, "room_playtime", playTime, "room_type", 0)
                .expect("CREATE_ROOM");
        if (game.getScreen() instanceof MainMenu) {
            BaseScreen menu = (BaseScreen) game.getScreen();
            tap(onRender(() -> button(menu.stage.getRoot(), Localization.get("mainmenu_multiplayer"))));
            assertTrue(waitUntil(10, () -> {
                TextButton rooms = button(menu.stage.getRoot(), Localization.get("mainmenu_multiplayer_rooms"));
                if (rooms != null) {
                    tapNow(rooms);
                }
                return game.getScreen() instanceof RoomListScreen;
            }));
        }
        BaseScreen list = (BaseScreen) game.getScreen();
        assertTrue(waitUntil(10, () -> find(list.stage.getRoot(), PlayerCard.class).size() == 1));
        tap(onRender(() -> find(list.stage.getRoot(), PlayerCard.class).get(0)));
        while (bea.expect("ROOM_STATUS").getInt("status") != Lobby.STARTING) {
            continue;
        }
        bea.send("ROOM_CONFIRM").expect("GAME_START");
        assertTrue(waitUntil(10, () -> game.getScreen() instanceof OnlineGameScreen));
        board = (OnlineGameScreen) game.getScreen();
    }

    private Participant current() throws Exception {
        return onRender(() -> board.getTurnManager().getCurrentPlayer());
    }

    private boolean turnOf(int id) throws Exception {
        return waitUntil(10, () -> board.getTurnManager().getCurrentPlayer().getSlot() == id && board.isReady());
    }

    /** The faces the dice show; on the render thread. */
    private String faces() {
        StringBuilder faces = new StringBuilder();
        for (DieActor die : board.getDice()) {
            faces.append(die.getFace());
        }
        return faces.toString();
    }

    /** The faces that a GAME_REROLL gives, over the ones before it. */
    private static String landed(String before, JSONObject reroll) {
        char[] faces = before.toCharArray();
        JSONArray dice = reroll.getJSONArray("reroll");
        for (int i = 0; i < dice.length(); i++) {
            faces[dice.getJSONObject(i).getInt("index")] = (char) ('0' + dice.getJSONObject(i).getInt("number"));
        }
        return new String(faces);
    }

    /** Bea rolls every die and marks the category; then it is the player's turn. */
    private void beaPlays(Combination category) throws Exception {
        assertTrue(turnOf(bea.player.id));
        String faces = landed("00000", bea.send("GAME_REROLL", "dices", "01234").expect("GAME_REROLL"));
        bea.send("GAME_MARK_MOVE", "gamemove", category.code, "dices", faces).expect("GAME_MARK_MOVE");
        assertTrue(turnOf(me.id));
    }

    /** Taps the roll button; every free die spins until the server's faces come. */
    private JSONObject roll() throws Exception {
        assertTrue(waitUntil(5, board::isReady));
        tap(onRender(() -> find(board.stage.getRoot(), TextButton.class).get(0)));
        JSONObject reroll = bea.expect("GAME_REROLL");
        assertEquals(me.id, reroll.getInt("player_id"));
        // Ready, not only still: the board takes no tap until it has read the landed dice.
        assertTrue(waitUntil(5, board::isReady));
        return reroll;
    }

    /** Waits until the board is idle with the dice on the faces. */
    private boolean shows(String faces) throws Exception {
        return waitUntil(5, () -> board.isReady() && faces().equals(faces));
    }

    /** Taps the category on the sheet shown, the current player's. */
    private void tapCategory(Combination category) throws Exception {
        tap(onRender(() -> find(board.stage.getRoot(), ScoreBoard.class).get(0).getRows().get(category.code)));
    }

    private ConfirmDialog confirmDialog() throws Exception {
        return onRender(() -> find(board.stage.getRoot(), ConfirmDialog.class).get(0));
    }

    // ---- tests ----------------------------------------------------------------------------

    @Test
    public void rollShowsTheFacesTheServerDrew() throws Exception {
        startGame(60);
        beaPlays(Combination.DICE_ONE);
        JSONObject reroll = roll();
        assertEquals("01234", reroll.getString("dices"));
        assertTrue(shows(landed("00000", reroll)));
    }

    @Test
    public void holdAndReleaseDice() throws Exception {
        startGame(60);
        beaPlays(Combination.DICE_ONE);
        roll();
        DieActor first = board.getDice().get(0);
        tap(first);
        JSONObject hold = bea.expect("GAME_DICE_HOLD");
        assertEquals(me.id, hold.getInt("player_id"));
        assertEquals(0, hold.getInt("dice_id"));
        assertTrue(first.isSlotted());
        assertTrue(waitUntil(2, () -> !first.hasActions()));
        tap(first);
        assertEquals(0, bea.expect("GAME_DICE_UNHOLD").getInt("dice_id"));
        assertFalse(first.isSlotted());

        // A held die is not rolled again.
        tap(board.getDice().get(2));
        assertEquals(2, bea.expect("GAME_DICE_HOLD").getInt("dice_id"));
        assertTrue(waitUntil(2, () -> !board.getDice().get(2).hasActions()));
        assertEquals("0134", roll().getString("dices"));
    }

    @Test
    public void markAfterTheConfirmDialogAndTheTurnPasses() throws Exception {
        startGame(60);
        beaPlays(Combination.DICE_ONE);
        Participant ana = current();
        roll();
        String faces = onRender(this::faces);
        int sixes = 6 * (int) faces.chars().filter(c -> c == '6').count();
        tapCategory(Combination.DICE_SIX);
        tap(confirmDialog().getYesButton());
        JSONObject mark = bea.expect("GAME_MARK_MOVE");
        assertEquals(me.id, mark.getInt("player_id"));
        assertEquals(Combination.DICE_SIX.code, mark.getInt("gamemove"));
        assertEquals(faces, mark.getString("dices"));
        assertEquals(sixes, ana.getGame().getScoreOf(Combination.DICE_SIX));
        assertTrue(turnOf(bea.player.id));
    }

    @Test
    public void followTheOtherPlayer() throws Exception {
        startGame(7);
        Participant other = current();
        assertEquals(bea.player.id, other.getSlot());

        // Bea's roll, hold, second roll and mark.
        String faces = landed("00000", bea.send("GAME_REROLL", "dices", "01234").expect("GAME_REROLL"));
        assertTrue(shows(faces));
        bea.send("GAME_DICE_HOLD", "dice_id", 1).expect("GAME_DICE_HOLD");
        assertTrue(waitUntil(5, () -> board.getDice().get(1).isSlotted()));
        faces = landed(faces, bea.send("GAME_REROLL", "dices", "0234").expect("GAME_REROLL"));
        assertTrue(waitUntil(5, () -> board.anyDiceRolling()));
        assertTrue(shows(faces));
        int fives = 5 * (int) faces.chars().filter(c -> c == '5').count();
        bea.send("GAME_MARK_MOVE", "gamemove", Combination.DICE_FIVE.code, "dices", faces).expect("GAME_MARK_MOVE");
        assertTrue(turnOf(me.id));
        assertEquals(fives, other.getGame().getScoreOf(Combination.DICE_FIVE));

        // The player's mark comes after the time ran out: the server's timeout passed the turn,
        // and the refused mark is taken off the sheet.
        Participant ana = current();
        roll();
        tapCategory(Combination.DICE_TWO);
        ConfirmDialog confirm = confirmDialog();
        onRender(() -> {
            assertEquals(me.id, bea.expect("GAME_TIMEOUT").getInt("player_id"));
            tapNow(confirm.getYesButton());
            return null;
        });
        assertEquals(Combination.DICE_TWO.code, bea.expect("GAME_INVALID_MOVE").getInt("gamemove"));
        assertTrue(waitUntil(5, () -> !ana.getGame().isAvailable(Combination.DICE_TWO)));
        assertTrue(waitUntil(5, () -> ana.getGame().isAvailable(Combination.DICE_TWO)));

        // Bea's time runs out: 0 in the category the server chose.
        int timedOut = bea.expect("GAME_TIMEOUT").getInt("gamemove");
        assertEquals(Combination.DICE_ONE.code, timedOut);
        assertTrue(waitUntil(5, () -> !other.getGame().isAvailable(Combination.DICE_ONE)));
        assertEquals(0, other.getGame().getScoreOf(Combination.DICE_ONE));

        // Her marker shows her stats; when she leaves, it fades and the game is over.
        PlayerMarker marker = onRender(() -> find(board.stage.getRoot(), PlayerMarker.class).get(0));
        tap(marker);
        StatsDialog stats = onRender(() -> find(board.stage.getRoot(), StatsDialog.class).get(0));
        assertTrue(waitUntil(10, () -> texts(stats).contains("Bea")));
        tap(onRender(() -> find(stats, ToggleSwitch.class).get(0)));
        assertTrue(onRender(() -> find(board.stage.getRoot(), StatsDialog.class).isEmpty()));
        bea.close();
        assertTrue(waitUntil(10, () -> marker.getColor().a < 1f));
        assertTrue(waitUntil(10, () -> texts(board.stage.getRoot()).contains(Localization.get("game_result_abandon_text"))));
    }

    @Test
    public void chatInTheGame() throws Exception {
        startGame(60);
        CyclingButton chat = onRender(() -> find(board.stage.getRoot(), CyclingButton.class).get(0));
        tap(chat);
        assertTrue(waitUntil(2, () -> !find(board.stage.getRoot(), ChatPanel.class).isEmpty()));
        EditField field = onRender(() -> find(board.stage.getRoot(), EditField.class).get(0));
        GameRunner.hover(field);
        tap(field);
        GameRunner.type("hola Bea");
        GameRunner.keyUp(Input.Keys.ENTER);
        assertEquals("hola Bea", bea.expect("PLAYER_MESSAGE").getString("message"));
        assertTrue(waitUntil(5, () -> texts(board.stage.getRoot()).contains("Ana: hola Bea")));

        // Closed, a message makes the chat button blink; opened, it is there.
        tap(chat);
        assertTrue(waitUntil(2, () -> find(board.stage.getRoot(), ChatPanel.class).isEmpty()));
        bea.send("PLAYER_MESSAGE", "message", "suerte");
        assertTrue(waitUntil(5, chat::hasActions));
        tap(chat);
        assertTrue(waitUntil(5, () -> texts(board.stage.getRoot()).contains("Bea: suerte")));
    }

    @Test
    public void resultAtTheEndThenLeavingOrAbandoning() throws Exception {
        // A second a turn, and every turn runs out: a draw, which counts as won for both.
        server.lobby.turnPauseMillis = 0;
        try {
            startGame(1);
        } finally {
            server.lobby.turnPauseMillis = 1000;
        }
        assertTrue(waitUntil(60, () -> !find(board.stage.getRoot(), ResultDialog.class).isEmpty()));
        ResultDialog result = onRender(() -> find(board.stage.getRoot(), ResultDialog.class).get(0));
        assertTrue(texts(result).containsAll(List.of("Empate!", "Ana", "Bea")));

        // Its OK leaves the game for the room list.
        tap(result.getOkButton());
        assertTrue(waitUntil(10, () -> game.getScreen() instanceof RoomListScreen));

        // In the next game, the back button and yes abandon it, and Bea is told.
        startGame(60);
        tap(onRender(() -> find(board.stage.getRoot(), Button.class).stream().filter(b -> !(b instanceof CyclingButton)).findFirst().get()));
        tap(confirmDialog().getYesButton());
        assertEquals(me.id, bea.expect("GAME_ABANDON").getInt("player_id"));
        assertTrue(waitUntil(10, () -> game.getScreen() instanceof RoomListScreen));
    }
}
