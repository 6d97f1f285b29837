package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import controls.ImageView;
import images.RemoteImage;

/**
 * A player's picture: the region it is given until an avatar is set, then the avatar's region as
 * it stands (its placeholder until it has loaded).
 */
public class AvatarImage extends ImageView {
    public AvatarImage(TextureRegion region) {
        super(region);
    }

    public AvatarImage(String avatarKey) {
        super(avatarKey);
    }

    public void setAvatar(RemoteImage avatar) {
        setImage(avatar);
    }
}
