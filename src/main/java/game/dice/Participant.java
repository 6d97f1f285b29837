/*
 * A player with a name, tag, slot number and score board. Construction writes the name to the
 * board's message, and update does nothing unless a subclass overrides it.
 */
package game.dice;

public class Participant {
    private final String name;
    private final ScoreBoard game;
    private final int slot;
    private final String tag;

    public Participant(int _slot, String _name, String _tag, ScoreBoard _game) {
        slot = _slot;
        name = _name;
        tag = _tag;
        game = _game;
        game.setMessage(_name);
    }

    public void update(float delta) {
        // default: no-op
    }

    public String getTag() {
        return tag;
    }

    public int getSlot() {
        return slot;
    }

    public String getName() {
        return name;
    }

    public ScoreBoard getGame() {
        return game;
    }
}
