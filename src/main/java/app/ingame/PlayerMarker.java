package app.ingame;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A player's mark in the row of players over the board; the turn timer is centred on the current
 * player's.
 */
public class PlayerMarker extends Group {
}
