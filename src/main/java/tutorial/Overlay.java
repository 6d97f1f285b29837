/*
 * Draws a semi-transparent black shade across the full screen, using a 1x1 white texture tinted by
 * the actor colour. setArea copies the rectangle, so later changes to the caller's rectangle do
 * not move the spotlight. draw then shades four strips around the area instead of the whole
 * screen.
 */
package tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.mainmenu.TutorialScreen;

/**
 * Dims the whole screen but one rectangle, the spotlight; an empty rectangle dims it all. It takes
 * no touches, so the board under it still gets them.
 */
public class Overlay extends Actor {
    private final Texture shade;
    private final Rectangle area = new Rectangle();

    public Overlay(TutorialScreen screen) {
        setBounds(0, 0, screen.getWidth(), screen.getHeight());
        setTouchable(Touchable.disabled);
        setColor(0, 0, 0, 0.55f);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        shade = new Texture(pixmap);
        pixmap.dispose();
    }

    public void setArea(Rectangle area) {
        this.area.set(area);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // parentAlpha is multiplied in, so fading a parent also fades the shade.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float w = getWidth();
        float h = getHeight();
        if (area.width <= 0 || area.height <= 0) {
            batch.draw(shade, 0, 0, w, h);
        } else {
            float top = area.y + area.height;
            float right = area.x + area.width;
            // The strips below and above span the full width, while the left and right strips
            // cover only the area's height, so no part is shaded twice.
            batch.draw(shade, 0, 0, w, area.y);
            batch.draw(shade, 0, top, w, h - top);
            batch.draw(shade, 0, area.y, area.x, area.height);
            batch.draw(shade, right, area.y, w - right, area.height);
        }
        batch.setColor(Color.WHITE);
    }
}
