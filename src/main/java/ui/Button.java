/*
 * Image button that grows to 1.2 times its size over 0.15 s when a touch enters it and shrinks
 * back when the touch leaves. A click plays the click sound and then calls onClick, an empty hook
 * for subclasses.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.game.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Button extends Image {

    public Button(TextureRegion region) {
        super(region);
        // Origin 1 is Align.center, so the scale animation grows from the middle instead of the
        // lower left corner.
        setOrigin(1);

        addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Scene2d reports plain mouse movement with pointer -1, so only touches and
                // held-button drags animate.
                if (pointer < 0) return;

                float scale = 1.2f;
                float duration = 0.15f;

                addAction(
                        Actions.scaleTo(scale, scale, duration)
                );

            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (pointer < 0) return;

                float defaultScale = 1f;
                float duration = 0.15f;

                addAction(
                        Actions.scaleTo(defaultScale, defaultScale, duration)
                );
            }
        });

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play(SoundManager.SoundEffect.CLICK);
                onClick();
            }
        });
    }

    @Override
    public void setBounds(float x, float y, float w, float h) {
        super.setBounds(x, y, w, h);
        // Recentering after a resize keeps the origin in the middle of the new width and height.
        setOrigin(1);
    }

    protected void onClick() {


    }
}
