package frames;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The region stretched over the given bounds, as the background of a row.
 */
public class PortraitFrame extends Image {
    public PortraitFrame(TextureRegion region, Rectangle bounds) {
        super(region);
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
