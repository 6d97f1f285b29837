/*
 * Shows one page at a time from a portrait or landscape set of texture regions, using a single
 * Image child that fills the group. Mode 0 uses the portrait set and mode 1 the landscape set.
 * Changing mode resets to page 0, while next wraps around the current set.
 */
package ui.flip;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PageFlipper extends Group {
	public PageFlipper(TextureRegion[] portraitRegions, TextureRegion[] landscapeRegions, Rectangle bounds) {
		this.portraitRegions = portraitRegions;
		this.landscapeRegions = landscapeRegions;
		image = new Image();
		// Runs after the Image exists, because the overridden setBounds resizes it.
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		addActor(image);
		setMode(0);
	}

	public int getIndex() { return index; }
	public int getMode() { return mode; }

	public void next() {
		int length = mode == 0 ? portraitRegions.length : landscapeRegions.length;
		// Wraps around, so with 3 pages index 2 advances to (2+1)%3 = 0.
		index = (index + 1) % length;
		showPage(mode == 0 ? portraitRegions[index] : landscapeRegions[index]);
	}

	public void showPage(TextureRegion region) {
		image.setDrawable(new TextureRegionDrawable(region));
	}

	public void jumpTo(int index) {
		// A negative argument is flipped, so -2 shows page 2. The result must still be below the
		// current set's length.
		index = Math.abs(index);
		this.index = index;
		showPage(mode == 0 ? portraitRegions[index] : landscapeRegions[index]);
	}

	public void setMode(int mode) {
		// Any value other than 0 or 1 leaves the mode and page unchanged.
		if (mode != 0 && mode != 1) { return; }
		this.mode = mode;
		index = 0;
		showPage(this.mode == 0 ? portraitRegions[0] : landscapeRegions[0]);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		image.setBounds(0.0F, 0.0F, getWidth(), getHeight());
	}

	private TextureRegion[] portraitRegions;
	private TextureRegion[] landscapeRegions;
	private Image image;
	private int mode;
	private int index;
}
