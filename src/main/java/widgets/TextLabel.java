package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * A line or block of text in one font. (x, y) is the bottom-left of the text, whose size is the
 * actor's size. The text is aligned inside the text width, and wrapped at it when wrap is set.
 */
public class TextLabel extends Actor {
    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final GlyphLayout measure = new GlyphLayout();
    private String text = "";
    private int alignment = Align.left;
    private float textWidth;
    private boolean wrap;
    private float textSize;
    private float scale = 1f;

    public TextLabel(BitmapFont font) {
        this.font = font;
        this.textSize = font.getData().lineHeight;
        layoutText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layoutText();
    }

    public String getText() {
        return text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        layoutText();
    }

    /**
     * Scales the font so that a line of text is about size pixels tall.
     */
    public void setFontSize(float size) {
        textSize = size;
        scale = size / font.getData().lineHeight * font.getData().scaleY;
        layoutText();
    }

    public void setTextSize(float size) {
        setFontSize(size);
    }

    public void setFontScale(float size) {
        setFontSize(size);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * The width that the text is aligned in, and wrapped at when wrap is set.
     */
    public void setTextWidth(float width) {
        textWidth = width;
        layoutText();
    }

    public void setTargetWidth(float width) {
        setTextWidth(width);
    }

    public void setWrapWidth(float width) {
        setTextWidth(width);
    }

    @Override
    public void setWidth(float width) {
        setTextWidth(width);
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
        layoutText();
    }

    public float getPrefWidth() {
        return textWidth > 0 ? textWidth : layout.width;
    }

    /**
     * The drawn width of the characters from (inclusive) to (exclusive) of the text.
     */
    public float getTextWidth(int from, int to) {
        float previous = font.getData().scaleY;
        font.getData().setScale(scale);
        measure.setText(font, text.substring(from, to));
        font.getData().setScale(previous);
        return measure.width;
    }

    /**
     * The index of the place between characters nearest to px pixels from the text's left edge.
     */
    public int getIndexAt(int px) {
        int index = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (Math.abs(getTextWidth(0, i) - px) < Math.abs(getTextWidth(0, index) - px)) {
                index = i;
            }
        }
        return index;
    }

    private void layoutText() {
        float previous = font.getData().scaleY;
        font.getData().setScale(scale);
        layout.setText(font, text, Color.WHITE, textWidth, alignment, wrap);
        font.getData().setScale(previous);
        setSize(layout.width, layout.height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float previous = font.getData().scaleY;
        font.getData().setScale(scale);
        font.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        font.draw(batch, text, getX(), getY() + getHeight(), textWidth, alignment, wrap);
        font.getData().setScale(previous);
    }
}
