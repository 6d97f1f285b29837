/*
 * Password entry dialog built on the message dialog: a panel half the screen tall holding a hint
 * label and an EditField limited to 12 characters from a fixed set of letters and digits. Key and
 * character events are forwarded to the field by onKeyDown and onCharTyped before the inherited
 * handling. On non-desktop platforms the panel slides up when the field gains focus and back down
 * when focus is lost or the on-screen keyboard disappears. Each act call enables OK only once at
 * least three characters are entered.
 */
package app.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import widgets.Keyboard;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import ui.text.EditField;

public class PasswordDialog extends MessageDialog {

    private TextLabel passwordHint;
    private EditField passwordField;
    private boolean shifted = false;
    private Vector2 upperPosition;
    private Vector2 lowerPosition;

    public PasswordDialog(Stage stage, DialogScreen.Skin skin) {
        super(stage, skin);

        float bodyH = getHeight() * 0.5f;
        float bodyW = skin.frameRegion.getRegionWidth() * (bodyH / skin.frameRegion.getRegionHeight());
        float bodyX = (getWidth() - bodyW) / 2f;
        float bodyY = (getHeight() - bodyH) / 2f;

        frame.setBounds(0f, 0f, bodyW, bodyH);
        panel.setBounds(bodyX, bodyY, bodyW, bodyH);

        layoutContent();

        // The button keeps its width, so it is re-centred against the resized frame.
        float btnX = (frame.getWidth() - getOkButton().getWidth()) / 2f;
        getOkButton().setX(btnX);

        lowerPosition = new Vector2(panel.getX(), panel.getY());
        // The raised spot is a quarter of the screen height above the resting one; on a screen 800
        // high it is 200 higher.
        upperPosition = new Vector2(panel.getX(), panel.getY() + getHeight() * 0.25f);

        // This region is what the OK button shows while act keeps it disabled.
        getOkButton().setDisabledRegion(skin.checkRegion);

        float fontH = bodyH * 0.07f;
        titleLabel.setFontScale(fontH);
        float titleY = frame.getY() + (frame.getHeight() * 0.94f) - titleLabel.getHeight();
        titleLabel.setBounds(frame.getX(), titleY, 0f, 0f);
        titleLabel.setWidth(frame.getWidth());
        setTitle(Localization.get("dialog_password_title"));

        setMessage("");
        getOkButton().setText(Localization.get("dialog_password_button"));

        setContentVisible(true);

        // The hint label sits at 60% of the frame height, 80% wide and centred, so the field below
        // it at 34% stays clear.
        fontH = frame.getHeight() * 0.06f;
        float labelW = frame.getWidth() * 0.8f;
        float labelX = (frame.getWidth() - labelW) / 2f + 0f;
        float labelY = 0f + frame.getHeight() * 0.6f;

        BitmapFont font = FontUtil.loadFont("Oswald", fontH);
        passwordHint = new TextLabel(font);
        passwordHint.setFontScale(fontH);
        passwordHint.setColor(Color.WHITE);
        passwordHint.setWrap(true);
        passwordHint.setWidth(labelW);
        passwordHint.setAlignment(Align.center);
        passwordHint.setText(Localization.get("dialog_password_text"));
        passwordHint.setPosition(labelX, labelY);
        panel.addActor(passwordHint);

        TextureAtlas textureAtlas = ImageLoader.loadImage("gui.atlas");
        TextureAtlas.AtlasRegion textfieldRegion = textureAtlas.findRegion("textfield9");
        TextureAtlas.AtlasRegion indicatorRegion = textureAtlas.findRegion("textfield_indicator");

        EditField.Style style = new EditField.Style();
        style.font = FontUtil.loadFont("Oswald", fontH);
        style.background = textfieldRegion;
        style.cursorRegion = indicatorRegion;

        float tfH = frame.getHeight() * 0.15f;

        float tfY = 0f + frame.getHeight() * 0.34f;

        float tfW = frame.getWidth() * 0.5f;
        // The field is half the frame width, centred, and 15% of the frame height tall.
        float tfX = (frame.getWidth() - tfW) / 2f + 0f;

        passwordField = new EditField(style, new Rectangle(tfX, tfY, tfW, tfH));
        passwordField.setAcceptedChars("qwertyuiopasdfghjklñzxcvbnm1234567890");
        passwordField.setMaxLength(12);
        passwordField.setListener(new EditField.TextFieldListener() {
            @Override
            public void onFocusGained() {
                // On desktop the panel stays in place. Elsewhere it slides over 0.15 seconds, and
                // shifted records that it is raised so act can lower it again.
                if(Gdx.app.getType() == Application.ApplicationType.Desktop)
                    return;

                panel.addAction(sequence(moveTo(upperPosition.x, upperPosition.y, 0.15f)));
                shifted = true;
            }

            @Override
            public void onFocusLost() {
                if(Gdx.app.getType() == Application.ApplicationType.Desktop)
                    return;

                panel.addAction(sequence(moveTo(lowerPosition.x, lowerPosition.y, 0.15f)));
                shifted = false;
            }

            @Override
            public void onEnter() {

            }
        });

        panel.addActor(passwordField);
        panel.setCullingArea(null);
        // Untransformed, so the field's clipping box is taken in the stage's coordinates.
        panel.setTransform(false);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The field sees the key first; the inherited handler decides the return value.
        passwordField.keyDown(keyCode);
        return super.onKeyDown(keyCode);
    }

    @Override
    public boolean onCharTyped(char character) {
        passwordField.keyTyped(character);
        return super.onCharTyped(character);
    }

    public String getText() {
        return passwordField.getText();
    }

    public void setText(String text) {
        passwordField.setText(text);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // If the keyboard has been hidden while the panel is raised, the panel slides back. The
        // field also loses focus on every frame the keyboard is not shown.
        if(!Keyboard.isShown()) {
            if(shifted) {
                panel.addAction(Actions.sequence(moveTo(lowerPosition.x, lowerPosition.y, 0.15f)));
                shifted = false;
            }
        }

        if(!Keyboard.isShown())
            passwordField.setFocused(false);

        // With "ab" OK stays disabled; with "abc" it is enabled.
        getOkButton().setEnabled(passwordField.getText().length() >= 3);
    }
}
