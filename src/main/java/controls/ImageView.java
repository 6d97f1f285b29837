package controls;

import app.game.AvatarManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import images.RemoteImage;

/**
 * A player's avatar, given by its key, or a plain region until an avatar is set. It draws the
 * avatar's current region, which is the loading region until a download ends.
 */
public class ImageView extends Actor {
    private TextureRegion region;
    protected RemoteImage image;

    public ImageView(String avatarKey) {
        this.image = AvatarManager.getInstance().getAvatar(avatarKey);
    }

    public ImageView(TextureRegion region) {
        this.region = region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
        this.image = null;
    }

    public void setImage(RemoteImage image) {
        this.image = image;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        TextureRegion drawn = image != null ? image.getRegion() : region;
        if (drawn == null) {
            return;
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(drawn, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
