/*
 * Shows a room's information as a panel of three rows over a stretched background. Each row has an
 * icon with a white label to its right: a yes or no status, then two numbers. The constructor lays
 * everything out from the panel's bounds and fills the labels with starting texts, and setResult
 * later replaces all three texts. The holder's background field is the font that all three labels
 * share.
 */
package app.game2;

import app.game.Localization;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.layout.Box;

public class RoomInfoPanel extends Group {
	/**
	 * The constructor reads these fields: normalImage for the background, then hoverImage,
	 * pressedImage and disabledImage for the top, middle and bottom icons.
	 */
	public static class RoomInfoImages {
		public BitmapFont background;
		public TextureRegion normalImage;
		public TextureRegion hoverImage;
		public TextureRegion pressedImage;
		public TextureRegion disabledImage;
	}

	
	private TextLabel statusLabel;
	private TextLabel firstCountLabel;
	private TextLabel secondCountLabel;
	/**
	 * The bounds are copied into the group as four floats, so later changes to the Rectangle do
	 * not move the panel.
	 */
	public RoomInfoPanel(RoomInfoImages imgs, Rectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		Box bg = new Box(imgs.normalImage);
		// Children of a Group are placed in its local coordinates, so the background starts at 0,0
		// rather than at bounds.x and bounds.y.
		bg.setBounds(0, 0, getWidth(), getHeight());
		addActor(bg);

		// The panel is split into three equal rows. Each icon is square, 36% of the width, and
		// centred vertically in its row. For a 200x300 panel: row 100, size 72, first imageY = 300
		// - 14 - 72 = 214.
		float height = getHeight() / 3;
		float size = getWidth() * .36f;
		float imageX = getWidth() * 0.15f;
		float imageY = getHeight() - (height - size) / 2 - size;
		
		// This is half the icon size and is passed as each label's font scale; in the example a
		// size of 72 gives 36.
		float textWidth = size * 0.5f;
		
		Actor firstImage = new Image(imgs.hoverImage);
		firstImage.setBounds(imageX, imageY, size, size);
		addActor(firstImage);

		statusLabel = new TextLabel(imgs.background);
		statusLabel.setFontScale(textWidth);
		statusLabel.setColor(Color.WHITE);
		// Labels sit 1.2 icon sizes right of the icon's x, vertically centred using the font scale
		// as the text height.
		statusLabel.setPosition(imageX + size * 1.2f, imageY + (size - textWidth) / 2);
		statusLabel.setText(Localization.get("general_yes"));
		addActor(statusLabel);
		// Moves down one row: in the example the second row's imageY is 214 - 100 = 114, and the
		// third row's is 14.
		imageY -= height;
		
		
		Actor secondImage = new Image(imgs.pressedImage);
		secondImage.setBounds(imageX, imageY, size, size);
		addActor(secondImage);
		firstCountLabel = new TextLabel(imgs.background);
		firstCountLabel.setFontScale(textWidth);
		firstCountLabel.setColor(Color.WHITE);
		// This uses the same placement as the status label: in the example x = 30 + 86.4 = 116.4
		// and y = 114 + (72 - 36) / 2 = 132.
		firstCountLabel.setPosition(imageX + size * 1.2f, imageY + (size - textWidth) / 2);
		firstCountLabel.setText("4");
		addActor(firstCountLabel);
		imageY -= height;
		
		Actor thirdImage = new Image(imgs.disabledImage);
		thirdImage.setBounds(imageX, imageY, size, size);
		addActor(thirdImage);
		secondCountLabel = new TextLabel(imgs.background);
		secondCountLabel.setFontScale(textWidth);
		secondCountLabel.setColor(Color.WHITE);
		secondCountLabel.setPosition(imageX + size * 1.2f, imageY + (size - textWidth) / 2);
		secondCountLabel.setText("45");
		addActor(secondCountLabel);
	}
	/**
	 * Replaces the initial texts set in the constructor.
	 */
	public void setResult(boolean confirm, int count, int total) {
		// The labels keep the constructor's texts until this is called; count goes to the middle
		// row and total to the bottom row.
		statusLabel.setText(Localization.get(confirm?"general_yes":"general_no"));
		firstCountLabel.setText(count+"");
		secondCountLabel.setText(total+"");
		
	}
}
