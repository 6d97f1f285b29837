/*
 * Groups a stretched icon and a centred label that shows an int value. min and max both start at
 * the value, so a tap leaves it unchanged until setIconCell widens the range. setIconCell also
 * clamps the current value into the new range.
 */
package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A number drawn on an image. Each tap raises it by one, and after the maximum it starts again at
 * the minimum.
 */
public class IconLabel extends Group {
    private final TextLabel label;
    private int value;
    private int min;
    private int max;

    public IconLabel(TextureRegion icon, BitmapFont font, Rectangle rect, int value) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
        Image image = new Image(icon);
        image.setSize(rect.width, rect.height);
        addActor(image);

        label = new TextLabel(font);
        label.setAlignment(Align.center);
        label.setTextWidth(rect.width);
        label.setFontSize(rect.height * 0.6f);
        addActor(label);

        min = value;
        max = value;
        setValue(value);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With a range of 1 to 3, taps run 1, 2, 3, 1; any value at or above max goes back
                // to min.
                setValue(IconLabel.this.value >= max ? min : IconLabel.this.value + 1);
            }
        });
    }

    public void setLabelColor(Color color) {
        label.setColor(color);
    }

    /**
     * Sets the range that the value runs through.
     */
    public void setIconCell(int min, int max) {
        this.min = min;
        this.max = max;
        // With a range of 2 to 4, a value of 7 becomes 4 and 0 becomes 2; if min exceeds max, the
        // result is min.
        setValue(Math.max(min, Math.min(max, value)));
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        this.value = value;
        label.setText(String.valueOf(value));
        // Recentred after the text is set, because the label's height is read only then.
        label.setY((getHeight() - label.getHeight()) / 2f);
    }
}
