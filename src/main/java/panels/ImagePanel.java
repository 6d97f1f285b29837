package panels;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The body behind a row's texts, stretched to its bounds.
 */
public class ImagePanel extends Image {
    public ImagePanel(TextureRegion region) {
        super(region);
    }
}
