package app.game2;

/**
 * A row of the ranking as the server sends it: the player's place, avatar key, name and points.
 */
public class RankedPlayer {
    public final int rank;
    public final String avatar;
    public final String fullName;
    public final int totalScore;

    public RankedPlayer(int rank, String avatar, String fullName, int totalScore) {
        this.rank = rank;
        this.avatar = avatar;
        this.fullName = fullName;
        this.totalScore = totalScore;
    }
}
