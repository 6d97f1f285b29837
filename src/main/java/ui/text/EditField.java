/*
 * A single-line text input for scene2d, built as a Group that holds a nine-patch background and a
 * TextLabel clipped to an inner text area, plus a blinking cursor image. Touches place the cursor.
 * Dragging past either side of the text area sets movingLeft or movingRight, and act() then steps
 * the cursor each tick. Key input must be passed in through keyDown and keyTyped, which act only
 * while focused; gaining or losing focus shows or hides the Keyboard and notifies the listener.
 * act() recomputes scrollOffset so the cursor stays in view, and it moves the cursor image only
 * when textDirty is set. draw() paints the label shifted by scrollOffset inside a scissor
 * rectangle and shows messageText in gray while the field is empty and unfocused.
 */
package ui.text;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import widgets.Keyboard;
import widgets.TextLabel;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.Gdx;

/**
 * The group's own listeners handle only touches; nothing in this class calls keyDown or keyTyped,
 * so the owner must forward key events to them.
 */
public class EditField extends Group {
    /**
     * The focus callbacks fire from setFocused only on a real change; onEnter fires from keyDown
     * while focused, after the optional unfocus.
     */
    public interface TextFieldListener {
        void onFocusGained();
        void onFocusLost();
        void onEnter();
    }

    /**
     * Estilo de la caja de texto.
     */
    public static class Style {
        public BitmapFont font;
        public TextureRegion background;
        public TextureRegion cursorRegion;
    }

    private TextLabel textLabel;
    private Image cursorImage;
    /**
     * Local rectangle inset by textPadding on the left and right at full height; it drives cursor
     * clamping, drag detection and the scissor area.
     */
    private Rectangle textArea;

    /**
     * Horizontal shift added to the label and cursor x positions, recomputed each act().
     */
    private float scrollOffset;
    /**
     * Once the text is scrolled, this is the minimum gap kept between the cursor and the left edge
     * of the text area.
     */
    private float scrollMargin;
    private float textPadding;

    /**
     * Character index of the cursor; insertChar, backspace, act and setText keep it between 0 and
     * the text length.
     */
    private int cursorPosition = 0;

    private float blinkTime = 0;
    private boolean focused = false;
    /**
     * Set when the text or the cursor index changes, so act() recomputes the cursor x once.
     */
    private boolean textDirty = false;

    /**
     * True between touch down and touch up, so hit() does not drop focus during this field's own
     * drag.
     */
    private boolean touchDown = false;

    private String acceptedChars = "QWERTYUIOPASDFGHJKL\u00D1ZXCVBNMqwertyuiopasdfghjkl\u00F1zxcvbnm1234567890[]{}'|/><,.?+-()!@#$%^&*\u00BF ";
    private int maxLength = 0;

    /**
     * Set while a drag sits left or right of the text area; act() then moves the cursor one
     * character at a time.
     */
    private boolean movingLeft, movingRight;
    private float repeatTimer;

    private TextFieldListener listener;

    /**
     * Placeholder shown in gray only while the text is empty and the field is unfocused.
     */
    private String messageText = "Sin texto";

    private boolean unfocusOnEnter = true;

    /**
     *
     * @param style Estilo
     * @param rect Area que ocupa
     */
    public EditField(Style style, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);

        NinePatchActor background = new NinePatchActor(style.background);
        background.setBounds(0, 0, getWidth(), getHeight());
        addActor(background);

        // Sizes scale with height: a height of 40 gives padding 10, font size 18, cursor height 22
        // and scroll margin 6.
        textPadding = getHeight() * 0.25f;

        textLabel = new TextLabel(style.font);
        textLabel.setText("");
        textLabel.setColor(Color.BLACK);
        textLabel.setFontSize(getHeight() * 0.45f);
        textLabel.setPosition(textPadding, (getHeight() - textLabel.getHeight()) / 2f);
        textLabel.setAlignment(8);

        // With a width of 200 and padding 10, the text area spans x 10 to 190, a width of 180.
        textArea = new Rectangle(textPadding, 0, getWidth() - (textPadding * 2), getHeight());

