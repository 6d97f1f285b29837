package widgets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The text of the chosen option with an arrow at its right. A tap switches to the next option,
 * after the last the first again.
 */
public class ToggleOptions extends OptionSelector {
    public ToggleOptions(TextureRegion arrow, BitmapFont font, String[] options, Rectangle bounds) {
        super(bounds, options);

        // The arrow is a square of 60% of the height at the right edge; the text fills the rest.
        float arrowSize = getHeight() * 0.6f;
        Image arrowImage = new Image(arrow);
        arrowImage.setBounds(getWidth() - arrowSize, (getHeight() - arrowSize) / 2f, arrowSize, arrowSize);
        addActor(arrowImage);
        addLabel(font, getWidth() - arrowSize);
    }
}
