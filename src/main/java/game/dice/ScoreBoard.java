package game.dice;

import actions.Actions;
import app.assets.Assets;
import app.game.FontUtil;
import app.game.Localization;
import g2d.BitmapFont;
import g2d.TextureAtlas;
import g2d.TextureRegion;
import geom.Rect;
import graphics.Color;
import java.util.ArrayList;
import java.util.Locale;
import layout.Area;
import loading.Loader;
import log.Log;
import scene2d.Actor;
import scene2d.Group;
import scene2d.InputEvent;
import ui.Image;
import utils.ClickListener;
import widgets.TextLabel;

/**
 * Score sheet with one ScoreRow per category, in code order from DICE_ONE to GENERALA_D, plus
 * message and total labels. A row's position in rows must equal its category's code, because
 * onRowSelected and highlightCategories convert between the two directly.
 */
public class ScoreBoard extends Group {
    private ArrayList<ScoreRow> rows;
    private TextLabel messageLabel, totalLabel;
    private int total = 0;
    private ScoreListener listener;

    public ScoreBoard(Area resizer, TextureRegion tr) {

        rows = new ArrayList<>();

        // Proporción
        float scoreboardImageWidth = tr.c();
        float scoreboardImageHeight = tr.b();

        // Tamaño inicial (alto máximo 98% de pantalla virtual)
        float targetHeight = resizer.x() * 0.98f;
        // Using the same factor on both sides keeps the image's proportion. Example: a 400 by 800
        // image with targetHeight 980 gives targetWidth 490.
        float targetWidth = scoreboardImageWidth * (targetHeight / scoreboardImageHeight);

        // Si no cabe en ancho, ajustar a ancho máximo 98%
        if (targetWidth > resizer.H() * 0.98f) {
            // Example continued: with a limit of 441, targetWidth becomes 441 and targetHeight
            // becomes 800 × 441 / 400 = 882.
            targetWidth = resizer.H() * 0.98f;
            targetHeight = scoreboardImageHeight * (targetWidth / scoreboardImageWidth);
        }

        // Centrado horizontal/vertical en coordenadas virtuales
        float sbOriginalOffsetX = resizer.I() + (resizer.H() - targetWidth) / 2f;
        // Half of the unused space goes on each side. Example: targetHeight 882 against
        // resizer.x() 1000 leaves 118, so the offset is resizer.K() plus 59.
        float sbOriginalOffsetY = resizer.K() + (resizer.x() - targetHeight) / 2f;

        // Posición y tamaño del tablero
        V(sbOriginalOffsetX, sbOriginalOffsetY, targetWidth, targetHeight);

        Actor background = new Image(tr);
        background.V(0, 0, H(), x());
        r0(background);

        // Carga los otros assets en base a lo disponible en el packer
        Loader.finishLoading();
        TextureAtlas packer = Assets.getAtlas("game.atlas");

        // Indexed by category code. Both Generala rows share one region name and are told apart by
        // index 1 and 2.
        TextureRegion[] tempRegions = new TextureRegion[11];
        TextureAtlas.AtlasRegion line = packer.h("game_sheet_line");
        tempRegions[0] = packer.h("move_one");
        tempRegions[1] = packer.h("move_two");
        tempRegions[2] = packer.h("move_three");
        tempRegions[3] = packer.h("move_four");
        tempRegions[4] = packer.h("move_five");
        tempRegions[5] = packer.h("move_six");
        tempRegions[6] = packer.h("move_escalera");
        tempRegions[7] = packer.h("move_full");
        tempRegions[8] = packer.h("move_poker");
        tempRegions[9] = packer.i("move_generala", 1);
        tempRegions[10] = packer.i("move_generala", 2);

        // Trabajar con las medidas de los bloques
        float newRowHeight, newColWidth;

        // Separación de las categorías
        float roffcc = 1.16f;

        // Rows sit roffcc row heights apart, leaving a gap of 0.16 of a row between them. Example:
        // newRowHeight 80 gives a step of 92.8.
        newRowHeight = 0.095f * x();
        newColWidth = 0.4f * H();

        // Asignar cada valor posible
        float plusXValues = 0.07f * H();
        float plusYValues = 0.75f * x();

        // The first column holds the six number rows, going down from the top offset.
        ScoreRow row = new ScoreRow(Combination.DICE_ONE, tempRegions[0], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_TWO, tempRegions[1], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_THREE, tempRegions[2], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_FOUR, tempRegions[3], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_FIVE, tempRegions[4], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.DICE_SIX, tempRegions[5], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        // The second column restarts at the same top and holds Escalera through Generala doble.
        plusYValues = 0.75f * x();
        plusXValues = H() * 0.53f;
        row = new ScoreRow(Combination.ESCALERA, tempRegions[6], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.FULL, tempRegions[7], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.POKER, tempRegions[8], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.GENERALA, tempRegions[9], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        plusYValues -= newRowHeight * roffcc;
        row = new ScoreRow(Combination.GENERALA_D, tempRegions[10], line, new Rect(plusXValues, plusYValues, newColWidth, newRowHeight));
        r0(row);
        rows.add(row);

        // The final copy gives each listener its own row index, which onRowSelected turns into a
        // category code.
        for (int j = 0; j < rows.size(); j++) {
            final int index = j;
            rows.get(j).l(new ClickListener() {
                @Override
                public void l(InputEvent event, float x, float y) {
                    onRowSelected(index); // acá se maneja el clic
                }
            });
            rows.get(j).K0(true);
        }

        // Labels
        float fontSize = x() * 0.065f;
        BitmapFont fontFamily = FontUtil.loadFont("Oswald", fontSize);
        messageLabel = new TextLabel(fontFamily);
        messageLabel.B0(1);
        messageLabel.z0(H());
        messageLabel.C0(fontSize);
        messageLabel.X(Color.k("5E1123"));
        messageLabel.A0("???");
        messageLabel.o0(x() * 0.97f - messageLabel.x());
        r0(messageLabel);

        totalLabel = new TextLabel(fontFamily);
        totalLabel.B0(8);
        totalLabel.z0(H());
        totalLabel.C0(fontSize);
        totalLabel.X(Color.k("5E1123"));
        totalLabel.A0(String.format(Localization.get("game_total"), 0));
        totalLabel.c0(H() * 0.07f, x() * 0.06f);
        r0(totalLabel);
    }

    /**
     * An unknown category is logged and reported as unavailable.
     */
    public boolean isAvailable(Combination cat) {
        for (ScoreRow row : rows)
            if (row.getCategory() == cat)
                return row.isAvailable();
        Log.error("CAN-MARK-MOVE", String.format(Locale.US, "No existe el movimiento {%s}.", cat.toString()));
        return false;
    }

    /**
     * Only unmarks the row; its stored score and the total stay as they were.
     */
    public void clearCategory(Combination cat) {
        for (ScoreRow row : rows)
            if (row.getCategory() == cat) {
                row.clearMark();
                break;
            }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ScoreRow> getRows() {
        return rows;
    }

    /**
     * The result keeps row order, so categories come in ascending code.
     */
    public ArrayList<Combination> getAvailableCategories() {
        ArrayList<Combination> categories = new ArrayList<>();
        for (ScoreRow row : rows)
            if (row.isAvailable())
                categories.add(row.getCategory());
        return categories;
    }

    /**
     * Returns -1 both for an unknown category and for a row not scored yet.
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
     * index is a row position and is used as a category code. Without a listener, clicks do
     * nothing.
     */
    public void onRowSelected(int index) {
        if (listener != null) {
            listener.onCategoryChosen(Combination.fromCode(index)); // Notifica al contenedor padre con la categoría correspondiente
        }
    }

    /**
     * Resets every row to the base color, then highlights only the listed categories that are
     * still open. Passing null just clears the highlights.
     */
    public void highlightCategories(ArrayList<Combination> categories) {

        for (ScoreRow row : rows) row.X(Color.k("5E1123"));

        if (categories != null) {
            for (Combination c : categories) {
                if (!rows.get(c.code).isAvailable()) continue;
                rows.get(c.code).X(Color.k("279324"));
            }
        }
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    public void setMessage(String text) {
        messageLabel.A0(text);
    }

    /**
     * Adds to total even when no row matches or the row was already scored. Locale.US keeps the
     * number format independent of the default locale.
     */
    public void addScore(Combination category, int score) {
        for (ScoreRow row : rows)
            if (row.getCategory() == category) row.setScore(score);
        total += score;
        totalLabel.A0(String.format(Locale.US, Localization.get("game_total"), total));
    }

    /**
     * One category line: an icon, a mark line, and a score label hidden until the row is scored.
     */
    public class ScoreRow extends Group {
        private final Combination category;
        /**
         * Holds -1 until setScore is called.
         */
        private int score = -1;
        private Image background, markImage;
        private TextLabel scoreLabel;
        private boolean marked = false;

        public ScoreRow(Combination category, TextureRegion tr1, TextureRegion tr2, Rect limits) {
            V(limits.x, limits.y, limits.width, limits.height);
            this.category = category;

            float height, width, d;

            // Background
            height = limits.height;
            width = tr1.c() * (height / tr1.b());

            background = new Image(tr1);
            background.V(0, 0, width, height);
            background.X(Color.k("5E1123"));
            r0(background);

            // Line size
            height = limits.height * 0.075f;
            // The line's height is 7.5% of the row height, and its width is scaled to keep the
            // region's proportion.
            width = tr2.c() * (height / tr2.b());

            // Line
            d = background.H() * 1.15f;
            markImage = new Image(tr2);
            markImage.V(d, 0, width, height);
            markImage.X(Color.k("5E1123"));
            r0(markImage);

            float fontSize = x() * 0.55f;
            BitmapFont oswaldFont = FontUtil.loadFont("Oswald", fontSize);

            scoreLabel = new TextLabel(oswaldFont);
            scoreLabel.B0(1);
            scoreLabel.z0(H() * 0.4f);
            scoreLabel.C0(fontSize);
            scoreLabel.X(Color.k("5E1123"));
            scoreLabel.A0("0");
            scoreLabel.c0(markImage.I() + markImage.H() * 0.325f - scoreLabel.H(), x() * 0.2f);
            scoreLabel.l0(false);
            r0(scoreLabel);

            a0(1);
        }

        public void clearMark() {
            marked = false;
            scoreLabel.l0(false);
        }

        public Combination getCategory() {
            return category;
        }

        public int getScore() {
            return score;
        }

        public boolean isAvailable() {
            return !marked;
        }

        /**
         * Marks the row and shows the value. The row stays unavailable until clearMark.
         */
        public void setScore(int score) {
            this.score = score;
            scoreLabel.A0(String.valueOf(score));
            marked = true;
            scoreLabel.l0(true);

            // Efecto de escala
            j(Actions.m(
                    Actions.k(1.2f, 1.2f, 0.3f),
                    Actions.k(1f, 1f, 0.3f)
            ));
        }

        /**
         * Also passes the color to background and markImage, so highlighting tints the whole row.
         */
        @Override
        public void X(Color color) {
            super.X(color);
            background.X(color);
            markImage.X(color);
        }
    }
}
