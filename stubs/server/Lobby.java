package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lobby of the game server's stand-in: the global chat with its last messages, the rooms
 * with their status and countdown, quick matchmaking, and the game start once a room is full and
 * every player in it confirmed; the game itself is the room's Match, and its chat goes to the
 * room. It only relays between sessions; it plays no one.
 */
public class Lobby {
    public static final int WAITING = 0, COUNTING = 1, STARTING = 2, STARTED = 3;
    /** The chat keeps as many last lines as the client shows. */
    static final int HISTORY = 40;

    /** The seconds a full room counts down before the players are asked to confirm. */
    public int countdownSeconds = 10;

    /**
     * The pause the game makes after a mark before it shows the next turn; the turn timer waits
     * it out too.
     */
    public int turnPauseMillis = 1000;

    /** A room: its settings, the sessions in it in the order they came, its status. */
    static class Room {
        final int id;
        final String name;
        final int maxPlayers;
        final boolean chat;
        final int playtime;
        final int type;
        final String password;
        final boolean quick;
        final List<Session> members = new ArrayList<>();
        final Set<Integer> confirmed = new HashSet<>();
        int status = WAITING;
        long countdownEnd;
        ScheduledFuture<?> countdown;
        /** The game, once started. */
        Match match;

        Room(int id, String name, int maxPlayers, boolean chat, int playtime, int type, String password, boolean quick) {
            this.id = id;
            this.name = name;
            this.maxPlayers = maxPlayers;
            this.chat = chat;
            this.playtime = playtime;
            this.type = type;
            this.password = password;
            this.quick = quick;
        }
    }

