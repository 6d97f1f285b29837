package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game of a started room, in the game server's stand-in: the turns in the order the players
 * came, the five dice it draws itself, each player's sheet of eleven categories, the turn timer,
 * and the result at the end. Every action is echoed to all players of the room, the sender too.
 * It is driven under the lobby's lock.
 */
class Match {
    /**
     * The categories of a sheet, by the game's codes: 0-5 the numbers, then ESCALERA, FULL,
     * POKER, GENERALA, GENERALA_D.
     */
    static final int CATEGORIES = 11;
    static final int ESCALERA = 6, FULL = 7, POKER = 8, GENERALA = 9, GENERALA_D = 10;

    private final Object lock;
    private final ScheduledExecutorService timer;
    private final Random random;
    private final long turnMillis;
    private final List<Session> players;
    /** Each player's scores by category code, null where not written yet. */
    private final Map<Session, Integer[]> sheets = new HashMap<>();
    private final int[] faces = new int[5];
    private int current;
    private int rolls;
    private ScheduledFuture<?> turnTimer;
    boolean over;

    Match(Object lock, ScheduledExecutorService timer, Random random, List<Session> players, long turnMillis) {
        this.lock = lock;
        this.timer = timer;
        this.random = random;
        this.players = new ArrayList<>(players);
        this.turnMillis = turnMillis;
        for (Session session : players) {
            sheets.put(session, new Integer[CATEGORIES]);
        }
    }

    /**
     * The first faces, as GAME_START carries them; the first player's turn starts.
     */
    String start() {
        for (int i = 0; i < faces.length; i++) {
            faces[i] = 1 + random.nextInt(6);
        }
        startTurn();
        return faceString();
    }

    /**
     * Draws the faces of the dice of the given indices for the player whose turn it is (three
     * rolls a turn). Five equal faces on the first roll, with the generala still to be written,
     * end the game: that player wins, as the game shows.
     */
    void reroll(Session session, String dices) {
        if (!isTurnOf(session) || rolls >= 3 || !dices.matches("[0-4]{1,5}")) {
            return;
        }
        rolls++;
        JSONArray reroll = new JSONArray();
        for (char index : dices.toCharArray()) {
            int die = index - '0';
            faces[die] = 1 + random.nextInt(6);
            reroll.put(new JSONObject().put("index", die).put("roll", 8 + random.nextInt(7)).put("number", faces[die]));
        }
        broadcast(action("GAME_REROLL", session).put("dices", dices).put("reroll", reroll));
        Integer[] sheet = sheets.get(session);
        boolean generalaOpen = sheet[GENERALA] == null || (sheet[GENERALA] > 0 && sheet[GENERALA_D] == null);
        if (rolls == 1 && counts()[faces[0] - 1] == 5 && generalaOpen) {
            end(List.of(session));
        }
    }

    /** A hold or release of the player whose turn it is, passed on. */
    void holdOrRelease(Session session, String action, int die) {
        if (isTurnOf(session) && rolls > 0 && die >= 0 && die < faces.length) {
            broadcast(action(action, session).put("dice_id", die));
        }
    }

    /**
     * Writes the player's category with the score of the faces the server drew, and the turn
     * passes. A mark out of turn, before a roll, of a category already written, or with other
     * faces is refused (GAME_INVALID_MOVE).
     */
    void mark(Session session, int category, String dices) {
        if (!isTurnOf(session) || rolls == 0 || category < 0 || category >= CATEGORIES
                || sheets.get(session)[category] != null || !faceString().equals(dices)) {
            broadcast(action("GAME_INVALID_MOVE", session).put("gamemove", category));
            return;
        }
        sheets.get(session)[category] = score(sheets.get(session), category);
        broadcast(action("GAME_MARK_MOVE", session).put("gamemove", category).put("dices", dices));
        nextTurn();
    }

    /**
     * The player leaves the game: the others are told, the turn passes on if it was theirs, and
     * the last one left wins.
     */
    void abandon(Session session) {
        int index = players.indexOf(session);
        if (over || index < 0) {
            return;
        }
        players.remove(index);
        broadcast(action("GAME_ABANDON", session));
        synchronized (session.server) {
            session.player.abandon++;
        }
        if (players.size() == 1) {
            end(players);
            return;
        }
        if (index < current) {
            current--;
        } else if (index == current) {
            current = current % players.size();
            beginTurnOrEnd();
        }
    }

