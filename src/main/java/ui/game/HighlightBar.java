/*
 * Draws one tinted image over the middle 90% of the given rectangle's width and its full height,
 * leaving equal 5% margins on both sides.
 */
package ui.game;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class HighlightBar extends Group {

    public HighlightBar(TextureRegion region, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
        float height = rect.height;
        float width = rect.width;
        float marginH = width * 0.90f;
        // For a width of 200, the image is 180 wide and starts at x 10.
        float marginX = (width - marginH) / 2f;

        Image highlighted = new Image(region);
        highlighted.setBounds(marginX, 0f, marginH, height);
        highlighted.setColor(Color.valueOf("ffa402"));
        addActor(highlighted);
    }
}
