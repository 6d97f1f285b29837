/*
 * Acts as a second client for the tests: it registers a player on the server, opens its own socket
 * session and exchanges JSON messages one per line. The constructor finishes the hello handshake
 * before a daemon thread starts filling the queue. Only after construction do send and expect
 * work; expect reads only what that thread has queued.
 */
package app.globalchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.game2.Compression;
import server.GameServer;

/**
 * A second player for the tests: a session of its own on the server's stand-in, speaking the
 * protocol line by line.
 */
class Peer implements Closeable {
    /**
     * The server-side record made for this peer; tests compare its id with player_id fields to
     * tell whose move a message reports.
     */
    final GameServer.Player player;
    private final Socket socket;
    private final Writer out;
    /**
     * Filled only by the reader thread and drained by expect; a message that expect skips is gone
     * for any later call.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    Peer(GameServer server, String nick) throws IOException {
        player = server.newPlayer();
        socket = new Socket(InetAddress.getByName(GameServer.HOST), GameServer.SESSION_PORT);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // The hello goes out as plain JSON, while send compresses every later message; the
        // server's first reply is decoded and must carry result OK, or the constructor fails the
        // test.
        JSONObject hello = new JSONObject().put("id", player.id).put("code", player.code).put("nick", nick)
                .put("avatar", "local_f_1").put("lang", "es").put("version", 6);
        out.write(hello + "\n");
        out.flush();
        assertEquals("OK", new JSONObject(Compression.decodeString(in.readLine())).getString("result"));
        // Each line after the handshake is decoded and queued; readLine returning null or
        // throwing, as when close shuts the socket, ends the loop.
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(new JSONObject(Compression.decodeString(line)));
                }
            } catch (IOException e) {
                // closed
            }
        }, "peer-" + nick);
        // A daemon thread does not keep the JVM alive while it blocks in readLine.
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends the action with the given keys and values, in pairs. */
    Peer send(String action, Object... keysAndValues) throws IOException {
        JSONObject message = new JSONObject().put("action", action);
        // Arguments are read as key, value pairs, so send("GAME_DICE_HOLD", "dice_id", 1) adds
        // dice_id 1 next to action; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        out.write(Compression.compress(message.toString()) + "\n");
        out.flush();
        return this;
    }

    /** The next message with the action, skipping the others; fails after ten seconds. */
    JSONObject expect(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each poll waits only for the time left before the deadline, so the whole call stays
            // within ten seconds however many unrelated messages arrive.
            JSONObject message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (message != null && message.getString("action").equals(action)) {
                return message;
            }
        }
        // Always fails with a message naming the missing action; the return below is never
        // reached.
        assertNotNull("no " + action, null);
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
