package app.ingame;

import app.mainmenu.GameBoard;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The board's chat panel, opened and closed by the chat button. It starts closed, and it takes
 * no keys: the board passes them on.
 */
public class ChatPanel extends Group {
    private boolean open;

    public ChatPanel(GameBoard board) {
        setVisible(false);
    }

    public void toggle() {
        if (open) {
            close();
        } else {
            open = true;
            setVisible(true);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        setVisible(false);
    }

    public boolean handleCharTyped(char character) {
        return false;
    }

    public boolean handleKeyUp(int keycode) {
        return false;
    }
}
