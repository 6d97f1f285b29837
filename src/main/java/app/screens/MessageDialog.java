/*
 * Gives the message dialog a single OK button. The button is centred horizontally in the frame at
 * 11% of its height. Subclasses move, relabel, disable or hide it through getOkButton.
 */
package app.screens;

import app.game.FontUtil;
import app.game.Localization;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import ui.TextButton;

public class MessageDialog extends DialogScreen {

    private TextButton okButton;

    public MessageDialog(Stage stage, DialogScreen.Skin skin) {
        super(stage, skin);

        float buttonH = getHeight() * 0.1f;
        // The width follows the button region's aspect ratio. A 300x100 region at buttonH 80 gives
        // buttonW 240.
        float buttonW = skin.buttonRegion.getRegionWidth() * (buttonH / skin.buttonRegion.getRegionHeight());
        float buttonX = (frame.getWidth() - buttonW) / 2f;
        float buttonY = 0f + (frame.getHeight() * 0.11f);

        BitmapFont buttonFont = FontUtil.loadFont("Special", buttonH);
        TextureRegion btnRegion = skin.buttonRegion;
        TextureRegion btnPressedRegion = skin.buttonPressedRegion;
        okButton = new TextButton(btnRegion, btnPressedRegion, buttonFont, Localization.get("general_ok"), new Rectangle(buttonX, buttonY, buttonW, buttonH));
        okButton.setLabelColor(skin.accentColor);
        panel.addActor(okButton);
    }

    public TextButton getOkButton() {
        return okButton;
    }

}
