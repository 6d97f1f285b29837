package app.mainmenu;

import game.ui.cooldown.Game;

/**
 * Opens a local game board with the given numbers of human and computer players.
 */
public class ScreenChange implements Runnable {
    private final Game game;
    private final int humans;
    private final int cpus;
    private final boolean chat;

    public ScreenChange(Game game, int humans, int cpus, boolean chat) {
        this.game = game;
        this.humans = humans;
        this.cpus = cpus;
        this.chat = chat;
    }

    @Override
    public void run() {
        game.setScreen(new GameBoard(game, humans, cpus, chat));
    }
}
