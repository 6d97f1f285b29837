/*
 * Builds the scene2d group for one chat entry: a square avatar at the top, a hidden status
 * indicator behind it, and a short white message label at the bottom.
 */
package app.game2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import widgets.TextLabel;
import controls.ImageView;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class ChatMessageView extends Group {
	private ImageView titleBar;
	private final int index;
	private Image indicatorImage;
	private TextLabel messageLabel;
	public ChatMessageView(TextureRegion indicatorRegion, BitmapFont background, int index, String avatarKey, String message, Rectangle bounds) {
		super();
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height); 
		setOrigin(Align.center);
		
		// Messages longer than ten characters keep their first seven, trimmed, plus an ellipsis,
		// so "hello world!" becomes "hello w...".
		if (message.length() > 10) {
			message = message.substring(0, 7).trim()+"...";
		}
		
		this.index = index;
		// The avatar is a square as wide as the group, pinned to the top edge.
		float titleBarHeight = getWidth();
		float innerY = getHeight() - titleBarHeight;
		titleBar = new ImageView(avatarKey);
		titleBar.setBounds(0, innerY, titleBarHeight, titleBarHeight);

		// The indicator is 10% larger and offset by the same negative amount on both axes, so it
		// stays centred on the avatar: width 100 gives size 110 at offset -5.
		float size = titleBarHeight * 1.1f;
		float innerX = (getWidth() - size) / 2;
		this.indicatorImage = new Image(indicatorRegion);
		this.indicatorImage.setBounds(innerX, innerY + innerX, size, size);
		this.indicatorImage.setVisible(false);
		addActor(this.indicatorImage);
		

		addActor(titleBar);
		float top = getWidth() ;
		messageLabel = new TextLabel(background);
		messageLabel.setFontScale(getHeight() * .15f);
		messageLabel.setWidth(top);
		messageLabel.setAlignment(1);
		messageLabel.setColor(Color.WHITE);
		messageLabel.setPosition(0, 0);
		messageLabel.setText(message);
		addActor(messageLabel);
	}
	public int getIndex() {
		return index;
	}
	public void hideIndicator() {
		indicatorImage.setVisible(false);
	}
	public void setIndicator(boolean enable) {
		// Any call shows the indicator; the flag only picks green or red.
		indicatorImage.setVisible(true);
		indicatorImage.setColor(enable?Color.GREEN:Color.RED);
	}

}
