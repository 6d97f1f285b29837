/*
 * Builds one fixed-layout row: a square key button at the left, an icon panel across the remaining
 * width, and a colored header with wrapped body text laid over the icon. All sizes come from the
 * given bounds as fractions of the row's width and height, so the row scales with the rectangle it
 * is given. After layout, the row grows taller when the wrapped body would run below the bottom
 * padding, and its children shift up so they keep their place relative to the top.
 */
package ui.game;

import controls.ImageView;
import widgets.TextLabel;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import game.ui.cooldown.StatsLoader;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import panels.ImagePanel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ActionRow extends Group {

    public ActionRow(final StatsLoader handler, final int playerId,
                        final String key, String label,
                        String body, TextureRegion icon,
                        BitmapFont font, Rectangle bounds) {
        super();
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        // -------- layout metrics --------
        final float pad     = getHeight() * 0.18f;      // inner padding
        // The button is as wide as the row is tall, so the icon starts at that height plus a gap
        // of 2% of the width.
        final float btnSize = bounds.height;         // square button
        final float iconGap = getWidth() * 0.02f;

        // ========= KEY BUTTON =================
        ImageView keyBtn = new ImageView(key);
        keyBtn.setBounds(0, 0, btnSize, btnSize);
        keyBtn.addListener(new ClickListener(){
            @Override public void clicked(InputEvent event, float x, float y) {
                // A null handler makes the button inert; otherwise a click asks it to load stats
                // for the player id given at construction.
                if (handler != null) handler.loadStats(playerId);
            }
        });
        addActor(keyBtn);

        // ========= ICON =======================
        float iconX = keyBtn.getWidth() + iconGap;
        final float iconW = (getWidth() - iconX) * 0.96f;
        final float iconH = getHeight();
        ImagePanel img = new ImagePanel(icon);
        img.setBounds(iconX, 0, iconW, iconH);
        addActor(img);

        // ========= SMALL HEADER ===============
        final float headFS = getHeight() * 0.22f;
        final float headX  = img.getX() + (getWidth() *0.04f);
        // The header's top sits one padding below the icon's top: with a row height of 100, headFS
        // is 22 and pad is 18, which gives headY 60.
        final float headY  = img.getY() + (img.getHeight() - headFS) - pad;

        TextLabel head = new TextLabel(font);
        head.setColor(Color.valueOf("a40410"));
        head.setAlignment(8); // left
        head.setFontSize(headFS);
        head.setText(label);
        head.setPosition(headX, headY);
        addActor(head);

        // ========= BIG BODY  ==================
        final float bodyW = img.getWidth() * .9f;
        final float bodyFS= getHeight() * 0.21f;
        final float bodyX = img.getX() + (getWidth() *0.04f);
        final float bodyY = head.getY() - getHeight()*.10f;

        TextLabel bodyLbl = new TextLabel(font);
        bodyLbl.setColor(Color.BLACK);
        bodyLbl.setAlignment(8); // left
        bodyLbl.setTextWidth(bodyW);
        bodyLbl.setWrap(true);
        bodyLbl.setFontSize(bodyFS);
        bodyLbl.setText(body);
        // Subtracting the label height hangs the wrapped text downward from bodyY, so each extra
        // line pushes its bottom lower.
        bodyLbl.setPosition(bodyX, bodyY - bodyLbl.getHeight());
        addActor(bodyLbl);

        // grow the row when the wrapped body text runs below the padding
        if(bodyLbl.getY() < pad) {
            // Example: a row height of 100 gives pad 18, and a body bottom at y 5 gives diff 13,
            // so the row becomes 113 tall and the button and both labels move up 13, while the
            // icon stays at y 0 and stretches to the new height.
            float diff = pad - bodyLbl.getY();
            setHeight(getHeight() + diff);
            img.setHeight(getHeight());
            keyBtn.setY(keyBtn.getY() + diff);
            head.setY(head.getY() + diff);
            bodyLbl.setY(bodyLbl.getY() + diff);
        }
    }
}
