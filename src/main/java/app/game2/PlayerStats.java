package app.game2;

/**
 * A player's record as the server sends it: its id, its position in the ranking ("tag"), nick,
 * avatar key, and the games won, lost and abandoned with the points.
 */
public class PlayerStats {
    public final int userId;
    public final int tag;
    public final String nick;
    public final String avatarKey;
    public final int wins;
    public final int loses;
    public final int abandons;
    public final int points;

    public PlayerStats(int userId, int tag, String nick, String avatarKey, int wins, int loses, int abandons, int points) {
        this.userId = userId;
        this.tag = tag;
        this.nick = nick;
        this.avatarKey = avatarKey;
        this.wins = wins;
        this.loses = loses;
        this.abandons = abandons;
        this.points = points;
    }
}
