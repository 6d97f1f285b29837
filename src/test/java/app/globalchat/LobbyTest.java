/*
 * Drives the game's real lobby screens end to end against a GameServer on loopback. GameRunner
 * starts the game once and delivers taps, keys and typed text, while each Peer opens its own
 * session to act as another player. Standard output is copied into serverLog so tests can search
 * what was printed, as the keep-alive check does. Each test logs in a new player and moves through
 * the menu, room list, chat, room and game screens, checking shown texts, actors, dialogs and what
 * peers receive. Any test that closes the server starts it again.
 */
package app.globalchat;

import static app.mainmenu.GameRunner.button;
import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.keyUp;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.tapNow;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.type;
import static app.mainmenu.GameRunner.waitFor;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.Localization;
import app.game2.ChatMessageView;
import app.ingame.PlayerMarker;
import app.mainmenu.BaseScreen;
import app.mainmenu.GameRunner;
import app.mainmenu.MainMenu;
import app.screens.ConfirmDialog;
import app.screens.CreateRoomDialog;
import app.screens.DialogScreen;
import app.screens.MessageDialog;
import app.screens.PasswordDialog;
import app.screens.StatsDialog;
import controls.ImageView;
import game.ui.cooldown.Game;
import game.ui.cooldown.GameHolder;
import game.ui.cooldown.RoomTypeSelector;
import server.GameServer;
import ui.Button;
import ui.TextButton;
import ui.ToggleSwitch;
import ui.game.ActionRow;
import ui.game.PlayerCard;
import ui.game.TitledItemPanel;
import ui.text.EditField;
import widgets.OptionSelector;
import widgets.ToggleOptions;

/**
 * The online lobby from the real menu, logged in, against the server's stand-in on loopback;
 * the other players are the test's own sessions (Peer).
 */
