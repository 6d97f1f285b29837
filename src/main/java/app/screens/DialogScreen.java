/*
 * Modal dialog base: a Group covering the whole stage with a dimming overlay, a touch blocker and
 * a centred panel. The panel holds a frame image, a title, a wrapped message and, when the skin
 * supplies a switch texture, a toggle switch that closes the dialog. Subclasses resize frame and
 * panel after this constructor and then call layoutContent so the switch follows the new frame.
 * The dialog starts hidden and detached. returnToPrevious puts it on the stage, and onClose takes
 * it off again.
 */
package app.screens;

import app.game.FontUtil;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import widgets.TextLabel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.ToggleSwitch;

public class DialogScreen extends Group
{
	/**
	 * Only stored and reported through isClosable; nothing in this class checks it.
	 */
	private boolean closable = true;
	public boolean closeOnTap = false;
	protected Stage game;
	protected Skin skin;
	protected Image overlay;
	protected Image frame;
	protected Group panel;
	protected TextLabel titleLabel;
	protected TextLabel messageLabel;
	protected Rectangle messageBounds;
	protected ToggleSwitch contentBox;
	
	public static class Skin
	{
		public TextureRegion frameRegion;
		public TextureRegion buttonRegion;
		public TextureRegion buttonPressedRegion;
		public TextureRegion checkRegion;
		public TextureRegion switchOnRegion;
		public TextureRegion switchOffRegion;
		public TextureRegion switchKnobRegion;
		public Color titleColor = Color.WHITE;
		public Color messageColor = Color.WHITE;
		public Color accentColor = Color.WHITE;
	}
	
