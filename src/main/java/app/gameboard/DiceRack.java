package app.gameboard;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.dice.DieActor;

import java.util.ArrayList;

/**
 * The table that the free dice lie on, above the held-dice strip of the panel, with a row of five
 * places for them.
 */
public class DiceRack extends Image {
    private final ArrayList<TraySlot> slots = new ArrayList<>();

    public DiceRack(SidePanel panel, TextureRegion table) {
        super(table);
        float dieSize = panel.dieRect.height;
        float bottom = panel.bounds.y + panel.bounds.height + dieSize * 0.2f;
        float top = panel.getY() + panel.getHeight() * 0.97f;
        setBounds(panel.getX() + panel.getWidth() * 0.05f, bottom, panel.getWidth() * 0.9f, top - bottom);

        float gap = dieSize * 0.2f;
        float x = getX() + (getWidth() - dieSize * 5f - gap * 4f) / 2f;
        float y = getY() + (getHeight() - dieSize) / 2f;
        for (int i = 0; i < 5; i++) {
            slots.add(new TraySlot(x + i * (dieSize + gap), y));
        }
    }

    /**
     * The first free place, or null when all five hold a die.
     */
    public TraySlot takeSlot() {
        for (TraySlot slot : slots) {
            if (slot.die == null) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Frees the place that holds the die.
     */
    public void releaseSlot(DieActor die) {
        for (TraySlot slot : slots) {
            if (slot.die == die) {
                slot.die = null;
            }
        }
    }

    /**
     * A place for one die on the table, in stage coordinates.
     */
    public static class TraySlot {
        private final Vector2 position;
        private DieActor die;

        TraySlot(float x, float y) {
            position = new Vector2(x, y);
        }

        public Vector2 getPosition() {
            return position;
        }

        public void occupy(DieActor die) {
            this.die = die;
        }
    }
}
