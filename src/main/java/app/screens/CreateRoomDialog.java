/*
 * Builds a room-creation dialog on top of DialogScreen with four option rows: chat, max players,
 * turn time and room visibility. The constructor first enlarges the base frame and panel, then
 * lays out the rows top to bottom inside a rectangle in frame coordinates. It adds a create button
 * and restores the last selections from GameConfig. Pressing the button turns the selected indices
 * into values and passes them to the RoomListener. The indices are saved back under the same
 * "dcr_" keys when the dialog closes.
 */
package app.screens;

import app.game.FontUtil;
import app.game.GameConfig;
import app.game.Localization;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import widgets.OptionSelector;
import widgets.TextLabel;
import widgets.ToggleOptions;

import app.game2.RoomVisibility;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.TextButton;

public class CreateRoomDialog extends DialogScreen
{
	/**
	 * Receives the chosen settings. It is called only when the create button is clicked and a
	 * listener has been set.
	 */
	public interface RoomListener
	{
		void onConfirm(boolean enableChat, int maxPlayers, int turnTime, RoomVisibility visibility);
	}
	
	private RoomListener listener;
	
	private ToggleOptions roomTypeOption;
	private OptionSelector chatOption;
	private OptionSelector maxPlayersOption;
	private OptionSelector turnTimeOption;
	
	/**
	 * Textures for the constructor: skin goes to the base class, optionRegion is shared by the
	 * three selectors and visibilityRegion backs the visibility toggle.
	 */
	public static class Resources2
	{
		public DialogScreen.Skin skin;
		public TextureRegion chatIcon;
		public TextureRegion maxPlayersIcon;
		public TextureRegion turnTimeIcon;
		public TextureRegion roomTypeIcon;
		public TextureRegion optionRegion;
		public TextureRegion visibilityRegion;
	}
	
