package widgets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * The text of the chosen option with an arrow at its right. A tap switches to the next option,
 * after the last the first again.
 */
public class ToggleOptions extends Group {
    private final String[] options;
    private final TextLabel label;
    private int selectedIndex;

    public ToggleOptions(TextureRegion arrow, BitmapFont font, String[] options, Rectangle bounds) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        this.options = options;

        // The arrow is a square of 60% of the height at the right edge; the text fills the rest.
        float arrowSize = getHeight() * 0.6f;
        Image arrowImage = new Image(arrow);
        arrowImage.setBounds(getWidth() - arrowSize, (getHeight() - arrowSize) / 2f, arrowSize, arrowSize);
        addActor(arrowImage);

        label = new TextLabel(font);
        label.setFontSize(getHeight() * 0.6f);
        label.setAlignment(Align.center);
        label.setTextWidth(getWidth() - arrowSize);
        addActor(label);
        setSelectedIndex(0);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setSelectedIndex((selectedIndex + 1) % ToggleOptions.this.options.length);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        label.setText(options[index]);
        label.setPosition(0f, (getHeight() - label.getHeight()) / 2f);
        selectedIndex = index;
    }
}
