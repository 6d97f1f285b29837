/*
 * Keeps one lazily created overlay that counts down a centred message and a lower toast, drawing
 * each on a translucent black band while its timer is positive. start() must run before render
 * draws anything, since it builds the font and the band texture. showMessage and showToast reset
 * the text and the timer, so a new call replaces what is on screen and restarts its full time.
 */
package game.ui.cooldown;

import app.game.FontUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/**
 * The overlay drawn over every screen: a message in the middle of the screen and a short toast
 * near its bottom, each on a dark band for a few seconds. It draws nothing before start().
 */
public class GameHolder {
    private static final float MESSAGE_TIME = 5f;
    private static final float TOAST_TIME = 2.5f;

    private static GameHolder instance;

    private boolean started;
    private BitmapFont font;
    private Texture band;
    private final GlyphLayout layout = new GlyphLayout();
    private String message;
    private float messageTime;
    private String toast;
    private float toastTime;

    public static GameHolder getInstance() {
        if (instance == null) {
            instance = new GameHolder();
        }
        return instance;
    }

    /**
     * Called once the assets are loaded.
     */
    public void start() {
        font = FontUtil.loadFont("Special", Gdx.graphics.getHeight() * 0.05f);
        // A 1x1 white texture, tinted by the batch colour, stretches into any rectangle, so one
        // texture serves every band.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        band = new Texture(pixmap);
        pixmap.dispose();
        started = true;
    }

    public void showMessage(String text) {
        message = text;
        messageTime = MESSAGE_TIME;
    }

    public void showToast(String text) {
        toast = text;
        toastTime = TOAST_TIME;
    }

    public void render(Batch batch, float dt) {
        if (!started) {
            return;
        }
        // The timer is lowered in the same frame it draws, so the frame that takes it to zero or
        // below still draws; with 5 seconds and 1-second frames the message draws five times.
        if (messageTime > 0) {
            messageTime -= dt;
            drawText(batch, message, Gdx.graphics.getHeight() * 0.5f);
        }
        if (toastTime > 0) {
            toastTime -= dt;
            drawText(batch, toast, Gdx.graphics.getHeight() * 0.15f);
        }
    }

    private void drawText(Batch batch, String text, float centerY) {
        float width = Gdx.graphics.getWidth();
        float previous = font.getData().scaleY;
        // Scales the font relative to its current scale so that one line is 5% of the screen
        // height; the old scale is restored at the end, so the next call starts from the same
        // scale.
        font.getData().setScale(Gdx.graphics.getHeight() * 0.05f / font.getData().lineHeight * previous);
        layout.setText(font, text, Color.WHITE, width * 0.8f, Align.center, true);
        float pad = layout.height * 0.5f + 10f;
        batch.setColor(0f, 0f, 0f, 0.7f);
        // The band spans the full width and reaches pad above and below the wrapped text, which is
        // half the text height plus 10 pixels on each side.
        batch.draw(band, 0, centerY - layout.height / 2f - pad, width, layout.height + 2f * pad);
        batch.setColor(Color.WHITE);
        // The y is the top of the text, hence centerY plus half its height; starting x at 10%
        // centres the 80% wrap width.
        font.draw(batch, layout, width * 0.1f, centerY + layout.height / 2f);
        font.getData().setScale(previous);
    }
}
