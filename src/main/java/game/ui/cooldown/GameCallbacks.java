package game.ui.cooldown;

/**
 * What the board's parts ask of the board.
 */
public interface GameCallbacks {
    /**
     * Shows the stats of the player with the given id.
     */
    void showStats(int userId);
}
