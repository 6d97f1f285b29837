/*
 * Draws the Generala score sheet as a scene2d Group and keeps each category's marked state and
 * score. The constructor fits the sheet texture inside 98% of the given area and centres it. It
 * lays out eleven ScoreRow actors in two columns, six number rows on the left and five higher rows
 * on the right, plus a message label and a running total. Row positions in the list match
 * Combination codes: a click on row i reports Combination.fromCode(i) to the ScoreListener, and
 * highlightCategories looks rows up by code. addScore marks a row and adds to the total, and the
 * query methods scan the rows.
 */
package game.dice;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.assets.Assets;
import app.game.FontUtil;
import app.game.Localization;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.Locale;
import layout.Area;
import app.game.ImageLoader;
import util.Log2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.TextLabel;
import com.badlogic.gdx.utils.Align;

public class ScoreBoard extends Group {
    /**
     * Rows are stored in creation order, DICE_ONE through GENERALA_D, and the list index doubles
     * as the category code in onRowSelected and highlightCategories.
     */
    private ArrayList<ScoreRow> rows;
    private TextLabel messageLabel, totalLabel;
    /**
     * Running sum of every score passed to addScore. clearCategory does not lower it.
     */
    private int total = 0;
    private ScoreListener listener;

    /**
     * Builds the whole sheet once. Row, font and label sizes are fractions of the board's final
     * width and height, so everything scales with the area.
     */
    public ScoreBoard(Area resizer, TextureRegion tr) {

        rows = new ArrayList<>();

        // Proporción
        float scoreboardImageWidth = tr.getRegionWidth();
        float scoreboardImageHeight = tr.getRegionHeight();

        // Tamaño inicial (alto máximo 98% de pantalla virtual)
        float targetHeight = resizer.getHeight() * 0.98f;
        float targetWidth = scoreboardImageWidth * (targetHeight / scoreboardImageHeight);

        // Si no cabe en ancho, ajustar a ancho máximo 98%
        if (targetWidth > resizer.getWidth() * 0.98f) {
            // Worked sizing: a 1000 by 500 texture in an area 800 wide and 600 high first gets
            // height 588 and width 1176. That exceeds 784, so the width becomes 784 and the height
            // 392, which keeps the texture's proportions.
            targetWidth = resizer.getWidth() * 0.98f;
            targetHeight = scoreboardImageHeight * (targetWidth / scoreboardImageWidth);
        }

        // Centrado horizontal/vertical en coordenadas virtuales
        float sbOriginalOffsetX = resizer.getX() + (resizer.getWidth() - targetWidth) / 2f;
        // Half of the unused space goes on each side. Example: targetHeight 882 against
        // resizer.getHeight() 1000 leaves 118, so the offset is resizer.getY() plus 59.
        float sbOriginalOffsetY = resizer.getY() + (resizer.getHeight() - targetHeight) / 2f;

        // Posición y tamaño del tablero
        setBounds(sbOriginalOffsetX, sbOriginalOffsetY, targetWidth, targetHeight);

        Actor background = new Image(tr);
        // The background fills the group; children are placed in coordinates local to the board.
        background.setBounds(0, 0, getWidth(), getHeight());
        addActor(background);

        // Carga los otros assets en base a lo disponible en el packer
        Assets.getInstance().getManager().finishLoading();
        TextureAtlas atlas = ImageLoader.loadImage("game.atlas");

        // Regions are listed in row order. The two Generala icons share one region name and differ
        // only by atlas index 1 and 2.
        TextureRegion[] tempRegions = new TextureRegion[11];
        TextureAtlas.AtlasRegion line = atlas.findRegion("game_sheet_line");
        tempRegions[0] = atlas.findRegion("move_one");
        tempRegions[1] = atlas.findRegion("move_two");
        tempRegions[2] = atlas.findRegion("move_three");
        tempRegions[3] = atlas.findRegion("move_four");
        tempRegions[4] = atlas.findRegion("move_five");
        tempRegions[5] = atlas.findRegion("move_six");
        tempRegions[6] = atlas.findRegion("move_escalera");
        tempRegions[7] = atlas.findRegion("move_full");
        tempRegions[8] = atlas.findRegion("move_poker");
        tempRegions[9] = atlas.findRegion("move_generala", 1);
        tempRegions[10] = atlas.findRegion("move_generala", 2);

        // Trabajar con las medidas de los bloques
        float newRowHeight, newColWidth;

        // Separación de las categorías
        float roffcc = 1.16f;

        // Each row is 9.5% of the board's height and 40% of its width, and rows step down by 1.16
        // row heights. Example for a board 1000 high: rows are 95 high with a step of 110.2, so
        // the left column sits at y 750, 639.8, 529.6, 419.4, 309.2 and 199.
        newRowHeight = 0.095f * getHeight();
        newColWidth = 0.4f * getWidth();

        // Asignar cada valor posible
        float plusXValues = 0.07f * getWidth();
        float plusYValues = 0.75f * getHeight();

        ScoreRow row = new ScoreRow(Combination.DICE_ONE, tempRegions[0], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_TWO, tempRegions[1], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_THREE, tempRegions[2], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_FOUR, tempRegions[3], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_FIVE, tempRegions[4], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_SIX, tempRegions[5], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        // The right column restarts at the same top y, 53% across the board, for the five higher
        // categories.
        plusYValues = 0.75f * getHeight();
        plusXValues = getWidth() * 0.53f;
        row = new ScoreRow(Combination.ESCALERA, tempRegions[6], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.FULL, tempRegions[7], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.POKER, tempRegions[8], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.GENERALA, tempRegions[9], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.GENERALA_D, tempRegions[10], line, new Rectangle(plusXValues, plusYValues, newColWidth, newRowHeight));
        addActor(row);
        rows.add(row);

        // The index is copied to a final local so that each listener reports its own row position.
        for (int j = 0; j < rows.size(); j++) {
            final int index = j;
            rows.get(j).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onRowSelected(index); // acá se maneja el clic
                }
            });
            // Transform is enabled so that the scale action in setScore actually scales the row's
            // children.
            rows.get(j).setTransform(true);
        }

        // Labels
        float fontSize = getHeight() * 0.065f;
        BitmapFont fontFamily = FontUtil.loadFont("Oswald", fontSize);
        messageLabel = new TextLabel(fontFamily);
        messageLabel.setAlignment(Align.center);
        messageLabel.setTextWidth(getWidth());
        messageLabel.setFontSize(fontSize);
        messageLabel.setColor(Color.valueOf("5E1123"));
        messageLabel.setText("???");
        // The message's top edge sits at 97% of the board's height.
        messageLabel.setY(getHeight() * 0.97f - messageLabel.getHeight());
        addActor(messageLabel);

        totalLabel = new TextLabel(fontFamily);
        totalLabel.setAlignment(Align.left);
        totalLabel.setTextWidth(getWidth());
        totalLabel.setFontSize(fontSize);
        totalLabel.setColor(Color.valueOf("5E1123"));
        totalLabel.setText(String.format(Localization.get("game_total"), 0));
        totalLabel.setPosition(getWidth() * 0.07f, getHeight() * 0.06f);
        addActor(totalLabel);
    }

    /**
     * Returns the state of the first matching row. A category with no row is logged as an error
     * and treated as not available.
     */
    public boolean isAvailable(Combination cat) {
        for (ScoreRow row : rows)
            if (row.getCategory() == cat)
                return row.isAvailable();
        Log2.error("CAN-MARK-MOVE", String.format(Locale.US, "No existe el movimiento {%s}.", cat.toString()));
        return false;
    }

    /**
     * Only unmarks the row and hides its number. The stored score stays, so getScoreOf still
     * returns it, and total is not reduced.
     */
    public void clearCategory(Combination cat) {
        for (ScoreRow row : rows)
            if (row.getCategory() == cat) {
                row.clearMark();
                break;
            }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<ScoreRow> getRows() {
        return rows;
    }

    /**
     * Returns the open categories in row order, which is ascending code order.
     */
    public ArrayList<Combination> getAvailableCategories() {
        ArrayList<Combination> categories = new ArrayList<>();
        for (ScoreRow row : rows)
            if (row.isAvailable())
                categories.add(row.getCategory());
        return categories;
    }

    /**
     * Gives -1 for a row that was never scored, since ScoreRow starts at -1, and also for a
     * category with no row.
     */
    public int getScoreOf(Combination cat) {
        for (ScoreRow row : rows)
            if (row.getCategory() == cat) return row.getScore();

        return -1;
    }

    public int getTotal() {
        return total;
    }

    public interface ScoreListener {
        void onCategoryChosen(Combination category);
    }

    /**
     * Maps a row position to its category through fromCode. It does nothing without a listener and
     * does not check whether the row is still open.
     */
    public void onRowSelected(int index) {
        if (listener != null) {
            listener.onCategoryChosen(Combination.fromCode(index)); // Notifica al contenedor padre con la categoría correspondiente
        }
    }

    /**
     * Resets every row to the base colour, then colours the given categories that are still open;
     * null only resets. rows.get(c.code) needs codes to equal row positions.
     */
    public void highlightCategories(ArrayList<Combination> categories) {

        for (ScoreRow row : rows) row.setColor(Color.valueOf("5E1123"));

        if (categories != null) {
            for (Combination c : categories) {
                if (!rows.get(c.code).isAvailable()) continue;
                rows.get(c.code).setColor(Color.valueOf("279324"));
            }
        }
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    public void setMessage(String text) {
        messageLabel.setText(text);
    }

    /**
     * Sets the score on every row of that category and adds it to total on each call, without
     * checking whether the row was already marked.
     */
    public void addScore(Combination category, int score) {
        for (ScoreRow row : rows)
            if (row.getCategory() == category) row.setScore(score);
        total += score;
        totalLabel.setText(String.format(Locale.US, Localization.get("game_total"), total));
    }

    /**
     * One category line: an icon, a thin line image, and a score number that stays hidden until
     * the row is scored.
     */
    public class ScoreRow extends Group {
        private final Combination category;
        /**
         * Stays -1 until setScore is called. The marked flag, not the score, decides availability.
         */
        private int score = -1;
        private Image background, markImage;
        private TextLabel scoreLabel;
        private boolean marked = false;

        public ScoreRow(Combination category, TextureRegion tr1, TextureRegion tr2, Rectangle limits) {
            setBounds(limits.x, limits.y, limits.width, limits.height);
            this.category = category;

            float height, width, d;

            // Background
            height = limits.height;
            // The icon's height equals the row height, and its width keeps the region's aspect
            // ratio.
            width = tr1.getRegionWidth() * (height / tr1.getRegionHeight());

            background = new Image(tr1);
            background.setBounds(0, 0, width, height);
            background.setColor(Color.valueOf("5E1123"));
            addActor(background);

            // Line size
            height = limits.height * 0.075f;
            width = tr2.getRegionWidth() * (height / tr2.getRegionHeight());

            // Line
            d = background.getWidth() * 1.15f;
            markImage = new Image(tr2);
            markImage.setBounds(d, 0, width, height);
            markImage.setColor(Color.valueOf("5E1123"));
            addActor(markImage);

            float fontSize = getHeight() * 0.55f;
            BitmapFont oswaldFont = FontUtil.loadFont("Oswald", fontSize);

            scoreLabel = new TextLabel(oswaldFont);
            scoreLabel.setAlignment(Align.center);
            scoreLabel.setTextWidth(getWidth() * 0.4f);
            scoreLabel.setFontSize(fontSize);
            scoreLabel.setColor(Color.valueOf("5E1123"));
            scoreLabel.setText("0");
            // Subtracting the label's own width puts its right edge 32.5% of the way along the
            // line.
            scoreLabel.setPosition(markImage.getX() + markImage.getWidth() * 0.325f - scoreLabel.getWidth(), getHeight() * 0.2f);
            scoreLabel.setVisible(false);
            addActor(scoreLabel);

            // A centred origin makes the scale effect grow around the row's middle.
            setOrigin(Align.center);
        }

        public void clearMark() {
            marked = false;
            scoreLabel.setVisible(false);
        }

        public Combination getCategory() {
            return category;
        }

        public Image getBackground() {
            return background;
        }

        public int getScore() {
            return score;
        }

        public boolean isAvailable() {
            return !marked;
        }

        /**
         * Marks the row, shows the number, and plays a grow to 1.2 and back over 0.6 seconds in
         * total.
         */
        public void setScore(int score) {
            this.score = score;
            scoreLabel.setText(String.valueOf(score));
            marked = true;
            scoreLabel.setVisible(true);

            // Efecto de escala
            addAction(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.3f),
                    Actions.scaleTo(1f, 1f, 0.3f)
            ));
        }

        @Override
        public void setColor(Color color) {
            super.setColor(color);
            background.setColor(color);
            markImage.setColor(color);
        }
    }
}
