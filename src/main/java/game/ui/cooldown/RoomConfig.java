package game.ui.cooldown;

import app.game2.RoomVisibility;

/**
 * The settings of a room to be created; a private room also carries its password.
 */
public class RoomConfig {
    public final boolean chatEnabled;
    public final int maxPlayers;
    public final int playtime;
    public final RoomVisibility visibility;
    public String password;

    public RoomConfig(boolean chatEnabled, int maxPlayers, int playtime, RoomVisibility visibility) {
        this.chatEnabled = chatEnabled;
        this.maxPlayers = maxPlayers;
        this.playtime = playtime;
        this.visibility = visibility;
    }
}
