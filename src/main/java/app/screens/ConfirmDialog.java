/*
 * Builds a yes/no dialog by adding a Yes and a No button side by side to the inherited panel. Both
 * use the skin's button and pressed regions and its accent colour. Callers attach their own
 * listeners through the two getters.
 */
package app.screens;

import app.game.FontUtil;
import app.game.Localization;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.TextButton;

public class ConfirmDialog extends DialogScreen {

    private TextButton yesButton;
    private TextButton noButton;

    public ConfirmDialog(Stage stage, Skin skin) {
        super(stage, skin);

        float buttonH = getHeight() * 0.1f;
        // The width keeps the button region's aspect ratio at a height of 10% of the screen.
        float buttonW = skin.buttonRegion.getRegionWidth() * (buttonH / skin.buttonRegion.getRegionHeight());
        // The pair and a gap of 5% of the frame width are centred in the panel. With panel and
        // frame both 500 wide and buttonW 150, the gap is 25 and buttonX = (500 - 325) / 2 = 87.5,
        // so No starts at 87.5 + 150 + 25 = 262.5.
        float buttonX = (panel.getWidth() - (buttonW * 2f + frame.getWidth() * 0.05f)) / 2f;
        float buttonY = 0f + (frame.getHeight() * 0.11f);

        BitmapFont buttonFont = FontUtil.loadFont("Special", buttonH);
        TextureRegion btnRegion = skin.buttonRegion;
        TextureRegion btnPressedRegion = skin.buttonPressedRegion;
        yesButton = new TextButton(btnRegion, btnPressedRegion, buttonFont, Localization.get("general_yes"), new Rectangle(buttonX, buttonY, buttonW, buttonH));
        yesButton.setLabelColor(skin.accentColor);
        panel.addActor(yesButton);

        buttonFont = FontUtil.loadFont("Special", buttonH);
        btnRegion = skin.buttonRegion;
        btnPressedRegion = skin.buttonPressedRegion;
        noButton = new TextButton(btnRegion, btnPressedRegion, buttonFont, Localization.get("general_no"), new Rectangle(buttonX + buttonW + frame.getWidth() * 0.05f, buttonY, buttonW, buttonH));
        noButton.setLabelColor(skin.accentColor);
        panel.addActor(noButton);
    }

    public TextButton getYesButton() {
        return yesButton;
    }

    public TextButton getNoButton() {
        return noButton;
    }

}
