/*
 * Shows end-of-game results as a vertical list of rows, one per participant, each with a
 * background, an avatar, the name and the total score. The constructor enlarges the base frame,
 * reserves a result area and adds an OK button with no listener. Callers attach behaviour through
 * getOkButton and call populateResults with the participants and the winning score.
 */
package app.screens;

import app.game.FontUtil;
import app.game.ImageLoader;

import game.dice.Participant;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.ui.AvatarImage;
import widgets.TextLabel;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.TextButton;

import frames.PortraitFrame;

import java.util.ArrayList;

public class ResultDialog extends DialogScreen
{
	private TextButton okButton;
	
	private Rectangle resultArea;
	
	/**
	 * The title literal is set directly rather than through Localization.
	 */
	public ResultDialog(Stage game, Skin skin)
	{
		super(game, skin);
		
		setContentVisible(false);
		
		float frameHeight = game.getHeight() * 0.7f;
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
		
		setMessage("");
		
		setTitle("Resultado");
		
		float resultAreaWidth = panel.getWidth() * 0.8f;
		float resultAreaHeight = panel.getHeight() * 0.65f;
		float resultAreaX = (panel.getWidth() - resultAreaWidth) / 2.0f;
		// The area spans 80% of the panel width and covers 15% to 80% of its height.
		float resultAreaY = panel.getHeight() * 0.15f;
		resultArea = new Rectangle(resultAreaX, resultAreaY, resultAreaWidth, resultAreaHeight);
		
		float buttonHeight = frame.getHeight() * 0.2f;
		float buttonWidth = skin.buttonRegion.getRegionWidth() * (buttonHeight / (float) skin.buttonRegion.getRegionHeight());
		float buttonX = 0.0f + (frame.getWidth() - buttonWidth) / 2.0f;
		float buttonY = 0.0f - buttonHeight * 0.26f;
		
		okButton = new TextButton(skin.buttonRegion, skin.buttonPressedRegion, FontUtil.loadFont("Special", buttonHeight), "OK", new Rectangle(buttonX, buttonY, buttonWidth, buttonHeight));
		okButton.setLabelColor(Color.WHITE);
		panel.addActor(okButton);
	}
	
	/**
	 * The button has no listener of its own, so closing or moving on must be wired by the caller.
	 */
	public TextButton getOkButton()
	{
		return okButton;
	}
	
	/**
	 * Each call adds new rows to the panel and leaves existing ones in place. An empty list adds
	 * nothing.
	 */
	public void populateResults(ArrayList<Participant> participants, int winScore)
	{
		TextureAtlas resAtlas = ImageLoader.loadImage("gui.atlas");
		AtlasRegion baseRegion = resAtlas.findRegion("body_result");
		AtlasRegion baseWinnerRegion = resAtlas.findRegion("body_result_winner");
		
		int numPlayers = participants.size();
		float rowSpace = resultArea.getHeight() * 0.02f;
		float rowHeight = resultArea.getHeight() * 0.23f;
		// Rows are centred vertically as a block. For 3 players with area height H the total is
		// 0.73H, and the first row starts at y+0.635H, so its top is 0.135H below the area's top.
		// Four rows fill 0.98H; a fifth would extend past the area.
		float totalHeight = numPlayers * rowHeight + (numPlayers - 1) * rowSpace;
		float rowX = resultArea.x;
		float rowY = resultArea.getY() - rowHeight + totalHeight + (resultArea.getHeight() - totalHeight) / 2.0f;
		float rowWidth = resultArea.width;
		
		for (int i = 0; i < numPlayers; ++i, rowY = rowY - rowHeight - rowSpace)
		{
			int score = participants.get(i).getGame().getTotal();
			AvatarImage avatar = new AvatarImage(participants.get(i).getTag());
			// Every participant whose total equals winScore gets the winner background, so tied
			// players are all highlighted.
			ResultRow row = new ResultRow(score == winScore ? baseWinnerRegion : baseRegion, avatar, participants.get(i).getName(), score, new Rectangle(rowX, rowY, rowWidth, rowHeight));
			panel.addActor(row);
		}
	}
	
	/**
	 * One result line: the background stretched over the whole row, a square avatar at 85% of the
	 * row height, the name at 25% of the width, and the score right-aligned to 90% of the width.
	 */
	class ResultRow extends Group
	{
		private PortraitFrame portrait;
		private TextLabel nameLabel;
		private TextLabel scoreLabel;
		
		public ResultRow(TextureRegion background, AvatarImage avatar, String playerName, int score, Rectangle bounds)
		{
			setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			portrait = new PortraitFrame(background, new Rectangle(0, 0, bounds.width, bounds.height));
			addActor(portrait);
			
			float fontSize = bounds.height * 0.35f;
			float avatarSize = bounds.height * 0.85f;
			
			avatar.setBounds(bounds.width * 0.04f, (bounds.height - avatarSize) / 2.0f, avatarSize, avatarSize);
			addActor(avatar);
			
			float labelX = bounds.getWidth() * 0.25f;
			nameLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			nameLabel.setColor(Color.WHITE);
			nameLabel.setFontSize(fontSize);
			nameLabel.setText(playerName);
			nameLabel.setPosition(labelX, (bounds.getHeight() - nameLabel.getHeight()) / 2.0f);
			addActor(nameLabel);
			
			scoreLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
			scoreLabel.setColor(Color.WHITE);
			scoreLabel.setFontSize(fontSize);
			scoreLabel.setText(String.valueOf(score));
			// The label width is subtracted so the score's right edge, not its left, sits at 90%
			// of the row width.
			scoreLabel.setPosition(bounds.getWidth() * 0.9f - scoreLabel.getWidth(), (bounds.getHeight() - scoreLabel.getHeight()) / 2.0f);
			addActor(scoreLabel);
		}
	}
}
