package app.gameboard;

import com.badlogic.gdx.math.Rectangle;

import layout.Area;

/**
 * The left part of the board. From the bottom up: the row of the roll button (controlRect), the
 * strip of the held dice (bounds) and, above it, the table of the free dice. dieRect's width and
 * height are a die's size.
 */
public class SidePanel extends Area {
    public final Rectangle controlRect = new Rectangle();
    public final Rectangle dieRect = new Rectangle();

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        float dieSize = Math.min(height * 0.16f, width / 7f);
        dieRect.set(0, 0, dieSize, dieSize);
        controlRect.set(x, y + height * 0.04f, width, height * 0.13f);
        bounds.set(x + (width - dieSize * 6f) / 2f, y + height * 0.21f, dieSize * 6f, dieSize);
    }
}
