package actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An image placed at the given bounds, moved by actions (the slider of a SlidingPageFlipper).
 */
public class SlidingImage extends Image {
    public SlidingImage(TextureRegion region, Rectangle bounds) {
        super(region);
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