    private final List<Session> chat = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Session, Room> roomOf = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "game-server-lobby");
        thread.setDaemon(true);
        return thread;
    });
    private final Random random = new Random();
    private int nextRoomId = 1;

    /**
     * Handles a lobby message of the session; false when the action is none of the lobby's.
     */
    synchronized boolean handle(Session session, JSONObject message) {
        switch (message.optString("action")) {
            case "LEAVEALL":
                leaveAll(session);
                return true;
            case "JOIN_GLOBALCHAT":
                joinChat(session);
                return true;
            case "PLAYER_MESSAGE":
                Room playing = roomOf.get(session);
                if (playing != null && playing.match != null && playing.chat) {
                    roomMessage(session, playing, message.optString("message"));
                } else {
                    chatMessage(session, message.optString("message"));
                }
                return true;
            case "REQ_ROOMS":
                listRooms(session, message.optInt("type", 0));
                return true;
            case "CREATE_ROOM":
                Room room = open(session.player.nick, message.optInt("room_maxplayers", 4),
                        message.optBoolean("room_chat", true), message.optInt("room_playtime", 45),
                        message.optInt("room_type", 0), message.optString("room_password", null), false);
                enter(session, room, "CREATE_ROOM");
                return true;
            case "JOIN_ROOM":
                joinRoom(session, message.optInt("room_id", -1), message.optString("room_password", null));
                return true;
            case "JOIN_QUICKGAME":
                quickGame(session);
                return true;
            case "ROOM_STATUS":
                Room current = roomOf.get(session);
                if (current != null) {
                    send(session, status(current));
                }
                return true;
            case "ROOM_CONFIRM":
                confirm(session);
                return true;
            case "GAME_REROLL":
            case "GAME_DICE_HOLD":
            case "GAME_DICE_UNHOLD":
            case "GAME_MARK_MOVE":
                Room inGame = roomOf.get(session);
                if (inGame != null && inGame.match != null) {
                    play(inGame.match, session, message);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Leaves the chat and the room or game of the session, telling the others; also on a dropped
     * session.
     */
    synchronized void leaveAll(Session session) {
        if (chat.remove(session)) {
            JSONObject leave = action("GLOBALCHAT_LEAVE").put("player_id", session.player.id);
            for (Session other : chat) {
                send(other, leave);
            }
        }
        Room room = roomOf.remove(session);
        if (room == null) {
            return;
        }
        room.members.remove(session);
        if (room.status == STARTED) {
            room.match.abandon(session);
        } else {
            broadcast(room, action("ROOM_LEAVE").put("player", new JSONObject().put("id", session.player.id)));
            if (room.status != WAITING) {
                room.countdown.cancel(false);
                room.status = WAITING;
                broadcast(room, status(room));
            }
        }
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    // ---- the global chat ------------------------------------------------------------------

    private void joinChat(Session session) {
        if (!chat.contains(session)) {
            JSONObject join = action("GLOBALCHAT_JOIN").put("player", player(session));
            for (Session other : chat) {
                send(other, join);
            }
            chat.add(session);
        }
        JSONArray members = new JSONArray();
        for (Session member : chat) {
            members.put(player(member));
        }
        send(session, action("JOIN_GLOBALCHAT").put("result", "OK").put("members", members)
                .put("messages", new JSONArray(history)));
    }

    /**
     * A chat line goes to everyone in the chat, the sender too; a player banned from the chat is
     * told the time left instead (errorcode 601).
     */
    private void chatMessage(Session session, String text) {
        long left = session.player.chatBannedUntil - System.currentTimeMillis();
        if (left > 0) {
            send(session, action("PLAYER_MESSAGE").put("result", "ERROR").put("errorcode", 601).put("time_end", left));
            return;
        }
        if (!chat.contains(session)) {
            return;
        }
        JSONObject line = new JSONObject().put("player", player(session)).put("message", text);
        history.add(line);
        if (history.size() > HISTORY) {
            history.remove(0);
        }
        JSONObject message = action("PLAYER_MESSAGE").put("result", "OK").put("player", player(session)).put("message", text);
        for (Session member : chat) {
            send(member, message);
        }
    }

    // ---- rooms ----------------------------------------------------------------------------

    private void listRooms(Session session, int type) {
        JSONArray list = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.type == type && room.status != STARTED) {
                list.put(data(room));
            }
        }
        send(session, action("REQ_ROOMS").put("rooms", list));
    }

    private Room open(String name, int maxPlayers, boolean chat, int playtime, int type, String password, boolean quick) {
        Room room = new Room(nextRoomId++, name, maxPlayers, chat, playtime, type, password, quick);
        rooms.put(room.id, room);
        return room;
    }

    /**
     * Errorcode 301 for a room that is gone or playing, 300 for a full one, 302 for a wrong
     * password of a private one.
     */
    private void joinRoom(Session session, int roomId, String password) {
        Room room = rooms.get(roomId);
        int error = room == null || room.status == STARTED ? 301
                : room.members.size() >= room.maxPlayers ? 300
                : room.type == 1 && !room.password.equals(password) ? 302 : 0;
        if (error != 0) {
            send(session, action("JOIN_ROOM").put("result", "ERROR").put("errorcode", error));
            return;
        }
        enter(session, room, "JOIN_ROOM");
    }

    /**
     * Puts the player in a quick room that waits for players, or opens one for two.
     */
    private void quickGame(Session session) {
        for (Room room : rooms.values()) {
            if (room.quick && room.status == WAITING && room.members.size() < room.maxPlayers) {
                enter(session, room, "JOIN_QUICKGAME");
                return;
            }
        }
        enter(session, open(session.player.nick, 2, true, 45, 0, null, true), "JOIN_QUICKGAME");
    }

    /**
     * The player leaves wherever else it was, comes in, gets the room's data and is announced to
     * the others; a room that is full now counts down.
     */
    private void enter(Session session, Room room, String action) {
        leaveAll(session);
        rooms.put(room.id, room);
        room.members.add(session);
        roomOf.put(session, room);
        send(session, action(action).put("result", "OK").put("room_data", data(room)));
        JSONObject enter = action("ROOM_ENTER").put("player", player(session));
        for (Session member : room.members) {
            if (member != session) {
                send(member, enter);
            }
        }
        if (room.members.size() == room.maxPlayers) {
            room.status = COUNTING;
            room.countdownEnd = System.currentTimeMillis() + countdownSeconds * 1000L;
            room.countdown = timer.schedule(() -> askConfirmation(room), countdownSeconds, TimeUnit.SECONDS);
            broadcast(room, status(room));
        }
    }

    private synchronized void askConfirmation(Room room) {
        if (room.status != COUNTING) {
            return;
        }
        room.status = STARTING;
        room.confirmed.clear();
        broadcast(room, status(room));
    }

    /**
     * Each confirmation is shown to all; when every player confirmed, the game starts.
     */
    private void confirm(Session session) {
        Room room = roomOf.get(session);
        if (room == null || room.status != STARTING || !room.confirmed.add(session.player.id)) {
            return;
        }
        broadcast(room, action("ROOM_CONFIRM").put("player_id", session.player.id));
        if (room.confirmed.size() < room.members.size()) {
            return;
        }
        room.status = STARTED;
        broadcast(room, status(room));
        JSONArray players = new JSONArray();
        for (Session member : room.members) {
            players.put(player(member));
        }
        room.match = new Match(this, timer, random, room.members, room.playtime * 1000L + turnPauseMillis);
        String dice = room.match.start();
        JSONObject config = new JSONObject().put("chat", room.chat).put("max_players", room.maxPlayers)
                .put("play_time", room.playtime);
        broadcast(room, action("GAME_START").put("config", config).put("start_dices", dice)
                .put("players", players));
    }

    private static void play(Match match, Session session, JSONObject message) {
        String action = message.getString("action");
        switch (action) {
            case "GAME_REROLL":
                match.reroll(session, message.optString("dices"));
                break;
            case "GAME_MARK_MOVE":
                match.mark(session, message.optInt("gamemove", -1), message.optString("dices"));
                break;
            default:
                match.holdOrRelease(session, action, message.optInt("dice_id", -1));
        }
    }

    /** A chat line in a game goes to the room's players, the sender too. */
    private void roomMessage(Session session, Room room, String text) {
        broadcast(room, action("PLAYER_MESSAGE").put("result", "OK").put("player", player(session)).put("message", text));
    }

    private JSONObject status(Room room) {
        JSONObject status = action("ROOM_STATUS").put("status", room.status);
        if (room.status == COUNTING) {
            long left = room.countdownEnd - System.currentTimeMillis();
            status.put("seconds", (int) Math.max(0, (left + 999) / 1000));
        }
        return status;
    }

    private static JSONObject data(Room room) {
        JSONArray players = new JSONArray();
        for (Session member : room.members) {
            players.put(player(member));
        }
        return new JSONObject()
                .put("room_id", room.id)
                .put("room_name", room.name)
                .put("room_maxplayers", room.maxPlayers)
                .put("room_chat", room.chat)
                .put("room_playtime", room.playtime)
                .put("room_type", room.type)
                .put("playersinto", players);
    }

    // ---- sending --------------------------------------------------------------------------

    private static JSONObject action(String action) {
        return new JSONObject().put("action", action);
    }

    private static JSONObject player(Session session) {
        GameServer.Player player = session.player;
        return new JSONObject().put("id", player.id).put("avatar", player.avatar).put("nick", player.nick);
    }

    private static void broadcast(Room room, JSONObject message) {
        for (Session member : room.members) {
            send(member, message);
        }
    }

    private static void send(Session session, JSONObject message) {
        try {
            session.send(message);
        } catch (IOException e) {
            GameServer.log("send failed: " + e);
        }
    }
}
