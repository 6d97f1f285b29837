package ui.flip;

import geom.Rect;

import scene.ActorGroup;

import widgets.ImageWidget;

import drawables.TextureDrawable;

import graphics.TextureRegion;

/**
 * Shows one page at a time from the portrait set (mode 0) or the landscape set (mode 1).
 */
public class PageFlipper extends ActorGroup {
	public PageFlipper(TextureRegion[] portraitRegions, TextureRegion[] landscapeRegions, Rect bounds) {
		this.portraitRegions = portraitRegions;
		this.landscapeRegions = landscapeRegions;
		// Must exist before setBounds below, because the override resizes it.
		image = new ImageWidget();
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		addActor(image);
		// Opens on portrait page 0, so the portrait array must not be empty.
		setMode(0);
	}

	public int getIndex() { return index; }
	public int getMode() { return mode; }

	public void next() {
		int length = mode == 0 ? portraitRegions.length : landscapeRegions.length;
		// Wraps around: with 3 pages, index 2 goes to 0.
		index = (index + 1) % length;
		showPage(mode == 0 ? portraitRegions[index] : landscapeRegions[index]);
	}

	public void showPage(TextureRegion region) {
		image.setDrawable(new TextureDrawable(region));
	}

	public void jumpTo(int index) {
		// Negative indices count by magnitude, so -2 shows page 2.
		index = Math.abs(index);
		this.index = index;
		showPage(mode == 0 ? portraitRegions[index] : landscapeRegions[index]);
	}

	public void setMode(int mode) {
		// Other values are ignored, and the current mode and page stay.
		if (mode != 0 && mode != 1) { return; }
		this.mode = mode;
		// Changing mode always restarts at the first page.
		index = 0;
		showPage(this.mode == 0 ? portraitRegions[0] : landscapeRegions[0]);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		// The image always fills the whole group from its origin.
		image.setBounds(0.0F, 0.0F, getWidth(), getHeight());
	}

	private TextureRegion[] portraitRegions;
	private TextureRegion[] landscapeRegions;
	private ImageWidget image;
	private int mode;
	private int index;
}
