package server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * Stand-in for the game's server, which is not part of this project. It answers the client's wire
 * protocol with its state in memory: the session on port 12040 (see Session, Lobby for the chat
 * and the rooms, and Match for the game) and one-shot requests on port 12050 (LOGIN, STATS, RANKING). It
 * listens on the address that game-server.example resolves to, so the JVM hosts file setting
 * (stubs/hosts) points the game at it.
 */
public class GameServer implements Closeable {
    public static final String HOST = "game-server.example";
    public static final int SESSION_PORT = 12040;
    public static final int REQUEST_PORT = 12050;

    /** A player the server knows, from its first LOGIN on. */
    public static class Player {
        public final int id;
        public final String code;
        public String nick;
        public String avatar = "local_m_1";
        public String facebookId;
        public int win, lose, abandon, points;
        /** The end of a multiplayer ban, in epoch ms; 0 for none. */
        public long bannedUntil;
        /** The end of a ban from the chat, in epoch ms; 0 for none. */
        public long chatBannedUntil;

        Player(int id, String code) {
            this.id = id;
            this.code = code;
            this.nick = "Jugador " + id;
        }
    }

    /** The oldest client version let in; older ones are told to update (errorcode 700). */
    public int minVersion = 6;

    /** The global chat and the rooms. */
    public final Lobby lobby = new Lobby();

