package app.ingame;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import controls.ImageView;

/**
 * A player's mark in the row of players over the board: the player's avatar on its frame; the turn
 * timer is centred on the current player's. An abandoned player's mark fades.
 */
public class PlayerMarker extends Group {
    private final Image frame;
    private final ImageView avatar;

    public PlayerMarker(TextureRegion frame, String avatarKey) {
        this.frame = new Image(frame);
        this.avatar = new ImageView(avatarKey);
        addActor(this.frame);
        addActor(avatar);
    }

    @Override
    protected void sizeChanged() {
        // The avatar fills the frame but for a tenth on each side.
        frame.setBounds(0f, 0f, getWidth(), getHeight());
        avatar.setBounds(getWidth() * 0.1f, getHeight() * 0.1f, getWidth() * 0.8f, getHeight() * 0.8f);
    }

    public void setAbandoned() {
        getColor().a = 0.35f;
    }
}
