package app.ingame;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.MessageFactory;
import app.mainmenu.GameBoard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import json.JsonObject;
import ui.text.EditField;
import ui.text.NinePatchActor;
import widgets.TextLabel;

/**
 * The board's chat panel, over the dice table, opened and closed by the chat button. It starts
 * closed. The lines it receives stack upwards, the newest at the bottom, over its text field;
 * the board passes it the keys, and Enter sends the field's text as PLAYER_MESSAGE (at most 170
 * characters, as in the global chat).
 */
public class ChatPanel extends Group {
    private boolean open;
    private final Group lines = new Group();
    private final EditField input;

    public ChatPanel(GameBoard board) {
        TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
        float width = board.getWidth() * 0.5f;
        float height = board.getHeight() * 0.66f;
        float margin = height * 0.04f;
        // Above the roll button, which stays in reach.
        setBounds(board.getWidth() * 0.03f, board.getHeight() * 0.16f, width, height);

        NinePatchActor body = new NinePatchActor(gui.findRegion("body_black9"));
        body.setBounds(0f, 0f, width, height);
        addActor(body);

        float inputSize = height * 0.1f;
        EditField.Style style = new EditField.Style();
        style.font = FontUtil.loadFont("Oswald", inputSize);
        style.background = gui.findRegion("textfield9");
        style.cursorRegion = gui.findRegion("textfield_indicator");
        input = new EditField(style, new Rectangle(margin, margin, width - margin * 2f, inputSize));
        input.setMaxLength(170);
        input.setUnfocusOnEnter(false);
        input.setListener(new EditField.TextFieldListener() {
            @Override
            public void onFocusGained() {
            }

            @Override
            public void onFocusLost() {
            }

            @Override
            public void onEnter() {
                send();
            }
        });
        addActor(input);

        lines.setBounds(margin, margin * 2f + inputSize, width - margin * 2f, height - margin * 3f - inputSize);
        addActor(lines);
        // Untransformed, so the field's clipping box is taken in the stage's coordinates.
        setTransform(false);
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
        input.setFocused(false);
        setVisible(false);
    }

    /**
     * Shows a received line, {player: {nick}, message}, as "nick: message", wrapped to the
     * panel; the lines pushed out at the top are dropped.
     */
    public void addMessage(JsonObject message) {
        float size = lines.getHeight() * 0.08f;
        TextLabel line = new TextLabel(FontUtil.loadFont("Oswald", size));
        line.setFontSize(size);
        line.setColor(Color.WHITE);
        line.setWrapWidth(lines.getWidth());
        line.setWrap(true);
        line.setText(message.getObject("player").getString("nick") + ": " + message.getString("message"));
        for (int i = lines.getChildren().size - 1; i >= 0; i--) {
            Actor above = lines.getChild(i);
            above.moveBy(0f, line.getHeight());
            if (above.getY() + above.getHeight() > lines.getHeight()) {
                above.remove();
            }
        }
        lines.addActor(line);
    }

    private void send() {
        String text = input.getText().trim();
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        JsonObject message = MessageFactory.createActionMessage(ActionType.PLAYER_MESSAGE);
        message.put("message", text);
        NetManager.getInstance().send(message);
    }

    public boolean handleCharTyped(char character) {
        return open && input.keyTyped(character);
    }

    public boolean handleKeyUp(int keycode) {
        return open && input.keyDown(keycode);
    }
}
