/*
 * Integration tests of NetManager's connect handshake against a GameServer on loopback, run inside
 * a headless libGDX application so that Gdx.app preferences exist. Before each test the server
 * starts afresh, the stored game config is cleared and the NetManager singleton is reset. A
 * listener turns the connected, lost and connect-failed callbacks into items on a blocking queue,
 * which the tests poll with a ten-second limit. The tests cover a login whose session then answers
 * a request, the error codes of refused handshakes and which of them wipe the stored login, and a
 * session dropped either by a closed server or by one that only shuts its output.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game2.ActionType;
import app.game2.MessageFactory;
import auth.LoginType;
import json.JsonObject;
import server.GameServer;

/**
 * The session on port 12040 against the server's stand-in on loopback.
 */
public class NetManagerTest {
    private GameServer server;
    /**
     * Connection events arrive here as the strings "connected" and "lost", failures as the
     * JsonObject passed to onConnectFailed; the test waits on it with a timeout instead of
     * sleeping.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startApp() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences written during the tests go under this directory.
        config.preferencesDirectory = ".prefs-tests/";
        // Creating the headless application sets up Gdx.app, which the preferences call in
        // startServer uses; the empty adapter does nothing per frame.
        new HeadlessApplication(new ApplicationAdapter() {}, config);
    }

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        // Cleared before each test so a login saved by an earlier test does not carry into the
        // next handshake.
        Gdx.app.getPreferences("gameconfig").clear();
        // Reset before getInstance, so the listener below is set on the instance this test uses.
        NetManager.resetInstance();
        NetManager.getInstance().setListener(new NetManager.ListenerAdapter() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onConnectionLost() {
                events.add("lost");
            }

            @Override
            public void onConnectFailed(JsonObject data) {
                events.add(data);
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Starts a connection and returns the first listener event within ten seconds, or null if none
     * came in time.
     */
    private Object connect() throws InterruptedException {
        NetManager.getInstance().connect();
        return events.poll(10, TimeUnit.SECONDS);
    }

    private JsonObject failure() throws InterruptedException {
        Object event = connect();
        // The assertion message prints the event actually seen, such as "connected" or null, when
        // a failure was expected.
        assertTrue(String.valueOf(event), event instanceof JsonObject);
        return (JsonObject) event;
    }

    @Test
    public void handshakeSendsTheStoredLoginAndKeepsTheAvatarTheServerGives() throws Exception {
        GameServer.Player player = server.newPlayer();
        GameConfig.getInstance().saveLogin(player.id, player.code, LoginType.ANONYMOUS);
        GameConfig.getInstance().setNick("Ana");

        // Connecting uses the id, code and login type saved just above.
        assertEquals("connected", connect());
        assertTrue(NetManager.getInstance().isConnected());
        // The session is open on the server's side: a request on it is answered.
        NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.REQ_ROOMS));
        // The reply arrives asynchronously, so pollMessage is tried every 100 ms, up to 100 times
        // or about ten seconds, until it returns something other than null.
        String reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(100);
            reply = NetManager.getInstance().pollMessage();
        }
        // The reply parses as JSON, and its action matches the request's.
        assertEquals("REQ_ROOMS", new JsonObject(reply).getString("action"));
        // The handshake carried the nick saved in the config to the server, and the avatar the
        // server holds for the player was stored back into the config.
        assertEquals("Ana", server.player(player.id).nick);
        assertEquals(server.player(player.id).avatar, GameConfig.getInstance().getAvatar());
    }

    @Test
    public void failedHandshakesAreReportedAndOnlyABadLoginIsCleared() throws Exception {
        GameServer.Player player = server.newPlayer();
        GameConfig.getInstance().saveLogin(player.id, "wrong", LoginType.ANONYMOUS);
        // A wrong code is refused with errorcode 201, and the stored login is wiped: not logged in
        // and user id back to -1.
        assertEquals(201, failure().getInt("errorcode"));
        assertFalse(GameConfig.getInstance().isLogged());
        assertEquals(-1, GameConfig.getInstance().getUserId());

        // A ban tells the time left in ms, as a string; the login stays.
        GameConfig.getInstance().saveLogin(player.id, player.code, LoginType.ANONYMOUS);
        // Player fields are changed while holding the server's monitor, as every change to server
        // state in these tests is.
        synchronized (server) {
            player.bannedUntil = System.currentTimeMillis() + 3600000;
        }
        JsonObject ban = failure();
        assertEquals(600, ban.getInt("errorcode"));
        // With an hour's ban, the time left is 3600000 ms less the time taken to reach the check,
        // so a value above 3500000 allows up to 100 s of delay.
        long left = Long.parseLong(ban.getString("time_end"));
        assertTrue(left > 3500000 && left <= 3600000);
        assertTrue(GameConfig.getInstance().isLogged());

        synchronized (server) {
            player.bannedUntil = 0;
            // With a minimum version of 7 the handshake is refused with 700; unlike 201, this
            // keeps the stored user id.
            server.minVersion = 7;
        }
        assertEquals(700, failure().getInt("errorcode"));
        assertEquals(player.id, GameConfig.getInstance().getUserId());

        // No server at all: an empty reply, whose errorcode reads as -1.
        server.close();
        // optInt reads a missing errorcode as the default -1.
        assertEquals(-1, failure().optInt("errorcode", -1));
        assertFalse(NetManager.getInstance().isConnected());
    }

    @Test
    public void aDroppedSessionIsReportedAsLost() throws Exception {
        GameServer.Player player = server.newPlayer();
        GameConfig.getInstance().saveLogin(player.id, player.code, LoginType.ANONYMOUS);
        assertEquals("connected", connect());

        server.close();
        assertEquals("lost", events.poll(10, TimeUnit.SECONDS));
        assertFalse(NetManager.getInstance().isConnected());

        // A server that ends only its side of the session: the game closes its socket too.
        try (ServerSocket raw = new ServerSocket(GameServer.SESSION_PORT, 50, InetAddress.getByName(GameServer.HOST))) {
            // The ServerSocket is bound to the session port and host before connect, so the game
            // reaches this hand-driven socket now that the GameServer is closed.
            NetManager.getInstance().connect();
            try (Socket session = raw.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream()));
                // The first line, the game's login request, is read and ignored; one OK result
                // line is enough to complete the handshake.
                in.readLine();
                session.getOutputStream().write("{\"result\":\"OK\"}\n".getBytes());
                assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
                // shutdownOutput sends end of stream but keeps the socket open for reading, so the
                // game sees its input end while its own output still works.
                session.shutdownOutput();
                assertEquals("lost", events.poll(10, TimeUnit.SECONDS));
                // readLine returns null within five seconds only if the game closed its end in
                // reply; otherwise the timeout throws and the test fails.
                session.setSoTimeout(5000);
                assertEquals(null, in.readLine());
            }
        }
    }
}
