package app.layout;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The panel behind a group of icons and labels, stretched to its bounds.
 */
public class Box extends Image {
    public Box(TextureRegion region) {
        super(region);
    }
}
