/*
 * Renders one leaderboard row for a ranked player, in white: the rank number, the avatar, the full
 * name and the total score, laid out left to right at fixed fractions of the row width. A gray
 * background behind them starts hidden, appears when the first pointer touches the row and hides
 * again when the pointer leaves. The player is kept only so callers can read it back.
 */
package ui.game;

import app.game.FontUtil;
import app.game.ImageLoader;

import app.game2.RankedPlayer;

import controls.ImageView;
import widgets.TextLabel;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ProfileBadge extends Group {
    private RankedPlayer player;

    public ProfileBadge(RankedPlayer player, Rectangle rect) {
        super();
        setBounds(rect.x, rect.y, rect.width, rect.height);
        this.player = player;

        TextureAtlas atlas = ImageLoader.loadImage("gui.atlas");

        TextureAtlas.AtlasRegion panelTexture = atlas.findRegion("white");
        float prSize = getWidth() * .93f;
        // The background spans 93% of the width, centered with equal side margins.
        float px = (getWidth() - prSize) / 2f;
        Image background = new Image(panelTexture);
        background.setBounds(px, 0f, prSize, rect.height);
        background.setColor(Color.GRAY);
        background.setVisible(false);
        addActor(background);

        // Indice
        float fontSize = getHeight() * 0.35f;
        // The font is loaded at 35% of the row height; the later labels load the same font at the
        // same size again.
        BitmapFont font = FontUtil.loadFont("Oswald", fontSize);
        TextLabel nameLabel = new TextLabel(font);
        nameLabel.setAlignment(1); // center
        // The rank text is centered within the leftmost 14% of the row.
        nameLabel.setTextWidth(getWidth() * .14f);
        nameLabel.setText("#" + player.rank);
        Color color = Color.WHITE;
        nameLabel.setColor(color);
        nameLabel.setFontSize(fontSize);
        nameLabel.setPosition(0f, 0f + (getHeight() - nameLabel.getHeight()) / 2f);
        addActor(nameLabel);

        // Imagen de perfil
        float imgSize = getHeight() * 0.90f;
        ImageView img = new ImageView(player.avatar);
        px = getWidth() * .15f;
        // The avatar is a square 90% of the row height, centered vertically and starting 15%
        // across.
        float py = (getHeight() - imgSize) / 2f;
        img.setBounds(px, py, imgSize, imgSize);
        addActor(img);

        // Nombre completo
        fontSize = getHeight() * 0.35f;
        px = getWidth() * .32f;
        font = FontUtil.loadFont("Oswald", fontSize);
        TextLabel fullNameLabel = new TextLabel(font);
        fullNameLabel.setAlignment(8); // left
        fullNameLabel.setText(player.fullName);
        fullNameLabel.setColor(color);
        fullNameLabel.setFontSize(fontSize);
        // The vertical position uses the rank label's height, so the name and score labels share
        // the rank label's y.
        fullNameLabel.setPosition(px, 0f + (getHeight() - nameLabel.getHeight()) / 2f);
        addActor(fullNameLabel);

        // Puntaje total
        fontSize = getHeight() * 0.35f;
        px = getWidth() * .83f;
        font = FontUtil.loadFont("Oswald", fontSize);
        TextLabel scoreLabel = new TextLabel(font);
        scoreLabel.setAlignment(1); // center
        scoreLabel.setText(player.totalScore + "");
        scoreLabel.setColor(color);
        scoreLabel.setFontSize(fontSize);
        scoreLabel.setPosition(px, 0f + (getHeight() - nameLabel.getHeight()) / 2f);
        addActor(scoreLabel);

        // -----------------------------------------------------------------

        addListener(new InputListener() {
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor actor) {
                background.setVisible(false);

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only pointer 0 shows the highlight; returning the InputListener default of false
                // leaves the touch unclaimed, so the highlight is cleared by exit rather than by a
                // touch up.
                if (pointer == 0) {
                    background.setVisible(true);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

    }

    public RankedPlayer getPlayer(){
        return player;
    }
}
