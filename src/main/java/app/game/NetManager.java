/*
 * Keeps one persistent TCP session with the game server. connect opens the socket on a background
 * thread, sends a JSON login built from GameConfig and reads one reply; on success the same thread
 * runs readLoop, which decodes each incoming line into the inbox queue. Callers drain that queue
 * with pollMessage and write through send or sendRaw. Three atomic flags track connecting,
 * connected and disconnecting, and lock makes the handshake, disconnect and the lost-connection
 * cleanup take turns with the socket. Every listener event except onAlreadyConnected is posted to
 * the render thread through Gdx.app.postRunnable.
 */
package app.game;

import app.game2.Compression;
import json.JsonObject;
import util.Log2;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetManager {
    public interface Listener {
        void onConnected();
        void onConnectionLost();
        void onConnectFailed(JsonObject data);
        void onDisconnected();
        void onAlreadyConnected();
        void onAlreadyDisconnected();
    }

    /**
     * Empty implementations, so a subclass overrides only the events it cares about.
     */
    public static class ListenerAdapter implements Listener {
        @Override public void onConnected() {}
        @Override public void onConnectionLost() {}
        @Override public void onConnectFailed(JsonObject data) {}
        @Override public void onDisconnected() {}
        @Override public void onAlreadyConnected() {}
        @Override public void onAlreadyDisconnected() {}
    }

    private static NetManager instance;

    private Socket         socket;
    private BufferedReader reader;
    private PrintWriter    writer;
    private Thread         thread;
    private Listener       listener;

    /**
     * Set only when the server answers "OK", and cleared by a failed attempt, by disconnect or
     * when readLoop ends; it is read from several threads, hence atomic.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * True from the start of an attempt until its handshake ends; connect refuses a second attempt
     * while it is set.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Set while disconnect tears the session down, so an exception that teardown causes inside a
     * pending connect is not reported as onConnectFailed.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(false);
    /**
     * Held for the whole handshake, for all of disconnect and for readLoop's lost-connection
     * cleanup.
     */
    private final Object lock = new Object();

    private boolean retrying = false;

    /**
     * Decoded server lines in arrival order; guarded by its own monitor because readLoop adds on
     * the socket thread while pollMessage removes on the caller's thread.
     */
    private final ArrayList<String> inbox = new ArrayList<>();

    private NetManager() {
    }

    public static void resetInstance() {
        instance = null;
    }

    public static NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    /**
     * Runs on the connect thread after a successful login and blocks on readLine until the stream
     * ends or fails. The outer while(true) exists only so that a non-socket exception while still
     * connected can resume reading; every other path reaches the return and ends the thread.
     */
    private void readLoop() {
        String data;
        while (true) {
            boolean needDisconnect = false;
            try {
                while ((data = reader.readLine()) != null) {
                    // Lines are decoded before queuing, so pollMessage hands out the decoded text.
                    data = Compression.decodeString(data);

                    synchronized (inbox) {
                        Log2.debug("Net", data);
                        inbox.add(data);
                    }
                }
                // A null line means the server closed the stream, which is handled the same way as
                // a socket error.
                needDisconnect = true;
            } catch (SocketException e) {
                Log2.error("NetManager", "Loop error: [" + e.getClass().getSimpleName() + "] " + e.getMessage());

                needDisconnect = true;
            } catch (Exception e) {
                Log2.error("NetManager", "Loop error: [" + e.getClass().getSimpleName() + "] " + e.getMessage());

                // keep reading as long as the connection is still up
                if (isConnected()) {
                    // The finally block still runs on continue but does nothing because
                    // needDisconnect is false; if the session is already down, for example after
                    // disconnect closed the reader, the thread falls through to return without any
                    // event.
                    continue;
                }
            } finally {
                if (needDisconnect) {
                    synchronized (lock) {
                        // Checked again under lock, so a disconnect that already cleared connected
                        // does not also produce onConnectionLost. The lost session's socket is
                        // released here, as disconnect would release it.
                        if (isConnected()) {
                            connected.set(false);
                            try {
                                socket.dispose();
                            } catch (Exception ignored) {}
                            if (listener != null) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onConnectionLost();
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Reached after the stream ended, a socket error, or an error once disconnected.
            return;
        }
    }

    public void connect() {
        // Messages left from an earlier session are discarded first, even when the call is then
        // refused.
        synchronized (inbox) {
            inbox.clear();
        }

        // While connected, the call reports onAlreadyConnected; while an attempt is still running,
        // it only logs.
        if (!isConnected() && !isConnecting()) {
            connecting.set(true);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean failed = false;
                    try {
                        synchronized (lock) {
                            SocketHints cfg = new SocketHints();
                            // Only the TCP connect gives up after 5000 ms; no socketTimeout is set
                            // here, unlike RequestClient, so waiting for the reply and reading in
                            // readLoop have no time limit.
                            cfg.connectTimeout = 5000;
                            socket = Gdx.net.newClientSocket(
                                    Net.Protocol.TCP, "game-server.example",
                                    12040, cfg
                            );
                            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Autoflush is on, so each println reaches the server at once; the
                            // login line goes out uncompressed, whereas send compresses.
                            writer = new PrintWriter(socket.getOutputStream(), true);

                            JsonObject req = new JsonObject();
                            req.putInt("id", GameConfig.getInstance().getUserId());
                            req.putString("code", GameConfig.getInstance().getUserCode());
                            req.putString("nick", GameConfig.getInstance().getNick());
                            req.putString("avatar", GameConfig.getInstance().getAvatar());
                            req.putString("lang", GameConfig.getInstance().getLanguage());
                            req.putInt("version", 6);
                            writer.println(req.toString());

                            // Waits for exactly one reply line while holding lock, so a disconnect
                            // started meanwhile waits until the handshake ends.
                            String    resp  = reader.readLine();
                            JsonObject data = Compression.parseMessage(resp);

                            // A reply without a "result" field counts as "ERROR" and fails the
                            // attempt.
                            String result = data.optString("result", "ERROR");
                            if (result.equals("OK")) {
                                // Nick and avatar returned by the server replace the stored copies
                                // before onConnected is posted.
                                if (data.has("nick")) {
                                    String nick = data.getString("nick");
                                    GameConfig.getInstance().setNick(nick);
                                }

                                if (data.has("avatar")) {
                                    String avatar = data.getString("avatar");
                                    GameConfig.getInstance().setAvatar(avatar);
                                }

                                if (listener != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onConnected();
                                        }
                                    });
                                }
                            } else {
                                failed = true;

                                int code = data.optInt("errorcode", -1);
                                // Only error codes 200 and 201 erase the stored login through
                                // clearUser; any other code keeps it.
                                if (code == 200 || code == 201) {
                                    GameConfig.getInstance().clearUser();
                                }

                                if (listener != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onConnectFailed(data);
                                        }
                                    });
                                }
                            }

                            // The failure branch also reaches this and stays disconnected; the
                            // finally block then releases the socket because failed is true.
                            connecting.set(false);
                            // connected becomes true only here, still under lock, at the very end
                            // of a successful handshake.
                            connected.set(!failed);
                        }
                    } catch (Exception e) {
                        // Any exception, such as a timeout, a refused connection, a socket closed
                        // by disconnect or an unparsable reply, ends up here.
                        failed = true;
                        Log2.error("NetManager", "Error conectando al servidor: [" + e.getClass().getSimpleName() + "] " + e.getMessage());

                        connecting.set(false);
                        connected.set(false);
                        // Not reported while disconnecting; otherwise the listener gets an empty
                        // JsonObject, with neither result nor errorcode.
                        if (listener != null && !isDisconnecting()) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onConnectFailed(new JsonObject());
                                }
                            });
                        }
                    } finally {
                        // Socket, reader and writer are released only on failure, each in its own
                        // try so that one throwing does not skip the rest; on success they stay
                        // open for readLoop.
                        if (failed) {
                            try {
                                if (socket != null) {
                                    socket.dispose();
                                }
                            } catch (Exception ignored) {}

                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception ignored) {}

                            try {
                                if (writer != null) {
                                    writer.close();
                                }
                            } catch (Exception ignored) {}

                            connected.set(false);
                        }
                    }

                    if (!failed) {
                        // From here on the connect thread acts as the reader thread.
                        readLoop();
                    }
                }
            });
            thread.start();
        } else {
            Log2.warn("NetManager", "Connect: Ya se esta conectado o conectando.");

            if (isConnected()) {
                if (listener != null) {
                    // Called directly on the calling thread, not posted like the other events.
                    listener.onAlreadyConnected();
                }
            }
        }
    }

    public void disconnect() {
        // Runs on a new thread so the caller never blocks on lock, which a handshake may hold
        // while it waits for the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    synchronized (inbox) {
                        inbox.clear();
                    }

                    // Only a session whose handshake succeeded is torn down; in any other state
                    // the listener gets onAlreadyDisconnected.
                    if (isConnected()) {
                        if (!isDisconnecting()) {
                            disconnecting.set(true);
                            try {
                                if (isConnecting()) {
                                    if (socket != null) {
                                        socket.dispose();
                                    }
                                }
                            } catch (Exception ignored) {}

                            // wait for a pending connection attempt to finish
                            while (isConnecting()) {
                                try {
                                    Thread.sleep(10);
                                } catch (Exception ignored) {}
                            }

                            // Socket, reader and writer are each closed in their own try so that
                            // one failure does not leave the others open.
                            try {
                                if (socket != null) {
                                    socket.dispose();
                                }
                            } catch (Exception ignored) {}

                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception ignored) {}

                            try {
                                if (writer != null) {
                                    writer.close();
                                }
                            } catch (Exception ignored) {}

                            // Flags are cleared while lock is still held, so readLoop, woken by
                            // the closed socket, waits for lock, finds connected false and does
                            // not also send onConnectionLost.
                            connected.set(false);
                            disconnecting.set(false);
                            if (listener != null) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDisconnected();
                                    }
                                });
                            }
                        } else {
                            Log2.warn("NetManager", "Disconnect: Ya se esta desconectando.");
                        }
                    } else {
                        Log2.warn("NetManager", "Disconnect: Ya se esta desconectado.");

                        if (listener != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAlreadyDisconnected();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Does not block: removes and returns the oldest queued line, or returns null when the queue
     * is empty.
     */
    public String pollMessage() {
        String data = null;
        synchronized (inbox) {
            if (inbox.size() > 0) {
                data = inbox.get(0);
                inbox.remove(0);
            }
        }
        return data;
    }

    public boolean isConnected() {
        return connected.get();
    }

    public boolean isConnecting() {
        return connecting.get();
    }

    public boolean isDisconnecting() {
        return disconnecting.get();
    }

    /**
     * Compresses and writes one line; any exception, including a writer that is still null before
     * the first connect, is swallowed, so a message sent while disconnected is lost without
     * notice.
     */
    public void sendRaw(String data) {
        try {
            writer.println(Compression.compress(data));
        } catch (Exception ignored) {}
    }

    public void send(JsonObject jdata) {
        sendRaw(jdata.toString());
    }

    /**
     * Posted runnables read this field when they run on the render thread, not when they are
     * posted, so the listener set at that moment receives the event.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
