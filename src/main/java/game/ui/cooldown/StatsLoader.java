package game.ui.cooldown;

/**
 * Opens a player's statistics, given the player's id.
 */
public interface StatsLoader {
    void loadStats(int playerId);
}
