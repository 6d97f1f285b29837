/*
 * Takes the screen's width and height once, at construction, and sizes the image to them from its
 * default position.
 */
package widgets;

import app.mainmenu.BaseScreen;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The region stretched over the whole screen.
 */
public class BackgroundImage extends Image {
    public BackgroundImage(BaseScreen screen, TextureRegion region) {
        super(region);
        setSize(screen.getWidth(), screen.getHeight());
    }
}
