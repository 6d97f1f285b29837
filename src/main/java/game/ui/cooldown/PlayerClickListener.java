package game.ui.cooldown;

/**
 * Hears a tap on a player, given the player's id.
 */
public interface PlayerClickListener {
    void onPlayerClicked(int playerId);
}
