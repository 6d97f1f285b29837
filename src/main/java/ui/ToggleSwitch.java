/*
 * Switch built as a group: a background image with a knob image centered on it. While a touch is
 * over it, the background shows the second region, and it shows the first again when the touch
 * leaves. A click plays the click sound.
 */
package ui;

import app.game.SoundManager;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ToggleSwitch extends Group {

    private TextureRegion firstRegion;    // textura pozadÃ­ pro state 0
    private TextureRegion secondRegion;   // textura pozadÃ­ pro state 1
    private Image knob; // vnitÅ™nÃ­ koleÄko

    private boolean enabled = true;

    public ToggleSwitch(TextureRegion background0,
                        TextureRegion background1,
                        TextureRegion knobRegion,
                        Rectangle rect) {

        this.setBounds(rect.x, rect.y, rect.width, rect.height);
        this.firstRegion = background0;
        this.secondRegion = background1;

        // --- vykreslit pozadÃ­ ---
        final Image background = new Image(background0);
        background.setBounds(
                0,
                0,
                this.getWidth(),
                this.getHeight()
        );

        this.addActor(background);

        // --- malÃ½ kulaÄnÃ½ knoflÃ­k uprostÅ™ed (obrÃ¡zek) ---
        float knobHeight = this.getHeight() * 0.4f;
        float knobWidth = knobRegion.getRegionWidth() * (knobHeight / knobRegion.getRegionHeight());
        float knobX = (this.getWidth() - knobWidth) / 2f;
        // Centered vertically, then raised by 4% of the height: (100 - 40) / 2 + 4 = 34 for that
        // switch.
        float knobY = (this.getHeight() - knobHeight) / 2f + this.getHeight() * 0.04f;

        knob = new Image(knobRegion);
        knob.setBounds(knobX, knobY, knobWidth, knobHeight);
        this.addActor(knob);

        this.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Pointer -1 comes from mouse movement with no button held, so hovering alone
                // leaves the background as it is.
                if (pointer == -1 || !ToggleSwitch.this.enabled) return;

                background.setDrawable(new TextureRegionDrawable(ToggleSwitch.this.secondRegion));
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (pointer == -1 || !ToggleSwitch.this.enabled) return;

                background.setDrawable(new TextureRegionDrawable(ToggleSwitch.this.firstRegion));
            }
        });

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sound plays on every click, whatever the value of enabled.
                SoundManager.getInstance().play(SoundManager.SoundEffect.CLICK);
            }
        });
    }
}
