package participants;

import game.dice.Participant;
import game.dice.ScoreBoard;

/**
 * A player whose moves come over the network, in an online game: it does not play by itself, and
 * its marks are written as they arrive.
 */
public class RemoteParticipant extends Participant {
    public RemoteParticipant(int slot, String name, String tag, ScoreBoard game) {
        super(slot, name, tag, game);
    }
}
