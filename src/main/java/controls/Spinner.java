package controls;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * A loading arrow that turns about its centre while it is shown.
 */
public class Spinner extends Image {
    public Spinner(TextureRegion region, Rectangle bounds) {
        super(region);
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        setOrigin(Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setRotation((getRotation() + 360f - delta * 300f) % 360f);
    }
}
