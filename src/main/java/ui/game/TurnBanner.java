/*
 * Draws a banner image stretched over the whole rectangle, with a fixed black turn message
 * centered on top of it.
 */
package ui.game;

import app.game.FontUtil;

import widgets.TextLabel;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import panels.ImagePanel;

import com.badlogic.gdx.scenes.scene2d.Group;

public class TurnBanner extends Group {

    public TurnBanner(TextureRegion region, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);

        ImagePanel banner = new ImagePanel(region);
        banner.setBounds(0f, 0f, rect.width, rect.height);
        addActor(banner);

        float fontSize = rect.getHeight() / 2f;
        // The font is loaded at half the banner height, for example 40 for a banner 80 tall.
        BitmapFont font = FontUtil.loadFont("Oswald", fontSize);
        TextLabel title = new TextLabel(font);
        title.setFontSize(fontSize);
        title.setText("ES TU TURNO!");
        // The label spans the full width, so the center alignment centers the text horizontally.
        title.setTextWidth(rect.getWidth());
        title.setAlignment(1); // center
        // Subtracting the label height from the banner height and halving the rest centers the
        // text vertically.
        title.setPosition(0f, (rect.getHeight() - title.getHeight()) / 2f);
        title.setColor(Color.BLACK);
        addActor(title);
    }
}
