/*
 * Shows a small dialog titled from the "general_loading" key with a spinning arrow centred in a
 * panel 45% of the stage height high. The constructor shrinks the base frame and moves the message
 * band lower. act turns the arrow every frame.
 */
package app.screens;

import app.game.ImageLoader;
import app.game.Localization;

import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Align;

public class LoadingDialog extends DialogScreen
{
	private Image spinner;
	
	public LoadingDialog(Stage game, Skin skin)
	{
		super(game, skin);
		
		setMessage("");
		setTitle(Localization.get("general_loading"));
		
		float frameHeight = getHeight() * 0.45f;
		float frameWidth = skin.frameRegion.getRegionWidth() * (frameHeight / (float) skin.frameRegion.getRegionHeight());
		float panelX = (getWidth() - frameWidth) / 2.0f;
		float panelY = (getHeight() - frameHeight) / 2.0f;
		
		frame.setBounds(0, 0, frameWidth, frameHeight);
		panel.setBounds(panelX, panelY, frameWidth, frameHeight);
		// Repositions the optional switch for the smaller frame.
		layoutContent();
		
		messageLabel.setWrapWidth(frame.getWidth() * 0.7f);
		messageBounds.setX(0 + (frame.getWidth() - messageLabel.getPrefWidth()) / 2.0f);
		messageBounds.setY(0 + frame.getHeight() * 0.2f);
		messageBounds.setWidth(0);
		
		titleLabel.setFontSize(getHeight() * 0.05f);
		titleLabel.setBounds(0.0f, 0.0f + frame.getHeight() * 0.955f - titleLabel.getHeight(), 0, 0);
		titleLabel.setWrapWidth(frame.getWidth());
		
		TextureAtlas resAtlas = ImageLoader.loadImage("gui.atlas");
		AtlasRegion spinRegion = resAtlas.findRegion("loading_arrow");
		float spinSize = getHeight() * 0.2f;
		float spinX = (panel.getWidth() - spinSize) / 2.0f;
		float spinY = (panel.getHeight() - spinSize) / 2.0f;
		spinner = new Image(spinRegion);
		spinner.setBounds(spinX, spinY, spinSize, spinSize);
		// Rotating about the centre keeps the arrow spinning in place.
		spinner.setOrigin(Align.center);
		panel.addActor(spinner);
	}

	@Override
	public void act(float dt)
	{
		super.act(dt);
		// Turns 300 degrees per second in the negative direction. Adding 360 before the modulo
		// keeps the result in 0 to 360; for example, rotation 10 with dt 0.1 gives (10+360-30)%360
		// = 340.
		spinner.setRotation((spinner.getRotation() + 360.0f + dt * -300.0f) % 360.0f);
	}
}
