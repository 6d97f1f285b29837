package controls;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.ui.AvatarImage;
import images.RemoteImage;

/**
 * A player's picture that can be tapped. It draws the avatar's current region, which is the
 * loading region until a download ends, and the given placeholder while it has no avatar.
 */
public class AvatarButton extends AvatarImage {
    public AvatarButton(TextureRegion placeholder) {
        super(placeholder);
    }

    public AvatarButton(int x, int y, int size) {
        super((TextureRegion) null);
        setBounds(x, y, size, size);
    }

    public RemoteImage getAvatarImage() {
        return image;
    }

    public boolean isLoaded() {
        return image != null && image.isLoaded();
    }
}
