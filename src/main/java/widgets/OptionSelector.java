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
 * One of several options, its text centred on a box. A tap selects the next option, after the
 * last the first again.
 */
public class OptionSelector extends Group {
    private final String[] options;
    private TextLabel label;
    private int selectedIndex;

    public OptionSelector(TextureRegion region, BitmapFont font, Rectangle bounds, String[] options) {
        this(bounds, options);

        Image background = new Image(region);
        background.setBounds(0f, 0f, getWidth(), getHeight());
        addActor(background);
        addLabel(font, getWidth());
    }

    protected OptionSelector(Rectangle bounds, String[] options) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        this.options = options;

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setSelectedIndex((selectedIndex + 1) % OptionSelector.this.options.length);
            }
        });
    }

    /** The option's text, centred on the given width from the left edge; the first is shown. */
    protected void addLabel(BitmapFont font, float width) {
        label = new TextLabel(font);
        label.setFontSize(getHeight() * 0.6f);
        label.setAlignment(Align.center);
        label.setTextWidth(width);
        addActor(label);
        setSelectedIndex(0);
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
