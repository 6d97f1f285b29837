package controls;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import images.RemoteImage;

/**
 * A player's picture that can be tapped. It draws the avatar's current region, which is the
 * loading region until a download ends, and the given placeholder while it has no avatar.
 */
public class AvatarButton extends Actor {
    private TextureRegion placeholder;
    private RemoteImage avatar;

    public AvatarButton(TextureRegion placeholder) {
        this.placeholder = placeholder;
    }

    public AvatarButton(int x, int y, int size) {
        setBounds(x, y, size, size);
    }

    public void setAvatar(RemoteImage avatar) {
        this.avatar = avatar;
    }

    public RemoteImage getAvatarImage() {
        return avatar;
    }

    public boolean isLoaded() {
        return avatar != null && avatar.isLoaded();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        TextureRegion region = avatar != null ? avatar.getRegion() : placeholder;
        if (region == null) {
            return;
        }
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        batch.draw(region, getX(), getY(), getWidth(), getHeight());
    }
}
