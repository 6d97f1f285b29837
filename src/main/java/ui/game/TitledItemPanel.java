/*
 * Stores an index, a title and a subtitle as public fields and draws only the subtitle, in white,
 * inset 5% of the width from the left edge.
 */
package ui.game;

import widgets.TextLabel;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.scenes.scene2d.Group;

public class TitledItemPanel extends Group {

    public final int index;
    public final String title;
    public final String subtitle;

    public TitledItemPanel(BitmapFont font, int index, String title, String subtitle, Rectangle bounds) {
        super();
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;

        TextLabel label = new TextLabel(font);
        // The font size is 80% of the panel height, so a panel 50 tall gets size 40.
        label.setFontSize(bounds.height * 0.8f);
        label.setColor(Color.WHITE);
        label.setPosition(getWidth() * 0.05f, 0f);
        label.setText(subtitle);
        addActor(label);
    }
}
