package widgets;

import app.game.AvatarManager;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import images.RemoteImage;

/**
 * The avatar of the given key (AvatarManager's names), shown as soon as its picture is there.
 */
public class AvatarImage extends Image {
    private final RemoteImage avatar;

    public AvatarImage(String key) {
        avatar = AvatarManager.getInstance().getAvatar(key);
        setDrawable(new TextureRegionDrawable(avatar.getRegion()));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (((TextureRegionDrawable) getDrawable()).getRegion() != avatar.getRegion()) {
            setDrawable(new TextureRegionDrawable(avatar.getRegion()));
        }
    }
}
