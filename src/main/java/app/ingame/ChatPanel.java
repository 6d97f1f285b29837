package app.ingame;

import app.game.FontUtil;
import app.mainmenu.GameBoard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

import json.JsonObject;
import widgets.TextLabel;

/**
 * The board's chat panel, opened and closed by the chat button. It starts closed, and it takes
 * no keys: the board passes them on. The lines it receives stack upwards, the newest at the
 * bottom.
 */
public class ChatPanel extends Group {
    private static final int LINES = 10;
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

    /**
     * Shows a received line, {player: {nick}, message}, as "nick: message".
     */
    public void addMessage(JsonObject message) {
        float size = Gdx.graphics.getHeight() * 0.04f;
        TextLabel line = new TextLabel(FontUtil.loadFont("Oswald", size));
        line.setFontSize(size);
        line.setText(message.getObject("player").getString("nick") + ": " + message.getString("message"));
        for (int i = 0; i < getChildren().size; i++) {
            getChild(i).moveBy(0f, size * 1.2f);
        }
        if (getChildren().size == LINES) {
            removeActorAt(0, true);
        }
        addActor(line);
    }

    public boolean handleCharTyped(char character) {
        return false;
    }

    public boolean handleKeyUp(int keycode) {
        return false;
    }
}
