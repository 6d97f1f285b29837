/*
 * An image for one dice tray position that tracks whether a die occupies it, plus the bounds that
 * die had before being placed.
 */
package game.dice;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DiceSlot extends Image {
    public Rectangle dieBounds = new Rectangle();
    private DieActor die;

    public DiceSlot(TextureRegion _r) {
        super(_r);
    }

    public boolean isEmpty() {
        return die == null;
    }

    public void setDie(DieActor _die) {
        die = _die;
    }
}
