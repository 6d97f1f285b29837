package game.ui.cooldown;

/**
 * The screens that can be reached by id through {@link Game#setScreen(ScreenId)}.
 */
public enum ScreenId {
    MAIN_MENU,
    RULES,
    PROFILE,
    TUTORIAL,
    ONLINE_QUICKGAME,
    ONLINE_ROOMLIST,
    ONLINE_SCOREBOARD,
    ONLINE_GLOBALCHAT
}
