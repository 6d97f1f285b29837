package app.mainmenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import game.ui.cooldown.GameHolder;
import game.ui.cooldown.Game;

import app.screens.DialogScreen;

import java.util.ArrayList;

import app.game2.CountdownTimer;

/**
 * An abstract base screen with a stage and an input multiplexer. Runnables posted with
 * {@link #postRunnable(Runnable)} run at the start of the next frame, and touch coordinates are
 * flipped so that y grows upwards.
 */
abstract public class BaseScreen implements Screen, InputProcessor {
    public final Game game;
    private final ArrayList<Runnable> runnables;
    private final ArrayList<DialogScreen> actors;
    private final ArrayList<CountdownTimer> updatables;
    public final Stage stage;

    protected InputMultiplexer inputMultiplexer;

    public BaseScreen(Game game) {
        this.game = game;
        this.runnables = new ArrayList<Runnable>();
        this.actors = new ArrayList<DialogScreen>();
        this.updatables = new ArrayList<CountdownTimer>();
        this.stage = new Stage(new ScreenViewport());

        this.inputMultiplexer = new InputMultiplexer();
        // This screen is added before the stage, so its handlers see each event first. The
        // multiplexer stops at the first processor that returns true.
        this.inputMultiplexer.addProcessor(this);
        this.inputMultiplexer.addProcessor(stage);

        // The constructor makes this screen the input target at once, so creating a screen takes
        // input away from the previous one.
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Converts a top-left y to a bottom-left y. For example, with a height of 800, a touch at y=0
     * becomes 800.
     */
    private int flipY(int y) {
        return getHeight() - y;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Puts this screen's multiplexer back as the input processor, since another screen may
        // have replaced it while this one was hidden.
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void render(float deltaTime) {
        // Frames longer than 1/30 s are clamped. A 0.1 s stall advances timers and the stage by
        // only about 0.033 s.
        float dt = Math.min(deltaTime, 1 / 30f);

        synchronized (runnables) {

            // The size is read again on every pass, so runnables posted during the loop also run
            // this frame. Other threads wait on the lock until the list is cleared.
            for (int i = 0; i < runnables.size(); ++i) {
                runnables.get(i).run();
            }

            runnables.clear();
        }

        for (int i = 0; i < updatables.size(); ++i) {
            updatables.get(i).update(dt);

            // A timer is dropped once it stops running. Decrementing i keeps the next timer from
            // being skipped.
            if (!updatables.get(i).isRunning()) {
                updatables.remove(i);
                i--;
            }
        }

        Gdx.gl.glClearColor(1, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(dt);
        stage.draw();

        update(dt);

        // The batch is not begun here, so overrides of draw must begin and end their own batch or
        // shapes.
        draw(game.batch, game.shapes);
        game.batch.begin();

        GameHolder.getInstance().render(game.batch, dt);

        game.batch.end();
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean keyTyped(char character) {
        // Every open dialog gets the character, not only the front one.
        for (DialogScreen actor : actors) {
            if (actor.isShowing()) {
                actor.onCharTyped(character);
            }
        }

        return false;
    }

    public int getWidth() {
        return Gdx.graphics.getWidth();
    }

    public int getHeight() {
        return Gdx.graphics.getHeight();
    }

    /**
     * Adds a Runnable that will run, on the render thread, on the next frame. It is safe to use
     * this method by an external thread.
     */
    public void postRunnable(Runnable r) {
        synchronized (runnables) {
            runnables.add(r);
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return onTouchDown(x, flipY(y), pointer, button);
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * The back key closes the front open dialog or, with none open, requests an exit. Other keys
     * are passed to the open dialogs.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Only the open dialog last brought to front is handled. The key still returns false, so
        // the stage also receives it.
        if (keycode == Input.Keys.BACK) {
            for (int i = actors.size() - 1; i >= 0; i--) {
                DialogScreen actor = actors.get(i);
                if (actor.isShowing()) {
                    if (actor.isClosable()) {
                        actor.onClose();
                    }

                    onBackPressed(actor);
                    return false;
                }
            }

            onExitRequested();
            return false;
        }

        for (DialogScreen actor : actors) {
            if (actor.isShowing()) {
                actor.onKeyDown(keycode);
            }
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return onTouchUp(x, flipY(y), pointer, button);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return onTouchDragged(x, flipY(y), pointer);
    }

    /**
     * Override this to change the screen's logic each frame. This is called after the stage has
     * been drawn.
     *
     * @param deltaTime The number of seconds that the last frame lasted, as a float.
     */
    public void update(float deltaTime) {
    }

    /**
     * Override this to draw things before the game's batch is begun.
     *
     * @param batch  the game's batch.
     * @param shapes the game's {@link ShapeRenderer}.
     */
    public void draw(Batch batch, ShapeRenderer shapes) {
    }

    public void addUpdatable(CountdownTimer timer) {
        updatables.add(timer);
    }

    /**
     * Override this method to listen to touch down events on the screen coordinates.
     */
    public boolean onTouchDown(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Override this method to listen to touch screen drag events, with the coordinates in screen
     * space
     */
    public boolean onTouchDragged(int x, int y, int pointer) {
        return false;
    }

    /**
     * Override this method to listen to touch up events on the screen coordinates.
     */
    public boolean onTouchUp(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Called when the mobile device's "back button" is pressed while no dialog is open.
     */
    public void onExitRequested() {
    }

    /**
     * Called when the mobile device's "back button" is pressed while a dialog is open.
     *
     * @param dialog the open dialog
     */
    public void onBackPressed(DialogScreen dialog) {
    }

    public void bringToFront(DialogScreen actor) {
        if (actor == null) {
            return;
        }

        // Moving the dialog to the end of the list means the back key reaches it before any other
        // open dialog.
        actors.remove(actor);
        actors.add(actor);
        actor.returnToPrevious();
    }
}