public class LobbyTest {
    /**
     * Holds everything printed to System.out for the whole run and only grows; StringBuffer is
     * synchronized, so appends from whatever thread prints do not clash with searches made by the
     * test.
     */
    private static final StringBuffer serverLog = new StringBuffer();
    private static Game game;
    private static GameServer server;
    private GameServer.Player me;
    private final List<Peer> peers = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        PrintStream console = System.out;
        // System.out is replaced before the game and server start, so all their printing passes
        // through here: each byte still reaches the console and is also appended to serverLog.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                // Each byte becomes one char; the keep-alive line searched for in keptAlive is
                // plain ASCII, so it matches as printed.
                serverLog.append((char) b);
            }
        }, true));
        // The game starts once and is shared by every test; the server, unlike it, is restarted by
        // tests that close it.
        game = GameRunner.start();
        startServer();
    }

    private static void startServer() throws Exception {
        server = GameServer.start();
        // A two-second countdown keeps room tests short; the waiting-room test expects this 2 in
        // its starting-in text.
        server.lobby.countdownSeconds = 2;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** A new player logged in as "Ana", no session open, on the menu's PLAY page. */
    @Before
    public void logIn() throws Exception {
        // A new player per test keeps bans and version refusals set on an earlier player from
        // affecting this one.
        me = GameRunner.logInAsAna(server);
    }

    @After
    public void closePeers() throws Exception {
        // JUnit makes a new instance for each test, so peers holds only this test's sessions;
        // closing them removes their rooms before the next test lists rooms.
        for (Peer peer : peers) {
            peer.close();
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    private Peer peer(String nick) throws Exception {
        // Every peer is recorded, so closePeers ends it even when the test fails midway.
        Peer peer = new Peer(server, nick);
        peers.add(peer);
        return peer;
    }

    private BaseScreen screen() {
        return (BaseScreen) game.getScreen();
    }

    /**
     * Polls for up to ten seconds until the current screen has the given type; the assertion
     * message names the class that never appeared.
     */
    private <T extends BaseScreen> T waitScreen(Class<T> type) throws Exception {
        assertTrue("no " + type.getSimpleName(), waitUntil(10, () -> type.isInstance(game.getScreen())));
        return type.cast(game.getScreen());
    }

    /** MULTIPLAYER, then the button of the multiplayer page, once the page has slid in. */
    private void openFromMultiplayer(String key) throws Exception {
        // The menu is kept so the loop below can tell when the game has moved to another screen.
        BaseScreen menu = screen();
        tap(onRender(() -> button(menu.stage.getRoot(), Localization.get("mainmenu_multiplayer"))));
        // The multiplayer page slides in, so its button may be missing at first. Each poll taps it
        // if found and stops once the screen is no longer the menu, so a tap that comes too early
        // is simply repeated.
        assertTrue(waitUntil(10, () -> {
            TextButton target = button(menu.stage.getRoot(), Localization.get(key));
            if (target != null) {
                tapNow(target);
            }
            return game.getScreen() != menu;
        }));
    }

    private RoomListScreen openRoomList() throws Exception {
        openFromMultiplayer("mainmenu_multiplayer_rooms");
        return waitScreen(RoomListScreen.class);
    }

    private <T extends Actor> T first(Group group, Class<T> type) throws Exception {
        // get(0) throws when the group holds no actor of the type, so callers wait for one first
        // wherever it may not exist yet.
        return onRender(() -> find(group, type).get(0));
    }

    private <T extends DialogScreen> T dialog(Class<T> type) throws Exception {
        // screen() is read again on every poll, because the dialog belongs to whichever screen is
        // current when it appears.
        assertTrue(waitUntil(10, () -> !find(screen().stage.getRoot(), type).isEmpty()));
        return first(screen().stage.getRoot(), type);
    }

    private boolean shows(Group group, String text) throws Exception {
        return waitUntil(10, () -> texts(group).contains(text));
    }

    private boolean showsNot(Group group, String text) throws Exception {
        return waitUntil(10, () -> !texts(group).contains(text));
    }

    private static void tapAt(Actor actor, float fx, float fy) throws Exception {
        onRender(() -> {
            // fx and fy are fractions of the actor's size, so 0.75 and 0.5 hit the middle of its
            // right half.
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
            // Stage y grows upward and touch y grows downward, so y is flipped against the screen
            // height before the touch is sent.
            int y = Gdx.graphics.getHeight() - (int) point.y;
            // touchDown then touchUp at the same point, with pointer 0 and button 0, make one tap
            // that bypasses GameRunner.
            Gdx.input.getInputProcessor().touchDown((int) point.x, y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, y, 0, 0);
            return null;
        });
    }

    /** Points at the text field under the group and taps it, as a desktop user does. */
    private void focus(Group group) throws Exception {
        EditField field = first(group, EditField.class);
        GameRunner.hover(field);
        tap(field);
    }

    private void tapButton(Group group, String key) throws Exception {
        tap(onRender(() -> button(group, Localization.get(key))));
    }

    private static String overlay(String field) throws Exception {
        // The GameHolder field is private, so it is read by reflection; tests pass toast or
        // message, and the value can be null, which is why the ban check wraps it in
        // String.valueOf.
        Field text = GameHolder.class.getDeclaredField(field);
        text.setAccessible(true);
        return (String) text.get(GameHolder.getInstance());
    }

    private List<PlayerCard> cards(RoomListScreen list) throws Exception {
        return onRender(() -> find(list.stage.getRoot(), PlayerCard.class));
    }

    private boolean keptAlive(Callable<Void> frames) throws Exception {
        // This is the exact line printed when the server receives ACTIVE from this player on the
        // session port.
        String active = GameServer.SESSION_PORT + " <- " + me.id + " {\"action\":\"ACTIVE\"}";
        // Only log text after this point counts, so a keep-alive printed before the frames does
        // not satisfy the check.
        int from = serverLog.length();
        onRender(frames);
        // After the frames, up to five seconds are allowed for the line to be printed.
        return waitUntil(5, () -> serverLog.indexOf(active, from) >= 0);
    }

    /** Twenty seconds of frames of the screen, at the longest frame time it counts. */
    private Callable<Void> twentySeconds(BaseScreen screen) {
        return () -> {
            // 20 * 30 + 5 = 605 steps of 1/30 s add up to about 20.17 s, just past twenty seconds.
            for (int i = 0; i < 20 * 30 + 5; i++) {
                screen.render(1 / 30f);
            }
            return null;
        };
    }

    /** The owner creates a public room of three, and the game joins it from the room list. */
    private RoomScreen joinRoomOf(Peer owner) throws Exception {
        // The room is public (type 0) so the list's default filter shows it, and its three seats
        // leave room for the game's player and one more.
        owner.send("CREATE_ROOM", "room_maxplayers", 3, "room_chat", true, "room_playtime", 30, "room_type", 0).expect("CREATE_ROOM");
        RoomListScreen list = openRoomList();
        // Exactly one card is expected, since the owner's room is the only one this test made.
        assertTrue(waitUntil(10, () -> find(list.stage.getRoot(), PlayerCard.class).size() == 1));
        tap(first(list.stage.getRoot(), PlayerCard.class));
        return waitScreen(RoomScreen.class);
    }

    private static JSONObject room(Peer peer, int type, String name) throws Exception {
        // Rooms are matched by name, which the tests expect to be the creator's nick; null comes
        // back when no room of that type has the name.
        JSONArray rooms = peer.send("REQ_ROOMS", "type", type).expect("REQ_ROOMS").getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("room_name").equals(name)) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- tests ----------------------------------------------------------------------------

    @Test
    public void globalChat() throws Exception {
        // Bea joins the global chat and says a line before the game arrives, so the history the
        // game shows on joining must include it.
        Peer bea = peer("Bea").send("JOIN_GLOBALCHAT");
        bea.expect("JOIN_GLOBALCHAT");
        bea.send("PLAYER_MESSAGE", "message", "hola a todos").expect("PLAYER_MESSAGE");

        RoomListScreen list = openRoomList();
        // The first ToggleSwitch on the room list opens the global chat; the second opens room
        // creation, as other tests use it.
        tap(onRender(() -> find(list.stage.getRoot(), ToggleSwitch.class).get(0)));
        GlobalChatScreen chat = waitScreen(GlobalChatScreen.class);
        Group root = chat.stage.getRoot();
        assertTrue(shows(root, "hola a todos"));
        assertTrue(onRender(() -> find(root, TitledItemPanel.class).stream().anyMatch(m -> m.subtitle.equals("Bea"))));
        // Bea is told of the game's player joining, identified by its id.
        assertEquals(me.id, bea.expect("GLOBALCHAT_JOIN").getJSONObject("player").getInt("id"));

        // Typed and sent with Enter; a second line within 1.2 s is dropped with the toast.
        focus(root);
        // The spaces around the text are trimmed from what is sent.
        type("  hola Bea  ");
        keyUp(Input.Keys.ENTER);
        JSONObject mine = bea.expect("PLAYER_MESSAGE");
        assertEquals("hola Bea", mine.getString("message"));
        assertEquals("Ana", mine.getJSONObject("player").getString("nick"));
        assertTrue(shows(root, "hola Bea"));
        type("otra");
        keyUp(Input.Keys.ENTER);
        // The second line came well within 1.2 s, so instead of being sent it raises the very-fast
        // toast.
        assertEquals(Localization.get("globalchat_very_fast"), overlay("toast"));
        // 1.3 s passes the 1.2 s limit, so the next line is sent.
        waitFor(1.3f);
        type("x".repeat(175));
        keyUp(Input.Keys.ENTER);
        // 175 typed characters reach Bea cut to 170.
        assertEquals(170, bea.expect("PLAYER_MESSAGE").getString("message").length());

        // Another player's line, then the avatar of its row opens that player's stats.
        bea.send("PLAYER_MESSAGE", "message", "adios");
        assertTrue(shows(root, "adios"));
        ActionRow row = onRender(() -> {
            List<ActionRow> rows = find(root, ActionRow.class);
            ActionRow last = rows.get(rows.size() - 1);
            // Scrolled to the bottom, as the user would drag it, so the row is in view.
            ScrollPane messages = (ScrollPane) last.getParent().getParent();
            messages.layout();
            messages.setScrollY(messages.getMaxY());
            messages.updateVisualScroll();
            return last;
        });
        // The row's first ImageView is the avatar that opens the stats.
        tap(first(row, ImageView.class));
        StatsDialog stats = dialog(StatsDialog.class);
        assertTrue(shows(stats, "Bea"));
        onRender(() -> {
            // onClose is called through onRender rather than by a tap, so the chat is in front
            // again for the next checks.
            stats.onClose();
            return null;
        });

        // A leaving player leaves the member list.
        bea.close();
        // The member list is polled until no entry has Bea's subtitle.
        assertTrue(waitUntil(10, () -> find(root, TitledItemPanel.class).stream().noneMatch(m -> m.subtitle.equals("Bea"))));

        // A player banned from the chat is told for how long.
        synchronized (server.lobby) {
            // Changed under the lobby's monitor; a ban of 90 minutes is expected to read as 1 in
            // the ban_hour text.
            me.chatBannedUntil = System.currentTimeMillis() + 90 * 60000;
        }
        // Waiting past the 1.2 s limit again lets the line reach the ban check instead of raising
        // the speed toast.
        waitFor(1.3f);
        type("hola");
        keyUp(Input.Keys.ENTER);
        String banned = Localization.get("ban_chat_notification_text") + String.format(Localization.get("ban_hour"), 1);
        // startsWith is used because the notice may go on after the hour count.
        assertTrue(waitUntil(10, () -> String.valueOf(overlay("message")).startsWith(banned)));
    }

    @Test
    public void roomListFilteredAndRefreshed() throws Exception {
        // Bea's room is public and Carl's is private with a password; the list opens on public
        // rooms, so only Bea's card is expected at first.
        peer("Bea").send("CREATE_ROOM", "room_maxplayers", 3, "room_chat", true, "room_playtime", 30, "room_type", 0)
                .expect("CREATE_ROOM");
        peer("Carl").send("CREATE_ROOM", "room_maxplayers", 2, "room_chat", false, "room_playtime", 60, "room_type", 1,
                "room_password", "abc").expect("CREATE_ROOM");

        RoomListScreen list = openRoomList();
        Group root = list.stage.getRoot();
        assertTrue(waitUntil(10, () -> find(root, PlayerCard.class).size() == 1));
        PlayerCard card = cards(list).get(0);
        // Bea's card shows her nick, the localized yes for chat, and 30 for play time.
        assertTrue(texts(card).containsAll(List.of("Bea", Localization.get("general_yes"), "30")));
        // Three seats for three players, the first one Bea's avatar, the others still empty.
        List<ImageView> seats = onRender(() -> find(card, ImageView.class));
        // There is one ImageView per seat, matching room_maxplayers 3.
        assertEquals(3, seats.size());
        int[] seat = onRender(() -> {
            // A frame is drawn first, so pixelNow reads the current image at each seat's centre in
            // stage coordinates.
            game.render();
            Vector2 a = seats.get(0).localToStageCoordinates(new Vector2(seats.get(0).getWidth() / 2, seats.get(0).getHeight() / 2));
            Vector2 b = seats.get(1).localToStageCoordinates(new Vector2(seats.get(1).getWidth() / 2, seats.get(1).getHeight() / 2));
            return new int[] {GameRunner.pixelNow((int) a.x, (int) a.y), GameRunner.pixelNow((int) b.x, (int) b.y)};
        });
        // An avatar and an empty seat are expected to differ in colour at their centres.
        assertNotEquals(seat[0], seat[1]);
        assertFalse(texts(root).contains(Localization.get("roomlist_tip_text")));

        // The private filter shows only Carl's room; a room made meanwhile comes with the next poll.
        tapAt(first(root, RoomTypeSelector.class), 0.75f, 0.5f);
        // The tap at 0.75 of the selector's width, in its right half, picks private rooms, so
        // Bea's public room drops out and Carl's shows.
        assertTrue(waitUntil(10, () -> texts(root).contains("Carl") && !texts(root).contains("Bea")));
        peer("Dan").send("CREATE_ROOM", "room_maxplayers", 4, "room_chat", true, "room_playtime", 45, "room_type", 1,
                "room_password", "xyz").expect("CREATE_ROOM");
        // Only three seconds are allowed: Dan's room has to arrive through the list's own periodic
        // request, with no tap in between.
        assertTrue(waitUntil(3, () -> texts(root).contains("Dan")));
        assertEquals(2, cards(list).size());

        // With no room left, the tip.
        for (Peer peer : peers) {
            // Closing all three sessions removes their rooms.
            peer.close();
        }
        assertTrue(waitUntil(10, () -> find(root, PlayerCard.class).isEmpty()));
        assertTrue(texts(root).contains(Localization.get("roomlist_tip_text")));
    }

    @Test
    public void createPublicAndPrivateRooms() throws Exception {
        Peer bea = peer("Bea");
        RoomListScreen list = openRoomList();
        // The second ToggleSwitch opens the create-room dialog.
        tap(onRender(() -> find(list.stage.getRoot(), ToggleSwitch.class).get(1)));
        CreateRoomDialog create = dialog(CreateRoomDialog.class);
        // The selectors come in the order chat, players, time, and one tap each moves yes to no,
        // four to two and 45 to 60.
        List<OptionSelector> options = onRender(() -> find(create, OptionSelector.class));
        // Chat yes -> no, four players -> two, 45 s -> 60 s.
        tap(options.get(0));
        tap(options.get(1));
        tap(options.get(2));
        tapButton(create, "dialog_createroom_createroom");

        RoomScreen room = waitScreen(RoomScreen.class);
        // The room screen shows chat off as the localized no, along with the owner, seat count and
        // time.
        assertTrue(shows(room.stage.getRoot(), Localization.get("general_no")));
        assertTrue(texts(room.stage.getRoot()).containsAll(List.of("Ana", "2", "60")));
        // Bea reads the new room from the server's public list to check the values the dialog
        // sent.
        JSONObject made = room(bea, 0, "Ana");
        assertEquals(2, made.getInt("room_maxplayers"));
        assertFalse(made.getBoolean("room_chat"));
        assertEquals(60, made.getInt("room_playtime"));

        // Back to the list; a private room needs a password of at least three characters, of
        // lower case letters and digits ("aB" gives "a").
        tap(first(room.stage.getRoot(), Button.class));
        // The room's first Button, tapped above, is its back button, which returns to the list.
        RoomListScreen again = waitScreen(RoomListScreen.class);
        tap(onRender(() -> find(again.stage.getRoot(), ToggleSwitch.class).get(1)));
        CreateRoomDialog second = dialog(CreateRoomDialog.class);
        // One tap on ToggleOptions moves the room type from public to private.
        tap(first(second, ToggleOptions.class));
        assertTrue(texts(second).contains(Localization.get("dialog_createroom_private")));
        tapButton(second, "dialog_createroom_createroom");
        PasswordDialog password = dialog(PasswordDialog.class);
        focus(password);
        // Only lower case letters and digits are kept, so "aB" leaves "a", which is under three
        // characters.
        type("aB");
        tap(password.getOkButton());
        waitFor(0.3f);
        // After 0.3 s the password dialog is still showing, because "a" was refused.
        assertTrue(onRender(password::isShowing));
        focus(password);
        // This is typed after the "a" kept in the field, giving "ac1", which is accepted.
        type("c1");
        tap(password.getOkButton());
        waitScreen(RoomScreen.class);
        assertEquals(1, room(bea, 1, "Ana").getInt("room_type"));
        // A wrong password is refused with errorcode 302, while "ac1" gets Bea in.
        assertEquals(302, bea.send("JOIN_ROOM", "room_id", room(bea, 1, "Ana").getInt("room_id"), "room_password", "ab")
                .expect("JOIN_ROOM").getInt("errorcode"));
        assertEquals("OK", bea.send("JOIN_ROOM", "room_id", room(bea, 1, "Ana").getInt("room_id"), "room_password", "ac1")
                .expect("JOIN_ROOM").getString("result"));
    }

    @Test
    public void joinRoomsAndTheirRefusals() throws Exception {
        Peer bea = peer("Bea");
        // Bea's room has three seats; Dan's has two, and Eve's joining fills it.
        bea.send("CREATE_ROOM", "room_maxplayers", 3, "room_chat", true, "room_playtime", 45, "room_type", 0).expect("CREATE_ROOM");
        Peer dan = peer("Dan");
        dan.send("CREATE_ROOM", "room_maxplayers", 2, "room_chat", true, "room_playtime", 45, "room_type", 0).expect("CREATE_ROOM");
        int danRoom = room(dan, 0, "Dan").getInt("room_id");
        peer("Eve").send("JOIN_ROOM", "room_id", danRoom).expect("JOIN_ROOM");

        // A full room.
        RoomListScreen list = openRoomList();
        Group root = list.stage.getRoot();
        // Both public rooms are listed, the full one included.
        assertTrue(waitUntil(10, () -> find(root, PlayerCard.class).size() == 2));
        tap(onRender(() -> find(root, PlayerCard.class).stream().filter(c -> texts(c).contains("Dan")).findFirst().get()));
        // Tapping the full room brings a message dialog instead of a room screen.
        MessageDialog error = dialog(MessageDialog.class);
        assertTrue(shows(error, Localization.get("roomlist_room_filled")));
        tap(error.getOkButton());

        // A public room: in, with Bea, who hears of it.
        tap(onRender(() -> find(root, PlayerCard.class).stream().filter(c -> texts(c).contains("Bea")).findFirst().get()));
        RoomScreen room = waitScreen(RoomScreen.class);
        // Two seats are shown: Bea's and the game's player's.
        assertTrue(waitUntil(10, () -> find(room.stage.getRoot(), ChatMessageView.class).size() == 2));
        assertEquals(me.id, bea.expect("ROOM_ENTER").getJSONObject("player").getInt("id"));
        // The back button leaves the room, and Bea is told with ROOM_LEAVE.
        tap(first(room.stage.getRoot(), Button.class));
        assertEquals(me.id, bea.expect("ROOM_LEAVE").getJSONObject("player").getInt("id"));
        RoomListScreen again = waitScreen(RoomListScreen.class);
        Group listRoot = again.stage.getRoot();

        // A private room: a wrong password, then a room gone while the password was typed.
        Peer carl = peer("Carl");
        carl.send("CREATE_ROOM", "room_maxplayers", 2, "room_chat", true, "room_playtime", 45, "room_type", 1,
                "room_password", "abc").expect("CREATE_ROOM");
        // The right half of the selector is the private filter, where Carl's room shows.
        tapAt(first(listRoot, RoomTypeSelector.class), 0.75f, 0.5f);
        assertTrue(waitUntil(10, () -> texts(listRoot).contains("Carl")));
        tap(first(listRoot, PlayerCard.class));
        PasswordDialog password = dialog(PasswordDialog.class);
        focus(password);
        type("abd");
        tap(password.getOkButton());
        MessageDialog wrong = dialog(MessageDialog.class);
        // A wrong password gives the incorrect-password message and keeps the player on the list.
        assertTrue(shows(wrong, Localization.get("roomlist_incorrect_password")));
        tap(wrong.getOkButton());

        tap(first(listRoot, PlayerCard.class));
        PasswordDialog retry = dialog(PasswordDialog.class);
        // Carl leaves every room. Waiting for his REQ_ROOMS reply means the server has handled
        // LEAVEALL before the password is sent, so the room is gone when the game asks to join.
        carl.send("LEAVEALL").send("REQ_ROOMS", "type", 1).expect("REQ_ROOMS");
        focus(retry);
        type("abc");
        tap(retry.getOkButton());
        // A correct password for a room that no longer exists gives the not-exists message.
        assertTrue(shows(dialog(MessageDialog.class), Localization.get("roomlist_room_notexists")));
    }

    @Test
    public void quickGamePutsThePlayerInARoom() throws Exception {
        Peer bea = peer("Bea");
        // Bea is queued for a quick game first, so the game's player is matched into a room with
        // her.
        bea.send("JOIN_QUICKGAME").expect("JOIN_QUICKGAME");
        openFromMultiplayer("mainmenu_multiplayer_quickgame");
        RoomScreen room = waitScreen(RoomScreen.class);
        assertTrue(waitUntil(10, () -> find(room.stage.getRoot(), ChatMessageView.class).size() == 2));
        assertEquals(me.id, bea.expect("ROOM_ENTER").getJSONObject("player").getInt("id"));

        // Bea leaves before confirming; the room waits again and its back button leads to the
        // multiplayer page.
        bea.close();
        // Her seat goes, leaving the game's player alone.
        assertTrue(waitUntil(10, () -> find(room.stage.getRoot(), ChatMessageView.class).size() == 1));
        assertTrue(shows(room.stage.getRoot(), Localization.get("roominto_waiting")));
        tap(first(room.stage.getRoot(), Button.class));
        waitScreen(MainMenu.class);
        assertEquals(4, MainMenu.sCurrentScreen);
    }

    @Test
    public void waitInARoomUntilTheGameStarts() throws Exception {
        Peer bea = peer("Bea");
        RoomScreen room = joinRoomOf(bea);
        Group root = room.stage.getRoot();
        // Alone with Bea in a room of three, the game waits.
        assertTrue(shows(root, Localization.get("roominto_waiting")));
        // Twenty seconds of frames while waiting in the room must send at least one ACTIVE
        // keep-alive.
        assertTrue(keptAlive(twentySeconds(room)));

        // Carl comes and goes.
        Peer carl = peer("Carl");
        carl.send("JOIN_ROOM", "room_id", room(carl, 0, "Bea").getInt("room_id")).expect("JOIN_ROOM");
        // Carl fills all three seats, so the countdown of countdownSeconds, 2, is shown.
        assertTrue(waitUntil(10, () -> find(root, ChatMessageView.class).size() == 3));
        assertTrue(shows(root, String.format(Localization.get("roominto_starting_in"), 2)));
        carl.close();
        // When Carl leaves, the seats drop to two and the room goes back to waiting.
        assertTrue(waitUntil(10, () -> find(root, ChatMessageView.class).size() == 2));
        assertTrue(shows(root, Localization.get("roominto_waiting")));

        // Dan fills the room: the countdown, then each confirmation marked, then the game.
        Peer dan = peer("Dan");
        dan.send("JOIN_ROOM", "room_id", room(dan, 0, "Bea").getInt("room_id")).expect("JOIN_ROOM");
        assertTrue(shows(root, String.format(Localization.get("roominto_starting_in"), 2)));
        // After the countdown the game confirms on its own, and Bea receives ROOM_CONFIRM with its
        // player id before any peer has confirmed.
        assertEquals(me.id, bea.expect("ROOM_CONFIRM").getInt("player_id"));
        assertTrue(shows(root, Localization.get("roominto_confirming")));
        List<Color> marks = onRender(() -> {
            List<Color> colors = new ArrayList<>();
            for (ChatMessageView seat : find(root, ChatMessageView.class)) {
                // The first Image in each seat carries that seat's confirmation colour.
                colors.add(find(seat, Image.class).get(0).getColor());
            }
            return colors;
        });
        // Only the second seat, the game's player who joined second, is green; Bea and Dan have
        // not confirmed yet.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.RED), marks);
        bea.send("ROOM_CONFIRM");
        dan.send("ROOM_CONFIRM");
        // Once all three have confirmed, GAME_START lists the three players and the room's 30 s
        // play time from joinRoomOf.
        JSONObject start = dan.expect("GAME_START");
        assertEquals(3, start.getJSONArray("players").length());
        assertEquals(30, start.getJSONObject("config").getInt("play_time"));
        OnlineGameScreen board = waitScreen(OnlineGameScreen.class);
        assertEquals(3, (int) onRender(() -> find(board.stage.getRoot(), PlayerMarker.class).size()));
    }

    @Test
    public void backInARoomAnswersTheDialogInFront() throws Exception {
        Peer bea = peer("Bea");
        RoomScreen room = joinRoomOf(bea);
        // Tapping a seat opens that player's stats.
        tap(first(room.stage.getRoot(), ChatMessageView.class));
        StatsDialog stats = dialog(StatsDialog.class);
        // Closing the server while the stats are open brings the connection-loss notice in front
        // of them.
        server.close();
        try {
            MessageDialog lost = dialog(MessageDialog.class);
            assertTrue(shows(lost, Localization.get("connection_error_loss")));
            // The notice in front takes the key and stays, as it cannot be closed; the stats stay.
            GameRunner.keyDown(Input.Keys.BACK);
            assertTrue(onRender(() -> lost.isShowing() && stats.isShowing()));
        } finally {
            // The server is started again even if an assertion fails, since every later test in
            // the class uses the same server field.
            startServer();
        }
    }

    @Test
    public void banUpdateAndLostConnectionNotices() throws Exception {
        // A multiplayer ban.
        synchronized (server) {
            // Under a two-hour ban, less than two hours are left by the time the notice shows, and
            // it is expected to read as 1 in ban_hour.
            me.bannedUntil = System.currentTimeMillis() + 2 * 3600000;
        }
        RoomListScreen list = openRoomList();
        // Opening the room list connects, and the ban comes back as a message dialog.
        MessageDialog ban = dialog(MessageDialog.class);
        assertTrue(shows(ban, Localization.get("ban_multiplayer_title")));
        String text = Localization.get("ban_multiplayer_text") + String.format(Localization.get("ban_hour"), 1);
        assertTrue(onRender(() -> texts(ban).stream().anyMatch(t -> t.startsWith(text))));
        tap(ban.getOkButton());
        MainMenu menu = waitScreen(MainMenu.class);
        assertEquals(2, MainMenu.sCurrentScreen);

        // An old version: the update dialog, whose yes opens the update page.
        synchronized (server) {
            me.bannedUntil = 0;
            // Raising minVersion to 7 makes the handshake fail the version check, as the update
            // dialog below shows.
            server.minVersion = 7;
        }
        // Cleared so logged() only finds an openUpdatePage call made by the yes tap below.
        GameRunner.log.clear();
        openFromMultiplayer("mainmenu_multiplayer_quickgame");
        // The quick game screen opens first, and the version refusal then appears on it as a
        // confirm dialog.
        waitScreen(QuickGameScreen.class);
        ConfirmDialog update = dialog(ConfirmDialog.class);
        assertTrue(shows(update, Localization.get("connection_error_160_title")));
        tap(update.getYesButton());
        assertTrue(GameRunner.logged("openUpdatePage"));
        waitScreen(MainMenu.class);
        synchronized (server) {
            // Set back to 6 so the next connections pass the version check.
            server.minVersion = 6;
        }

        // In the chat, kept alive; then the server goes away.
        openRoomList();
        tap(onRender(() -> find(screen().stage.getRoot(), ToggleSwitch.class).get(0)));
        GlobalChatScreen chat = waitScreen(GlobalChatScreen.class);
        // Only the game's player is in the chat, so there is one member entry.
        assertTrue(waitUntil(10, () -> find(chat.stage.getRoot(), TitledItemPanel.class).size() == 1));
        assertTrue(keptAlive(twentySeconds(chat)));
        // The server going away while the chat is open brings the connection-lost notice, whose OK
        // leads back to the menu.
        server.close();
        try {
            MessageDialog lost = dialog(MessageDialog.class);
            assertTrue(shows(lost, Localization.get("online_connection_lose")));
            tap(lost.getOkButton());
            waitScreen(MainMenu.class);
            assertEquals(2, MainMenu.sCurrentScreen);
        } finally {
            startServer();
        }
    }
}