	public DialogScreen(final Stage game, Skin skin)
	{
		this.game = game;
		this.skin = skin;
		setBounds(0, 0, game.getWidth(), game.getHeight());
		
		// A tiny black texture stretched to the full bounds; the pixmap can be disposed once its
		// data is uploaded into the Texture.
		Pixmap overlayPixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		overlayPixmap.setColor(Color.BLACK);
		overlayPixmap.fill();
		Texture overlayTex = new Texture(overlayPixmap);
		overlayPixmap.dispose();
		
		overlay = new Image(overlayTex);
		overlay.setBounds(getX(), getY(), getWidth(), getHeight());
		// The white tint keeps the black colour and sets 35% opacity, so the scene behind stays
		// visible but dimmed.
		overlay.setColor(1, 1, 1, 0.35f);
		addActor(overlay);
		
		// Added after the overlay and before the panel, so it catches every touch outside the
		// panel. Returning true stops those touches from reaching actors behind the dialog.
		Actor blocker = new Group();
		blocker.setBounds(getX(), getY(), getWidth(), getHeight());
		blocker.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if (closeOnTap)
					onClose();
				return true;
			}
		});
		addActor(blocker);
		
		float panelHeight = getHeight() * 0.55f;
		// Width follows the frame texture's aspect ratio at 55% of the dialog height.
		float panelWidth = skin.frameRegion.getRegionWidth() * (panelHeight / (float) skin.frameRegion.getRegionHeight());
		float panelX = (getWidth() - panelWidth) / 2.0f;
		float panelY = (getHeight() - panelHeight) / 2.0f;
		
		panel = new Group();
		panel.setBounds(panelX, panelY, panelWidth, panelHeight);
		
		frame = new Image(skin.frameRegion);
		frame.setBounds(0, 0, panelWidth, panelHeight);
		// Consumes touches on the frame so a tap inside the panel does not fall through to the
		// blocker and trigger closeOnTap.
		frame.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				return true;
			}
		});
		panel.addActor(frame);
		
		float titleSize = frame.getHeight() * 0.07f;
		titleLabel = new TextLabel(FontUtil.loadFont("Special", titleSize));
		titleLabel.setAlignment(1);
		titleLabel.setWrapWidth(frame.getWidth());
		titleLabel.setColor(skin.titleColor);
		titleLabel.setFontSize(titleSize);
		float titleX = 0.0f;
		float titleY = 0.0f + frame.getHeight() * 0.94f - titleLabel.getHeight();
		titleLabel.setBounds(titleX, titleY, 0, 0);
		panel.addActor(titleLabel);
		// Placeholder text so the label has a height before subclasses set their own title.
		setTitle("Title");
		
		float messageSize = frame.getHeight() * 0.082f;
		messageLabel = new TextLabel(FontUtil.loadFont("Special", messageSize));
		messageLabel.setAlignment(1);
		messageLabel.setWrapWidth(frame.getWidth() * 0.7f);
		messageLabel.setColor(skin.messageColor);
		messageLabel.setFontSize(messageSize);
		messageLabel.setWrap(true);
		panel.addActor(messageLabel);
		
		// The switch exists only when switchOnRegion is set. setContentVisible and layoutContent
		// return early otherwise, so subclasses may call them either way.
		if (skin.switchOnRegion != null)
		{
			float switchHeight = game.getHeight() * 0.145f;
			float switchWidth = skin.switchOnRegion.getRegionWidth() * (switchHeight / (float) skin.switchOnRegion.getRegionHeight());
			
			contentBox = new ToggleSwitch(skin.switchOnRegion, skin.switchOffRegion, skin.switchKnobRegion, new Rectangle(0, 0, switchWidth, switchHeight));
			contentBox.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					onClose();
				}
			});
			
			panel.addActor(contentBox);
			setContentVisible(false);
			layoutContent();
		}
		
		addActor(panel);
		// Centres the message horizontally by its preferred width and reserves a vertical band
		// from 36% to 76% of the frame height. setMessage centres the label inside that band.
		messageBounds = new Rectangle(0.0f + (frame.getWidth() - messageLabel.getPrefWidth()) / 2.0f, 0.0f + frame.getHeight() * 0.36f, messageLabel.getPrefWidth(), frame.getHeight() * 0.4f);
		messageLabel.setX(messageBounds.getX());
		setMessage("Message");
		setVisible(false);
	}
	
	/**
	 * Default key and character hooks report the input as not handled.
	 */
	public boolean onKeyDown(int keycode)
	{
		return false;
	}
	
	public boolean onCharTyped(char newChar)
	{
		return false;
	}
	
	/**
	 * Detaches and hides; returnToPrevious must be called to show the dialog again.
	 */
	public void onClose()
	{
		remove();
		
		setVisible(false);
	}
	
	public void setContentVisible(boolean visible)
	{
		if (contentBox == null)
			return;
		
		contentBox.setVisible(visible);
	}
	
	public boolean isShowing()
	{
		// Both conditions are needed: onClose hides and detaches, and the constructor hides
		// without attaching.
		return hasParent() && isVisible();
	}
	
	public boolean isClosable()
	{
		return closable;
	}
	
	public void setClosable(boolean closable)
	{
		this.closable = closable;
	}
	
	public void setCloseOnTap(boolean closeOnTap)
	{
		this.closeOnTap = closeOnTap;
	}
	
	public void setMessage(String message)
	{
		messageLabel.setText(message);
		// Re-centres vertically on each call because the label height changes with the wrapped
		// text.
		messageLabel.setY(messageBounds.y + (messageBounds.height - messageLabel.getHeight()) / 2.0f);
	}
	
	public void setTitle(String title)
	{
		titleLabel.setText(title);
	}
	
	/**
	 * Removing and re-adding makes the dialog the stage's last child, so it draws above and gets
	 * touches before everything else.
	 */
	public void returnToPrevious()
	{
		remove();
		game.addActor(this);
		setVisible(true);
	}
	
	protected void layoutContent()
	{
		if (contentBox == null)
			return;
		
		// Centres the switch at 94% of the frame width and 88% of its height, so it overlaps the
		// frame's top-right corner.
		contentBox.setPosition(0.0f + frame.getWidth() * 0.94f - contentBox.getWidth() / 2.0f, 0.0f + frame.getHeight() * 0.88f - contentBox.getHeight() / 2.0f);
	}
}
