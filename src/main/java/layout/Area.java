package layout;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A part of the board that others are laid out in: its own bounds as an actor, and bounds, the
 * strip inside it where the held dice stand.
 */
public class Area extends Actor {
    public final Rectangle bounds = new Rectangle();
}
