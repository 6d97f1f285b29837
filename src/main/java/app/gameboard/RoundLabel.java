/*
 * Draws a bar image stretched over the given rectangle, with one text line centred across the
 * bar's width. The label's font size is 45% of the bar's height.
 */
package app.gameboard;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import widgets.TextLabel;

/**
 * A bar with a line of text centred on it.
 */
public class RoundLabel extends Group {
    private final TextLabel label;

    public RoundLabel(TextureRegion bar, BitmapFont font, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
        Image image = new Image(bar);
        image.setSize(rect.width, rect.height);
        addActor(image);

        label = new TextLabel(font);
        label.setAlignment(Align.center);
        label.setTextWidth(rect.width);
        label.setFontSize(rect.height * 0.45f);
        addActor(label);
    }

    public void setText(String text) {
        label.setText(text);
        // The label's height is read after the new text is set, so the vertical centring follows
        // each change.
        label.setY((getHeight() - label.getHeight()) / 2f);
    }
}
