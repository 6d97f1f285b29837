package tutorial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.dice.DieActor;

/**
 * A square frame 6% larger than its die, centred on it and following it as it moves. It takes no
 * touches, so a tap on its edge still reaches the die.
 */
public class DieHighlight extends Image {
    public final DieActor die;

    public DieHighlight(TextureRegion border, DieActor die) {
        super(border);
        this.die = die;
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float size = die.getHeight() * 1.06f;
        setBounds(die.getX() - (size - die.getWidth()) / 2, die.getY() - (size - die.getHeight()) / 2, size, size);
    }
}