    // ---- turns ----------------------------------------------------------------------------

    private boolean isTurnOf(Session session) {
        return !over && players.get(current) == session;
    }

    private void nextTurn() {
        current = (current + 1) % players.size();
        beginTurnOrEnd();
    }

    /** The game ends when the player to play has no category left. */
    private void beginTurnOrEnd() {
        for (Integer score : sheets.get(players.get(current))) {
            if (score == null) {
                startTurn();
                return;
            }
        }
        List<Session> winners = new ArrayList<>();
        int best = -1;
        for (Session session : players) {
            int total = total(session);
            if (total > best) {
                best = total;
                winners.clear();
            }
            if (total == best) {
                winners.add(session);
            }
        }
        end(winners);
    }

    /**
     * The turn timer runs the room's seconds per turn and the pause the game makes before it
     * shows the next turn.
     */
    private void startTurn() {
        rolls = 0;
        if (turnTimer != null) {
            turnTimer.cancel(false);
        }
        Session session = players.get(current);
        turnTimer = timer.schedule(() -> timeout(session), turnMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The time of the player's turn is up: a 0 goes in the player's first free category, the
     * one GAME_TIMEOUT names, and the turn passes.
     */
    private void timeout(Session session) {
        synchronized (lock) {
            if (!isTurnOf(session)) {
                return;
            }
            Integer[] sheet = sheets.get(session);
            int category = 0;
            while (sheet[category] != null) {
                category++;
            }
            sheet[category] = 0;
            broadcast(action("GAME_TIMEOUT", session).put("gamemove", category));
            nextTurn();
        }
    }

    /** The winners get a win, the others a loss, and everyone their points. */
    private void end(List<Session> winners) {
        over = true;
        if (turnTimer != null) {
            turnTimer.cancel(false);
        }
        synchronized (players.get(0).server) {
            for (Session session : players) {
                if (winners.contains(session)) {
                    session.player.win++;
                } else {
                    session.player.lose++;
                }
                session.player.points += total(session);
            }
        }
        GameServer.log("game over, won by " + winners.stream().map(s -> s.player.id).toList());
    }

    // ---- scores ---------------------------------------------------------------------------

    private int total(Session session) {
        int total = 0;
        for (Integer score : sheets.get(session)) {
            total += score == null ? 0 : score;
        }
        return total;
    }

    private int[] counts() {
        int[] counts = new int[6];
        for (int face : faces) {
            counts[face - 1]++;
        }
        return counts;
    }

    /**
     * The score of the category for the faces, as the game counts it: a number the sum of its
     * dice; ESCALERA 20, FULL 30, POKER 40 (25, 35, 45 on the turn's first roll) when the faces
     * make it; GENERALA 50; GENERALA_D 60 once a generala was scored.
     */
    private int score(Integer[] sheet, int category) {
        int[] counts = counts();
        int distinct = 0, most = 0;
        for (int count : counts) {
            distinct += count > 0 ? 1 : 0;
            most = Math.max(most, count);
        }
        boolean first = rolls == 1;
        switch (category) {
            case ESCALERA:
                boolean run = distinct == 5 && (counts[0] == 0 || counts[5] == 0 || counts[1] == 0);
                return run ? (first ? 25 : 20) : 0;
            case FULL:
                return distinct == 2 && most == 3 ? (first ? 35 : 30) : 0;
            case POKER:
                return distinct == 2 && most == 4 ? (first ? 45 : 40) : 0;
            case GENERALA:
                return most == 5 ? 50 : 0;
            case GENERALA_D:
                return most == 5 && sheet[GENERALA] != null && sheet[GENERALA] > 0 ? 60 : 0;
            default:
                return (category + 1) * counts[category];
        }
    }

    // ---- sending --------------------------------------------------------------------------

    private String faceString() {
        StringBuilder text = new StringBuilder();
        for (int face : faces) {
            text.append(face);
        }
        return text.toString();
    }

    private static JSONObject action(String action, Session session) {
        return new JSONObject().put("action", action).put("player_id", session.player.id);
    }

    /** To every player still in the room, those who left the game aside. */
    private void broadcast(JSONObject message) {
        for (Session session : players) {
            try {
                session.send(message);
            } catch (IOException e) {
                GameServer.log("send failed: " + e);
            }
        }
    }
}
