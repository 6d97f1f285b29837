/*
 * Tracks whose turn it is, the round number, and how many of the three rolls the current turn has
 * used.
 */
package game.dice;

import java.util.ArrayList;

public class TurnManager {
    private ArrayList<Participant> players;
    private Participant currentPlayer;
    private int currentIndex;
    private int round;
    private int rollsThrown;

    public TurnManager(ArrayList<Participant> players) {
        this.players = players;
        round = 1;
        rollsThrown = 0;
        currentIndex = 0;
        refreshCurrentPlayer();
    }

    public boolean hasRolledThisTurn() {
        return rollsThrown > 0;
    }

    public boolean hasRolled() {
        return rollsThrown > 0;
    }

    public boolean canRoll() {
        return rollsThrown < 3;
    }

    public Participant getCurrentPlayer() {
        return currentPlayer;
    }

    public int getRound() {
        return round;
    }

    public int getRollsLeft() {
        return 3 - rollsThrown;
    }

    public boolean noRollsLeft() {
        return 3 - rollsThrown == 0;
    }

    public boolean hasNotRolled() {
        return 3 - rollsThrown == 3;
    }

    /**
     * Counts a roll and returns whether another is still allowed, so the third call returns false.
     */
    public boolean registerRoll() {
        return ++rollsThrown < 3;
    }

    /**
     * Moving past the last player wraps to the first and starts a new round, and each move resets
     * the roll count. An empty list throws ArithmeticException in the modulo.
     */
    public Participant nextPlayer() {
        if (currentIndex + 1 == players.size()) {
            round++;
        }

        currentIndex = (currentIndex + 1) % players.size();
        currentPlayer = players.get(currentIndex);
        rollsThrown = 0;

        return currentPlayer;
    }

    /**
     * Realigns currentIndex after the player list changes. A player no longer in the list leaves
     * the index unchanged.
     */
    public void syncCurrentIndex() {
        if (currentPlayer != null) {
            int idx = players.indexOf(currentPlayer);
            if (idx != -1) currentIndex = idx;
        }
    }

    public void refreshCurrentPlayer() {
        // Becomes null when currentIndex is past the end, as happens with an empty list.
        currentPlayer = players.size() <= currentIndex ? null : players.get(currentIndex);
    }
}