	public CreateRoomDialog(Stage stage, Resources2 res)
	{
		super(stage, res.skin);
		
		// The base class sized the frame at 55% of the stage height; this grows it to 70% and
		// derives the width from the frame texture's aspect ratio.
		float frameHeight = stage.getHeight() * 0.7f;
		float frameWidth = skin.frameRegion.getRegionWidth() * (frameHeight / (float) skin.frameRegion.getRegionHeight());
		float panelX = (getWidth() - frameWidth) / 2.0f;
		float panelY = (getHeight() - frameHeight) / 2.0f;

		frame.setBounds(0, 0, frameWidth, frameHeight);
		panel.setBounds(panelX, panelY, frameWidth, frameHeight);
		titleLabel.setAlignment(1);
		titleLabel.setWrapWidth(frame.getWidth());
		titleLabel.setColor(skin.titleColor);
		titleLabel.setFontSize(frame.getHeight() * 0.085f);
		titleLabel.setPosition(0.0f, 0.0f + frame.getHeight() * 0.94f - titleLabel.getHeight());
		
		setTitle(Localization.get("dialog_createroom_title"));
		setMessage("");
		
		// Called again because the base class placed the switch relative to the smaller frame it
		// built first.
		layoutContent();
		
		float areaWidth = frame.getWidth() * 0.8f;
		float areaHeight = frame.getHeight() * 0.5f;
		float areaX = 0.0f + (frame.getWidth() - areaWidth) / 2.0f;
		float areaY = 0.0f + frame.getHeight() * 0.2f;
		Rectangle area = new Rectangle(areaX, areaY, areaWidth, areaHeight);
		
		// Four rows with three gaps fill the area exactly. For a 1000-high stage the frame is 700
		// and the area 350, so the margin is 35, each row is (350-105)/4 = 61.25, and 4*61.25+3*35
		// = 350.
		float optionMargin = area.getHeight() * 0.1f;
		float optionHeight = (area.getHeight() - optionMargin * 3.0f) / 4.0f;
		float optionWidth = optionHeight;
		float fontSize = optionHeight * 0.6f;
		float optionX = area.x;
		// The first row sits flush with the top of the area; each later block moves optionY down
		// by one row plus one margin.
		float optionY = area.getY() + area.getHeight() - optionHeight;
		
		{
			Actor icon = new Image(res.chatIcon);
			icon.setBounds(optionX, optionY, optionWidth, optionHeight);
			panel.addActor(icon);
			
			TextLabel label = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			label.setColor(Color.WHITE);
			label.setFontSize(fontSize);
			label.setAlignment(8);
			label.setText(Localization.get("dialog_createroom_chat"));
			label.setPosition(optionX + area.getWidth() * 0.14f, optionY + (optionHeight - label.getHeight()) / 2.0f);
			panel.addActor(label);
			
			float optionSelectorWidth = frame.getWidth() * 0.2f;
			float optionSelectorHeight = optionHeight;
			float optionSelectorX = 0.0f + frame.getWidth() * 0.65f;
			float optionSelectorY = optionY;
			
			// The index order matters: index 0 ("yes") is read as chat enabled by the click
			// handler.
			chatOption = new OptionSelector(res.optionRegion, FontUtil.loadFont("Oswald", optionSelectorHeight),
					new Rectangle(optionSelectorX, optionSelectorY, optionSelectorWidth, optionSelectorHeight), new String[] { Localization.get("general_yes"), Localization.get("general_no") });
			panel.addActor(chatOption);
		}
		{
			optionX = area.x;
			optionY = optionY - optionHeight - optionMargin;
			
			Actor icon = new Image(res.maxPlayersIcon);
			icon.setBounds(optionX, optionY, optionWidth, optionHeight);
			panel.addActor(icon);
			
			TextLabel label = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			label.setColor(Color.WHITE);
			label.setFontSize(fontSize);
			label.setAlignment(8);
			label.setText(Localization.get("dialog_createroom_maxplayers"));
			label.setPosition(optionX + area.getWidth() * 0.14f, optionY + (optionHeight - label.getHeight()) / 2.0f);
			panel.addActor(label);
			
			float optionSelectorWidth = frame.getWidth() * 0.3f;
			float optionSelectorHeight = optionHeight;
			float optionSelectorX = 0.0f + frame.getWidth() * 0.6f;
			float optionSelectorY = optionY;
			
			maxPlayersOption = new OptionSelector(res.optionRegion, FontUtil.loadFont("Oswald", optionSelectorHeight),
					new Rectangle(optionSelectorX, optionSelectorY, optionSelectorWidth, optionSelectorHeight), new String[] { "2", "3", "4" });
			panel.addActor(maxPlayersOption);
		}
		{
			optionX = area.x;
			optionY = optionY - optionHeight - optionMargin;
			
			Actor icon = new Image(res.turnTimeIcon);
			icon.setBounds(optionX, optionY, optionWidth, optionHeight);
			panel.addActor(icon);
			
			TextLabel label = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			label.setColor(Color.WHITE);
			label.setFontSize(fontSize);
			label.setAlignment(8);
			label.setText(Localization.get("dialog_createroom_turntime"));
			label.setPosition(optionX + area.getWidth() * 0.14f, optionY + (optionHeight - label.getHeight()) / 2.0f);
			panel.addActor(label);
			
			float optionSelectorWidth = frame.getWidth() * 0.3f;
			float optionSelectorHeight = optionHeight;
			float optionSelectorX = 0.0f + frame.getWidth() * 0.6f;
			float optionSelectorY = optionY;
			
			turnTimeOption = new OptionSelector(res.optionRegion, FontUtil.loadFont("Oswald", optionSelectorHeight),
					new Rectangle(optionSelectorX, optionSelectorY, optionSelectorWidth, optionSelectorHeight), new String[] { "30", "45", "60" });
			panel.addActor(turnTimeOption);
		}
		{
			optionX = area.x;
			optionY = optionY - optionHeight - optionMargin;
			
			Actor icon = new Image(res.roomTypeIcon);
			icon.setBounds(optionX, optionY, optionWidth, optionHeight);
			panel.addActor(icon);
			
			TextLabel label = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			label.setColor(Color.WHITE);
			label.setFontSize(fontSize);
			label.setAlignment(8);
			label.setText(Localization.get("dialog_createroom_roomtype"));
			label.setPosition(optionX + area.getWidth() * 0.14f, optionY + (optionHeight - label.getHeight()) / 2.0f);
			panel.addActor(label);
			
			float optionSelectorWidth = frame.getWidth() * 0.3f;
			float optionSelectorHeight = optionHeight;
			float optionSelectorX = 0.0f + frame.getWidth() * 0.6f;
			float optionSelectorY = optionY;
			
			roomTypeOption = new ToggleOptions(res.visibilityRegion, FontUtil.loadFont("Oswald", optionSelectorHeight),
					new String[]
			{
					Localization.get("dialog_createroom_public"),
					Localization.get("dialog_createroom_private"),
			}, new Rectangle(optionSelectorX, optionSelectorY, optionSelectorWidth, optionSelectorHeight));
			panel.addActor(roomTypeOption);
		}
		
		float buttonHeight = frame.getHeight() * 0.2f;
		float buttonWidth = skin.buttonRegion.getRegionWidth() * (buttonHeight / (float) skin.buttonRegion.getRegionHeight());
		float buttonX = 0.0f + (frame.getWidth() - buttonWidth) / 2.0f;
		// The negative y makes the button hang below the frame's bottom edge by about a quarter of
		// its height.
		float buttonY = 0.0f - buttonHeight * 0.26f;
		
		TextButton button = new TextButton(skin.buttonRegion, skin.buttonPressedRegion, FontUtil.loadFont("Special", buttonHeight),
				Localization.get("dialog_createroom_createroom"), new Rectangle(buttonX, buttonY, buttonWidth, buttonHeight));
		button.setLabelColor(Color.WHITE);
		button.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float sx, float sy)
			{
				// With no listener set, the click does nothing. The dialog is never closed here,
				// so closing and saving are left to the caller.
				if (listener != null)
				{
					boolean enableChat = chatOption.getSelectedIndex() == 0;
					int maxPlayers = maxPlayersOption.getSelectedIndex() + 2;
					// 45 is kept when the selected index is outside 0 to 2.
					int turnTime = 45;
					
					switch (turnTimeOption.getSelectedIndex())
					{
						case 0:
							turnTime = 30;
							break;
						
						case 1:
							turnTime = 45;
							break;
						
						case 2:
							turnTime = 60;
							break;
					}
					
					// Visibility index 0 is PUBLIC and any other index is PRIVATE.
					listener.onConfirm(enableChat, maxPlayers, turnTime, roomTypeOption.getSelectedIndex() == 0 ? RoomVisibility.PUBLIC : RoomVisibility.PRIVATE);
				}
			}
		});
		panel.addActor(button);
		
		// Runs after all four selectors exist, since it writes to each of them.
		loadOptions();
	}
	
	/**
	 * Defaults when a key is absent are yes for chat, index 2 (four players), index 1 (45 seconds)
	 * and index 0 (public). Any exception stops the remaining assignments and is swallowed, so
	 * later rows keep their initial selection.
	 */
	private void loadOptions()
	{
		try
		{
			GameConfig config = GameConfig.getInstance();
			
			int chatIndex = config.getInt("dcr_chat", 0);
			int maxPlayersIndex = config.getInt("dcr_maxplayers", 2);
			int turnTimeIndex = config.getInt("dcr_turntime", 1);
			int roomTypeIndex = config.getInt("dcr_roomtype", 0);
			
			chatOption.setSelectedIndex(chatIndex);
			maxPlayersOption.setSelectedIndex(maxPlayersIndex);
			turnTimeOption.setSelectedIndex(turnTimeIndex);
			roomTypeOption.setSelectedIndex(roomTypeIndex);
		}
		catch (Exception err)
		{
		}
	}
	
	/**
	 * Stores raw indices, not the derived values, so loadOptions can pass them straight back to
	 * the selectors. An exception skips the remaining keys silently.
	 */
	private void saveOptions()
	{
		try
		{
			GameConfig config = GameConfig.getInstance();
			
			int chatIndex = chatOption.getSelectedIndex();
			int maxPlayersIndex = maxPlayersOption.getSelectedIndex();
			int turnTimeIndex = turnTimeOption.getSelectedIndex();
			int roomTypeIndex = roomTypeOption.getSelectedIndex();
			
			config.setInt("dcr_chat", chatIndex);
			config.setInt("dcr_maxplayers", maxPlayersIndex);
			config.setInt("dcr_turntime", turnTimeIndex);
			config.setInt("dcr_roomtype", roomTypeIndex);
		}
		catch (Exception err)
		{
		}
	}
	
	/**
	 * Saves before the base class removes the dialog, so selections persist on every close path
	 * that goes through onClose.
	 */
	@Override
	public void onClose()
	{
		saveOptions();
		
		super.onClose();
	}
	
	public void setListener(RoomListener listener)
	{
		this.listener = listener;
	}
}
