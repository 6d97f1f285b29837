package ui.flip;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;

import app.game.SoundManager;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import actors.SlidingImage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Two pages side by side, with an animator that slides over the active page.
 */
public class SlidingPageFlipper extends Group {
	private SlidingImage animator;
	private Vector2 leftPosition;
	private Vector2 rightPosition;
	private int index = 0;

	/**
	 * Creates a new SlidingPageFlipper with an animator over the left page.
	 *
	 * @param leftTexture Texture for the left page
	 * @param rightTexture Texture for the right page
	 * @param animatorTexture Texture from the animator
	 * @param bounds x, y, width and height
	 */
	public SlidingPageFlipper(TextureRegion leftTexture, TextureRegion rightTexture, TextureRegion animatorTexture, Rectangle bounds) {
		// Set first, because the slider size below reads this group's height.
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

		leftPosition = new Vector2();
		rightPosition = new Vector2();

		float targetHeight = bounds.height;
		// Scales each page to the full height while keeping its aspect ratio; for example, a
		// 100x200 region at height 400 becomes 200x400.
		float ratio = targetHeight / leftTexture.getRegionHeight();
		float targetWidth = leftTexture.getRegionWidth() * ratio;
		Image imageWidget = new Image(leftTexture);
		imageWidget.setBounds(0, 0, targetWidth, targetHeight);
		addActor(imageWidget);

		float targetHeight2 = bounds.height;
		float ratio2 = targetHeight2 / rightTexture.getRegionHeight();
		float targetWidth2 = rightTexture.getRegionWidth() * ratio2;
		Image imageWidget2 = new Image(rightTexture);
		// The right page is aligned to the right edge of the group.
		imageWidget2.setBounds(bounds.width - targetWidth2, 0, targetWidth2, targetHeight2);
		addActor(imageWidget2);

		// The slider is 1.3 times the height, so it overhangs top and bottom; at height 100 it is
		// 130 square with y at -15.
		float sliderSize = this.getHeight() * 1.3f;
		// Centres the slider horizontally over each page.
		float leftPositionX = imageWidget.getX() + (imageWidget.getWidth() - sliderSize) / 2;
		float leftPositionY = (this.getHeight() - sliderSize) / 2;
		leftPosition.set(leftPositionX, leftPositionY);
		rightPosition.set(imageWidget2.getX() + (imageWidget2.getWidth() - sliderSize) / 2, leftPositionY);

		// Starts over the left page, matching the initial index 0.
		animator = new SlidingImage(animatorTexture, new Rectangle(leftPosition.x, leftPositionY, sliderSize, sliderSize));
		addActor(animator);
	}

	/**
	 * @return index of active page (0 - left; 1 - right)
	 */
	public int getIndex() { return index; }

	public void setIndex(int index) {
		switchTo(index, true);
	}

	/*
	 * Moves the animator to the selected page. The animator will either play an
	 * animation (with a sound) for the transition or just change its location,
	 * depending on animated.
	 *
	 * @param index 0 - left page; 1 - right page
	 * @param animated does the animator move with an animation
	 */
	public void switchTo(final int index, boolean animated) {
		if (index != 0 && index != 1) { this.index = 0; }

		this.index = index;
		if (animated) {
			// Moves over 0.08 seconds, and the switch sound plays only on animated moves.
			animator.addAction(Actions.moveTo(
					(index == 0 ? leftPosition.x : rightPosition.x),
					(index == 0 ? leftPosition.y : rightPosition.y),
					0.08f
			));
			SoundManager.getInstance().play(SoundManager.SoundEffect.SWITCH);
		} else {
			// Jumps straight there, with no sound or animation.
			animator.setPosition((index == 0 ? leftPosition.x : rightPosition.x), (index == 0 ? leftPosition.y : rightPosition.y));
		}
	}
}
