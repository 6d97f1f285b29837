/*
 * Button built as a group: a background image with a text label that is sized to fit it. When a
 * touch enters, it swaps to the pressed texture and lowers the label; when the touch leaves, both
 * are restored. A click plays the sound and calls the listener if one is set. setEnabled needs a
 * disabled region: it swaps to that texture, grays the background and label, and makes the hover
 * and click handlers ignore input until re-enabled. setState needs a pressed region.
 */
package ui;

import app.game.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import widgets.TextLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TextButton extends Group {


    private Image background;
    private TextureRegion enabledRegion;    // textura pozadí pro state 0
    private TextureRegion pressedRegion;   // textura pozadí pro state 1
    private TextureRegion disabledRegion;   // textura pozadí pro state 2

    private TextLabel label;

    private TextButtonListener listener;

    /**
     * Label y in the normal state, and 3% of the height lower when pressed or disabled, both
     * truncated to whole units.
     */
    private int normalLabelY;
    private int pressedLabelY;

    private boolean enabled = true;
    private Color labelColor = Color.WHITE;

    private ButtonState state = ButtonState.NORMAL;

    public TextButton(
            TextureRegion background0,
            TextureRegion background1,
            BitmapFont font,
            String text,
            Rectangle rect) {
        // Bounds are set first, so getHeight further down already returns rect.height.
        this.setBounds(rect.x, rect.y, rect.width, rect.height);
        this.enabledRegion = background0;
        this.pressedRegion = background1;

        background = new Image(background0);
        background.setBounds(
                0,
                0,
                rect.width,
                rect.height
        );

        addActor(background);

        // --- text ---
        label = new TextLabel(font);
        label.setText(text);
        label.setColor(Color.WHITE);

        label.setTargetWidth(rect.width);
        label.setAlignment(1);
        // Text size starts at 30% of the button height, for example 30 for a button 100 high.
        float labelTargetWidth = rect.height * 0.3f;
        label.setTextSize(
                labelTargetWidth
        );

        // Centers the label vertically, then raises it by 3% of the height; with height 100 and
        // label height 30, y = 35 + 3 = 38.
        float y = (rect.height - label.getHeight()) / 2f + rect.height * 0.03f;

        label.setPosition(0, y);

        addActor(label);

        // shrink the text if it is wider than 70 % of the button
        if (label.getWidth() > background.getWidth() * 0.7f){
            // Scales the size by the ratio of allowed to current width; a 200-wide button allows
            // 140, so a 175-wide label at size 30 becomes size 24, and y is recomputed for the new
            // label height.
            label.setTextSize(
                    label.getTextSize() *
                            (background.getWidth() * 0.7f) / label.getWidth()
            );

            y = (rect.height - label.getHeight()) / 2f + rect.height * 0.03f;

            label.setPosition(0, y);
        }

        normalLabelY = (int) label.getY();
        // With height 100 and label y 38, pressedLabelY is (int)(38 - 3) = 35.
        pressedLabelY = (int) (label.getY() - getHeight() * 0.03f);


        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Pointer -1 is mouse movement with no button held, so only touches and
                // held-button drags show the pressed look, and a disabled button keeps its
                // disabled look.
                if (pointer == -1 || !TextButton.this.enabled) return;

                setState(ButtonState.PRESSED);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (pointer == -1 || !TextButton.this.enabled) return;

                setState(ButtonState.NORMAL);
            }
        });
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled button neither plays the sound nor notifies the listener.
                if (!TextButton.this.enabled) return;

                SoundManager.getInstance().play(SoundManager.SoundEffect.CLICK);

                if (
                        listener != null
                ) listener.clicked(
                        TextButton.this
                );

            }
        });
    }

    public void setListener(TextButtonListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean state){
        // Without a disabled region the call does nothing, and passing the current value changes
        // nothing.
        if (disabledRegion == null || enabled == state) return;

        enabled = state;
        // Either way the button is left unpressed, so the next touch shows the pressed look again.
        this.state = ButtonState.NORMAL;

        background.setDrawable(
                state ? new TextureRegionDrawable(enabledRegion) : new TextureRegionDrawable(disabledRegion)
        );

        if (!state){
            // While disabled the label sits at the pressed height in gray; re-enabling puts it
            // back at the normal height in the color last given to setLabelColor.
            label.setY(
                    pressedLabelY
            );
            label.setColor(
                    Color.GRAY
            );

        } else {
            label.setY(
                    normalLabelY
            );
            label.setColor(
            labelColor
            );

        }

        // Also tints the background gray, on top of the disabled texture.
        background.setColor(
                state ? Color.WHITE : Color.GRAY
        );
    }

    public void setText(String text){
        label.setText(
                text
        );
    }

    public void setLabelColor(Color color){
        // Stored so that setEnabled(true) can restore it; the label also takes the color at once.
        labelColor = color;
        label.setColor(
                color
        );
    }

    public void setDisabledRegion(TextureRegion region) {
        this.disabledRegion = region;
    }

    public void setState(ButtonState state){
        // Repeated states are skipped, and without a pressed region nothing changes; both branches
        // move the label and swap the background texture together.
        if (this.state == state || pressedRegion == null)  return;

        this.state = state;


        int y;
        if (state == ButtonState.PRESSED) {
            y = pressedLabelY;

            background.setDrawable(
                    new TextureRegionDrawable(pressedRegion)
            );
        } else {
            y = normalLabelY;

            background.setDrawable(
                    new TextureRegionDrawable(enabledRegion)
            );
        }

        label.setY(
                y
        );

    }

    public enum ButtonState {
        NORMAL,
        PRESSED
    }

    public interface TextButtonListener {
        void clicked(TextButton button);
    }
}
