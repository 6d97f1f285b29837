package widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The panel behind a player's numbers in the stats dialog, stretched to its bounds.
 */
public class StatsBody extends Image {
    public StatsBody(TextureRegion region) {
        super(region);
    }
}