    private final ServerSocket sessionListener;
    private final ServerSocket requestListener;
    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        start();
    }

    /**
     * Listens on both ports of game-server.example's address until close.
     */
    public static GameServer start() throws IOException {
        return new GameServer(InetAddress.getByName(HOST));
    }

    private GameServer(InetAddress address) throws IOException {
        sessionListener = listen(address, SESSION_PORT);
        try {
            requestListener = listen(address, REQUEST_PORT);
        } catch (IOException e) {
            sessionListener.close();
            throw e;
        }
        accept(sessionListener, socket -> new Session(this, socket).run());
        accept(requestListener, this::answer);
        log("listening on " + address.getHostAddress() + ", ports " + SESSION_PORT + " and " + REQUEST_PORT);
    }

    private static ServerSocket listen(InetAddress address, int port) throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(address, port));
        return listener;
    }

    private void accept(ServerSocket listener, Consumer<Socket> handler) {
        Thread acceptor = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    new Thread(() -> handler.accept(socket)).start();
                } catch (IOException e) {
                    if (!listener.isClosed()) {
                        log("accept failed: " + e);
                    }
                }
            }
        }, "game-server-" + listener.getLocalPort());
        acceptor.start();
        acceptors.add(acceptor);
    }

    /**
     * Stops listening and drops every session. The ports are free when it returns.
     */
    @Override
    public void close() throws IOException {
        sessionListener.close();
        requestListener.close();
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<>(sessions);
        }
        for (Session session : open) {
            session.close();
        }
    }

    // ---- state ----------------------------------------------------------------------------

    public synchronized Player newPlayer() {
        byte[] code = new byte[8];
        random.nextBytes(code);
        Player player = new Player(nextId++, String.format("%016x", new java.math.BigInteger(1, code)));
        players.put(player.id, player);
        return player;
    }

    public synchronized Player player(int id) {
        return players.get(id);
    }

    /** The place in the ranking, 1 for the most points (the lower id first on a tie). */
    private int position(Player player) {
        int position = 1;
        for (Player other : players.values()) {
            if (other.points > player.points || (other.points == player.points && other.id < player.id)) {
                position++;
            }
        }
        return position;
    }

    static JSONObject error(int code) {
        return new JSONObject().put("result", "ERROR").put("errorcode", code);
    }

    // ---- the session's handshake ----------------------------------------------------------

    /**
     * Checks the stored login the client sends and takes its nick and avatar. An avatar the client
     * lacks is the server's, sent back.
     */
    synchronized JSONObject handshake(Session session, JSONObject hello) {
        if (hello.optInt("version", 0) < minVersion) {
            return error(700);
        }
        Player player = players.get(hello.optInt("id", -1));
        if (player == null) {
            return error(200);
        }
        if (!player.code.equals(hello.optString("code", null))) {
            return error(201);
        }
        long left = player.bannedUntil - System.currentTimeMillis();
        if (left > 0) {
            return error(600).put("time_end", String.valueOf(left));
        }
        JSONObject reply = new JSONObject().put("result", "OK");
        player.nick = hello.optString("nick", player.nick);
        if (hello.has("avatar")) {
            player.avatar = hello.getString("avatar");
        } else {
            reply.put("avatar", player.avatar);
        }
        session.player = player;
        sessions.add(session);
        return reply;
    }

    synchronized void left(Session session) {
        sessions.remove(session);
    }

    // ---- requests on 12050 ----------------------------------------------------------------

    private void answer(Socket socket) {
        try (socket) {
            socket.setSoTimeout(5000);
            String line = reader(socket).readLine();
            if (line == null) {
                return;
            }
            JSONObject request = new JSONObject(decode(line));
            log(REQUEST_PORT + " <- " + request);
            JSONObject reply = request(request);
            log(REQUEST_PORT + " -> " + reply);
            Writer out = writer(socket);
            out.write(encode(reply.toString()) + "\n");
            out.flush();
        } catch (Exception e) {
            log("request failed: " + e);
        }
    }

    private synchronized JSONObject request(JSONObject request) {
        switch (request.optString("action")) {
            case "LOGIN":
                return login(request);
            case "STATS":
                return stats(request.optInt("id", -1));
            case "RANKING":
                return ranking();
            default:
                return error(-1);
        }
    }

    /**
     * A LOGIN without Facebook fields makes a new anonymous player. One with them finds the
     * player of that Facebook id, or else upgrades the stored login it carries, or else makes a
     * new player; the Facebook name becomes the nick, and its avatar is "fb_" and the Facebook id.
     */
    private JSONObject login(JSONObject request) {
        JSONObject reply = new JSONObject().put("result", "OK");
        Player player;
        if (request.has("f_id")) {
            String facebookId = request.getString("f_id");
            player = null;
            for (Player known : players.values()) {
                if (facebookId.equals(known.facebookId)) {
                    player = known;
                }
            }
            if (player == null) {
                Player stored = players.get(request.optInt("id", -1));
                boolean upgrade = stored != null && stored.facebookId == null
                        && stored.code.equals(request.optString("code", null));
                player = upgrade ? stored : newPlayer();
                player.facebookId = facebookId;
                if (!request.optString("f_name", "?").equals("?")) {
                    player.nick = request.getString("f_name");
                }
            }
            player.avatar = "fb_" + facebookId;
            reply.put("nick", player.nick).put("avatar", player.avatar);
        } else {
            player = newPlayer();
        }
        return reply.put("id", player.id).put("code", player.code);
    }

    private JSONObject stats(int id) {
        Player player = players.get(id);
        if (player == null) {
            return error(-1);
        }
        JSONObject data = new JSONObject()
                .put("id", player.id)
                .put("position", position(player))
                .put("nick", player.nick)
                .put("avatar", player.avatar)
                .put("win", player.win)
                .put("lose", player.lose)
                .put("abandon", player.abandon)
                .put("points", player.points);
        return new JSONObject().put("result", "OK").put("data", data);
    }

    /**
     * Every player the server knows, best first: position, nick, avatar and points.
     */
    private JSONObject ranking() {
        List<Player> ranked = new ArrayList<>(players.values());
        ranked.sort(java.util.Comparator.comparingInt(this::position));
        org.json.JSONArray data = new org.json.JSONArray();
        for (Player player : ranked) {
            data.put(new JSONObject()
                    .put("position", position(player))
                    .put("nick", player.nick)
                    .put("avatar", player.avatar)
                    .put("points", player.points));
        }
        return new JSONObject().put("result", "OK").put("data", data);
    }

    // ---- lines on the wire ----------------------------------------------------------------

    static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    static Writer writer(Socket socket) throws IOException {
        return new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /**
     * A line is plain JSON when it starts with "{" and does not end with "="; otherwise it is
     * Base64 of zlib-deflated UTF-8.
     */
    static String decode(String line) throws IOException {
        if (line.startsWith("{") && !line.endsWith("=")) {
            return line;
        }
        byte[] packed = Base64.getDecoder().decode(line);
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(packed))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String encode(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static void log(String text) {
        System.out.println("[game-server] " + text);
    }
}
