/*
 * A Participant with no added behaviour, built from the same arguments.
 */
package game.dice;

public class HumanParticipant extends Participant {

    public HumanParticipant(int _slot, String _name, String _tag, ScoreBoard _game) {
        super(_slot, _name, _tag, _game);
    }
}
