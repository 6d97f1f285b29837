package app.mainmenu;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.game.GameConfig;
import app.game.NetManager;
import auth.LoginType;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import server.GameServer;
import ui.TextButton;
import widgets.TextLabel;

/**
 * Runs the real Game in a desktop window (under Xvfb where there is no display) for the tests,
 * one at a time, and drives it on its render thread.
 */
public final class GameRunner {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private static Game game;
    private static volatile boolean running;
    public static final List<String> log = new ArrayList<>();

    private GameRunner() {
    }

    /**
     * Starts the game, when it is not running, and waits for the main menu.
     */
    public static synchronized Game start() throws Exception {
        if (!running) {
            game = new Game();
            running = true;
            Thread thread = new Thread(() -> {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(WIDTH, HEIGHT);
                config.setForegroundFPS(60);
                config.setPreferencesConfig("target/test-prefs/", Files.FileType.Local);
                try {
                    new Lwjgl3Application(game, config);
                } finally {
                    running = false;
                }
            }, "game");
            thread.start();
            long end = System.currentTimeMillis() + 60000;
            while (!(game.getScreen() instanceof MainMenu)) {
                if (!running || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("The main menu did not open");
                }
                Thread.sleep(50);
            }
            onRender(() -> {
                Gdx.app.setApplicationLogger(new com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger() {
                    @Override
                    public void log(String tag, String message) {
                        synchronized (log) {
                            log.add(tag + ": " + message);
                        }
                        super.log(tag, message);
                    }
                });
                return null;
            });
        }
        return game;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Runs the call on the render thread and waits for its result.
     */
    public static <T> T onRender(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /**
     * Lets the game run for the given seconds.
     */
    public static void waitFor(float seconds) throws InterruptedException {
        Thread.sleep((long) (seconds * 1000));
    }

    /**
     * Waits until the condition, checked on the render thread, holds; false when the seconds
     * have passed first.
     */
    public static boolean waitUntil(float seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!onRender(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * Taps the middle of the actor through the screen's input processor, as a finger would.
     */
    public static void tap(Actor actor) throws Exception {
        onRender(() -> {
            tapNow(actor);
            return null;
        });
    }

    /**
     * The same tap, from the render thread.
     */
    public static void tapNow(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
        int x = (int) point.x;
        int y = Gdx.graphics.getHeight() - (int) point.y;
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
    }

    /**
     * Ends any session and logs the game in as a new player of the server, "Ana", on the menu's
     * PLAY page, with the tutorial offer already seen.
     */
    public static GameServer.Player logInAsAna(GameServer server) throws Exception {
        NetManager.getInstance().setListener(null);
        NetManager.getInstance().disconnect();
        if (!waitUntil(10, () -> !NetManager.getInstance().isConnected())) {
            throw new AssertionError("The session did not end");
        }
        GameServer.Player me = server.newPlayer();
        onRender(() -> {
            Gdx.app.getPreferences("gameconfig").clear();
            Gdx.app.getPreferences("gameconfig").putBoolean("tutorial_played", true).flush();
            GameConfig.getInstance().saveLogin(me.id, me.code, LoginType.ANONYMOUS);
            GameConfig.getInstance().setNick("Ana");
            MainMenu.sCurrentScreen = 2;
            game.setScreen(ScreenId.MAIN_MENU);
            return null;
        });
        return me;
    }

    /**
     * Moves the mouse over the middle of the actor, as a desktop user does before clicking.
     */
    public static void hover(Actor actor) throws Exception {
        onRender(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
            return Gdx.input.getInputProcessor().mouseMoved((int) point.x, Gdx.graphics.getHeight() - (int) point.y);
        });
    }

    public static void keyDown(int keycode) throws Exception {
        onRender(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    public static void keyUp(int keycode) throws Exception {
        onRender(() -> Gdx.input.getInputProcessor().keyUp(keycode));
    }

    /**
     * Types the text one character at a time, as a keyboard does.
     */
    public static void type(String text) throws Exception {
        onRender(() -> {
            for (char c : text.toCharArray()) {
                Gdx.input.getInputProcessor().keyTyped(c);
            }
            return null;
        });
    }

    /**
     * The visible actors of the given type under the group, depth first.
     */
    public static <T extends Actor> List<T> find(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor child : group.getChildren()) {
            if (!child.isVisible()) {
                continue;
            }
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Group) {
                found.addAll(find((Group) child, type));
            }
        }
        return found;
    }

    /**
     * The visible text button under the group whose label reads the text, or null.
     */
    public static TextButton button(Group group, String text) {
        for (TextButton button : find(group, TextButton.class)) {
            if (texts(button).contains(text)) {
                return button;
            }
        }
        return null;
    }

    /**
     * The texts of the visible labels under the group, depth first.
     */
    public static List<String> texts(Group group) {
        List<String> texts = new ArrayList<>();
        for (TextLabel label : find(group, TextLabel.class)) {
            texts.add(label.getText());
        }
        return texts;
    }

    /**
     * The colour of the pixel at (x, y), y from the bottom, as RGBA8888, in what has been drawn
     * so far this frame. Call it on the render thread.
     */
    public static int pixelNow(int x, int y) {
        byte[] rgba = ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false);
        return ((rgba[0] & 0xff) << 24) | ((rgba[1] & 0xff) << 16) | ((rgba[2] & 0xff) << 8) | (rgba[3] & 0xff);
    }

    public static boolean logged(String text) {
        synchronized (log) {
            for (String line : log) {
                if (line.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
