package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.net.Socket;

import org.json.JSONObject;

/**
 * One client's session on port 12040, in the game server's stand-in: the handshake line (plain
 * JSON with the stored login), then one message per line, each dispatched on its "action".
 */
class Session {
    final GameServer server;
    private final Socket socket;
    private Writer out;
    /** Set by a handshake that let the client in. */
    GameServer.Player player;

    Session(GameServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    void run() {
        try (socket) {
            BufferedReader in = GameServer.reader(socket);
            out = GameServer.writer(socket);
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JSONObject hello = new JSONObject(GameServer.decode(line));
            GameServer.log(GameServer.SESSION_PORT + " <- handshake " + hello);
            send(server.handshake(this, hello));
            if (player == null) {
                return;
            }
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(GameServer.decode(line));
                GameServer.log(GameServer.SESSION_PORT + " <- " + player.id + " " + message);
                handle(message);
            }
        } catch (Exception e) {
            GameServer.log("session ended: " + e);
        } finally {
            if (player != null) {
                server.lobby.leaveAll(this);
                server.left(this);
                GameServer.log(GameServer.SESSION_PORT + " player " + player.id + " left");
            }
        }
    }

    private void handle(JSONObject message) {
        String action = message.optString("action");
        switch (action) {
            case "ACTIVE":
                // The keep-alive: nothing to answer.
                break;
            default:
                if (!server.lobby.handle(this, message)) {
                    GameServer.log(GameServer.SESSION_PORT + " no handling for " + action);
                }
        }
    }

    synchronized void send(JSONObject message) throws IOException {
        GameServer.log(GameServer.SESSION_PORT + " -> " + (player == null ? "" : player.id + " ") + message);
        out.write(GameServer.encode(message.toString()) + "\n");
        out.flush();
    }

    void close() throws IOException {
        socket.close();
    }
}
