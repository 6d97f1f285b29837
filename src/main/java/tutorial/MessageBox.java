/*
 * Builds a fixed box from three actors: the body image, a centred wrapping label inset by a margin
 * of 12% of the box height, and a blinking right-aligned cue. The cue stays hidden until
 * setTapEnabled shows it. setText recentres the label vertically after each change, since its
 * height follows the number of wrapped lines.
 */
package tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.game.FontUtil;
import widgets.TextLabel;

/**
 * The tutorial's message: wrapped text on the box image, and a blinking cue in its corner while a
 * tap moves the tutorial on.
 */
public class MessageBox extends Group {
    private final TextLabel label;
    private final TextLabel tapCue;

    public MessageBox(TextureRegion body, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
        // The whole box takes no touches, so a tap over it reaches whatever lies below.
        setTouchable(Touchable.disabled);
        Image image = new Image(body);
        image.setSize(rect.width, rect.height);
        addActor(image);

        float margin = rect.height * 0.12f;
        // For a box 400 wide and 100 high, the margin is 12, the text is 20 high and the wrap
        // width is 376.
        float fontSize = rect.height * 0.2f;
        label = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setTextWidth(rect.width - margin * 2f);
        label.setFontSize(fontSize);
        label.setColor(Color.valueOf("5E1123"));
        label.setX(margin);
        addActor(label);

        tapCue = new TextLabel(FontUtil.loadFont("Oswald", fontSize * 0.8f));
        tapCue.setAlignment(Align.right);
        tapCue.setFontSize(fontSize * 0.8f);
        tapCue.setColor(Color.valueOf("5E1123"));
        tapCue.setText(">>");
        // Sits near the bottom-right corner, half a margin in from the right edge.
        tapCue.setPosition(rect.width - margin * 0.5f, margin * 0.3f);
        // Fades to 20% over half a second and back again, looping without end; it is seen only
        // while visible.
        tapCue.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.5f), Actions.alpha(1f, 0.5f))));
        tapCue.setVisible(false);
        addActor(tapCue);
    }

    public void setText(String text) {
        label.setText(text);
        label.setY((getHeight() - label.getHeight()) / 2f);
    }

    public void setTapEnabled(boolean enabled) {
        tapCue.setVisible(enabled);
    }
}
