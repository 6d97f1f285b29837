package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import images.RemoteImage;

/**
 * A player's picture: the region it is given until an avatar is set, then the avatar's region as
 * it stands (its placeholder until it has loaded).
 */
public class AvatarImage extends Actor {
    private final TextureRegion region;
    private RemoteImage avatar;

    public AvatarImage(TextureRegion region) {
        this.region = region;
    }

    public void setAvatar(RemoteImage avatar) {
        this.avatar = avatar;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(avatar != null ? avatar.getRegion() : region, getX(), getY(), getWidth(), getHeight());
    }
}