        float cursorHeight = getHeight() * 0.55f;
        // The cursor keeps the region's aspect ratio: a 4x32 region at height 22 gives ratio
        // 0.6875 and width 2.75.
        float ratio = cursorHeight / style.cursorRegion.getRegionHeight();
        float cursorWidth = (style.cursorRegion.getRegionWidth() * ratio);
        // The cursor is not added as a child; draw() paints it manually, and only while focused.
        cursorImage = new Image(style.cursorRegion);
        cursorImage.setSize(cursorWidth, cursorHeight);
        cursorImage.setPosition(textPadding, (getHeight() - (cursorHeight)) / 2f);
        cursorImage.setVisible(false);

        scrollMargin = textPadding * 0.6f;

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchDown = true;
                updateCursorAt(x);
                // Returning true makes this listener receive the drag and up events of the same
                // touch.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Both flags are cleared and re-evaluated on every drag event, so moving back
                // inside the area stops the stepping.
                movingLeft = movingRight = false;

                if (x < textArea.x) movingLeft = true;
                if (x > textArea.x + textArea.width) movingRight = true;
                updateCursorAt(x);
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                movingLeft = movingRight = false;
                touchDown = false;

                // Si está en el area del campo de texto
                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
                    setFocused(true);
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setFocused(true);
            }
        });
    }

    private float clampToArea(float x) {
        float result = x;
        // The left limit rises by scrollMargin once scrolled: with textArea.x 10, margin 6 and a
        // non-zero offset, x 2 clamps to 16.
        if (result < textArea.x + (scrollOffset != 0 ? scrollMargin : 0)) {
            result = (textArea.x + (scrollOffset != 0 ? scrollMargin : 0));
        }
        if (result > textArea.x + textArea.width) {
            result = textArea.x + textArea.width;
        }

        return result;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor result = super.hit(x, y, touchable);
        // Focus drops only for a fresh touch that lands outside this actor, and never while this
        // field's own touch is held.
        if (focused && result == null && !touchDown && Gdx.input.justTouched()) setFocused(false);

        return result;
    }

    /**
     * Getter del texto de la entrada de texto.
     * @return El texto.
     */
    public String getText() {
        return textLabel.getText();
    }

    private void insertChar(char character) {
        // Characters outside acceptedChars are ignored, and the length limit is checked before the
        // space rules.
        if (acceptedChars.contains(character + "")) {
            String text = textLabel.getText();
            if (maxLength > 0 && text.length() >= maxLength) return;
            if (character == ' ') {
                // No se ingresa espacio al inicio
                if (cursorPosition == 0 || text.charAt(cursorPosition - 1) == ' ') return;
                // No se ingresa un espacio seguido
                if (text.length() > cursorPosition && text.charAt(cursorPosition) == ' ') return;
            }

            // Inserts at the cursor: "ab" with the cursor at 1 and 'x' typed becomes "axb" with
            // the cursor at 2.
            String result = textLabel.getText().substring(0, cursorPosition) + character + textLabel.getText().substring(cursorPosition);

            textLabel.setText(result);
            cursorPosition = cursorPosition + 1;
            textDirty = true;
            showCursor();
        }
    }

    private void backspace() {
        if (!textLabel.getText().isEmpty() && cursorPosition > 0) {
            // Removes the character before the cursor: "abc" with the cursor at 2 becomes "ac"
            // with the cursor at 1.
            String result = textLabel.getText().substring(0, cursorPosition - 1)
                    + (textLabel.getText().length() > cursorPosition ? textLabel.getText().substring(cursorPosition, textLabel.getText().length()) : "");

            textLabel.setText(result);
            cursorPosition = cursorPosition - 1;

            textDirty = true;
            showCursor();
        }
    }

    private void updateCursorAt(float x) {
        float area = clampToArea(x);
        // Turns a local x into a pixel offset within the label by removing the padding and the
        // scroll, then truncates it to an int.
        int index = (int) (area - textPadding - scrollOffset);

        cursorPosition = textLabel.getIndexAt(index);
        showCursor();
        textDirty = true;
    }

    /**
     * Listener de las teclas.
     * @param keycode Codigo de la tecla
     * @return True si fue escrita el campo de texto.
     */
    public boolean keyDown(int keycode) {
        // While focused, every key returns true and is consumed, even one that matches no case.
        if (focused) {
            switch (keycode) {
                case 67:
                    // Borrar: se procesa en keyTyped
                    break;
                case 66: // Enter
                    if (unfocusOnEnter) {
                        setFocused(false);
                    }
                    if (listener != null) {
                        listener.onEnter();
                    }
                    break;
                case 4: // Regresar
                    setFocused(false);
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Listener de las teclas presionadas.
     * @param character Caracter escrito.
     * @return Si el caracter fue aeptado por el campo de texto.
     */
    public boolean keyTyped(char character) {
        if (focused) {
            // '\n' is skipped here because Enter is handled in keyDown.
            if (character == '\b') {
                backspace();
            } else if (character != '\n') {
                insertChar(character);
            }
        }
        return focused;
    }

    /**
     * Hace que el cursor se muestre y resetea el tiempo para parpadeo.
     */
    public void showCursor() {
        cursorImage.setVisible(true);
        blinkTime = 0;
    }

    /**
     * Setea los caracteres que puede recibir este campo de texto.
     * @param chars Caracteres permitidos
     */
    public void setAcceptedChars(String chars) {
        this.acceptedChars = chars;
    }

    /**
     * Al presionar enter, se removera del foco el campo de texto (teclado).
     * @param unfocusOnEnter Si quita el foco al presionar enter.
     */
    public void setUnfocusOnEnter(boolean unfocusOnEnter) {
        this.unfocusOnEnter = unfocusOnEnter;
    }

    /**
     * Cambiar el estado focused de este campo de texto
     * esto habilita y desabilita el teclado virtual.
     *
     * @param focused Si se le puede escribir al campo de texto o no.
     */
    public void setFocused(boolean focused) {
        // Returning early on no change keeps the keyboard and listener from being triggered twice.
        if (this.focused == focused) return;

        this.focused = focused;
        if (focused) {
            cursorImage.setVisible(true);
            Keyboard.show();

            if (listener != null) {
                listener.onFocusGained();
            }
        } else {
            // Stops any drag-driven cursor stepping that is still pending.
            movingRight = movingLeft = false;
            cursorImage.setVisible(false);
            Keyboard.hide();

            if (listener != null) {
                listener.onFocusLost();
            }
        }
    }

    /**
     * Setter del listener para el evento de enter, regresar y cambiar el foco.
     * @param listener Listener de este evento.
     */
    public void setListener(TextFieldListener listener) {
        this.listener = listener;
    }

    /**
     * Cantidad maximo de caracteres que se permite escribir en este campo.
     * @param maxLength La cantidad de caracteres permitidos. 0 es ilimitados.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Setter del texto de este campo.
     * @param s El texto que define.
     */
    public void setText(String s) {
        if (s == null) return;

        textLabel.setText(s);
        textDirty = true;
        // The cursor index is kept only while it still fits the new text; otherwise it moves to
        // the end. textDirty is set either way, so the cursor x is recomputed.
        if (cursorPosition > s.length()) {
            cursorPosition = (s.length());
            textDirty = true;
            showCursor();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (movingLeft || movingRight) {
            repeatTimer += delta;
            // Steps once per 1/40 s. The timer resets to 0 rather than carrying over extra time,
            // and movingLeft wins if both flags are set.
            if (repeatTimer >= 1 / 40f) {
                if (movingLeft) {
                    cursorPosition = cursorPosition - 1;
                    if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }
                } else if (movingRight) {
                    cursorPosition = cursorPosition + 1;
                    if (cursorPosition > textLabel.getText().length()) {
                        cursorPosition = (textLabel.getText().length());
                    }
                }

                repeatTimer = 0;
                textDirty = true;
            }
        }

        if (textLabel.getWidth() < textArea.width) {
            scrollOffset = 0;
        } else {
            // Caps the offset so the cursor is not past the right edge: with an area of 180 and
            // 250 px before the cursor, the offset is at most -70.
            float width = textLabel.getTextWidth(0, cursorPosition);
            scrollOffset = Math.min(scrollOffset, textArea.getWidth() - width);
            // If the cursor falls left of the visible start, the view jumps so the text just
            // before the cursor begins at the edge.
            if (width < Math.abs(scrollOffset)) {
                scrollOffset = (cursorPosition > 0 ? textLabel.getTextWidth(0, cursorPosition) * -1 : 0);
            }

            if (textLabel.getWidth() >= textArea.width) {
                // Removes empty space after the text: a 250 px label with an area of 180 and an
                // offset of -100 ends at 150, so the offset grows by 30 to -70.
                if (textLabel.getWidth() + scrollOffset <= textArea.width) {
                    scrollOffset += textArea.width - (textLabel.getWidth() + scrollOffset);
                }
            }
        }

        // While scrolled beyond the margin, the view shifts right until the cursor is at least
        // scrollMargin from the text area's left edge.
        if (Math.abs(scrollOffset) > scrollMargin) {
            float x = textPadding + textLabel.getTextWidth(0, cursorPosition);
            if (x + scrollOffset - textArea.x < scrollMargin) {
                scrollOffset += scrollMargin - (x + scrollOffset - textArea.x);
            }
        }

        if (textDirty) {
            textDirty = false;

            // The cursor x is in local coordinates: padding, plus the text width before the
            // cursor, plus the scroll.
            float x = textPadding + textLabel.getTextWidth(0, cursorPosition);

            x += scrollOffset;
            cursorImage.setX(x);
        }

        if (focused) {
            blinkTime += delta;
            // Toggles every 0.3 s while focused; showCursor resets the timer so the cursor stays
            // lit right after an edit.
            if (blinkTime >= 0.300f) {
                blinkTime = (0);
                cursorImage.setVisible(!cursorImage.isVisible());
            }
        }
    }

    @Override
    public void draw(Batch camera, float parentAlpha) {
        camera.setColor(Color.WHITE);

        super.draw(camera, parentAlpha);

        if (textLabel.isVisible()) {
            // The color is copied so it can be restored after the placeholder is drawn.
            Color col = textLabel.getColor().cpy();
            boolean textoVacio = textLabel.getText().isEmpty();
            if (textoVacio && !focused) {
                textLabel.setColor(Color.GRAY);
                textLabel.setText(messageText);
            }

            // Flushing before the scissor keeps earlier batched sprites from being clipped, and
            // the flush before disabling makes sure the label is clipped.
            camera.flush();
            // GL_SCISSOR_TEST
            Gdx.gl.glEnable(3089);
            Gdx.gl.glScissor(
                    (int) (textArea.getX() + getX()),
                    (int) (textArea.getY() + getY()),
                    (int) (textArea.getWidth()),
                    (int) (textArea.getHeight()));

            float x = textLabel.getX();
            float y = textLabel.getY();
            // The label is stored in local coordinates; it is moved to parent coordinates plus the
            // scroll only for this draw and then put back.
            textLabel.setPosition(getX() + x + scrollOffset, getY() + y);
            textLabel.draw(camera, parentAlpha * getColor().a);
            textLabel.setPosition(x, y);

            camera.flush();
            Gdx.gl.glDisable(3089);
            // Placeholder text and color are swapped in only for this draw, so getText() still
            // returns an empty string.
            if (textoVacio) {
                textLabel.setColor(col);
                textLabel.setText("");
            }
        }

        // Requires both flags, since the blink can leave the image visible after focus is lost.
        if (cursorImage.isVisible() && focused) {
            float x = cursorImage.getX();
            float y = cursorImage.getY();
            cursorImage.setPosition(getX() + x, getY() + y);
            cursorImage.draw(camera, parentAlpha * getColor().a);
            cursorImage.setPosition(x, y);
        }
    }
}
