/*
 * Shows the game rules as scrollable text on a dark panel, with a tutorial button and an optional
 * back button to the main menu. The constructor builds everything once, in order: background,
 * panel, title, then the rule paragraphs inside a vertically scrolling ScrollPane. Paragraphs come
 * from the localized rules_text string, split on the "=]" marker, one wrapped label each.
 */
package app.mainmenu;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;

import widgets.BackgroundImage;
import widgets.TextLabel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;

import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import ui.Button;
import ui.TextButton;
import ui.text.NinePatchActor;

public class RulesScreen extends BaseScreen {

    public RulesScreen(Game game) {
        super(game);
        float y, scaleGUI;

        // --- Cargar imágenes ---
        TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
        TextureAtlas.AtlasRegion body_black9 = gui.findRegion("body_black9");
        TextureAtlas.AtlasRegion scroll_bar = gui.findRegion("scroll_bar");
        TextureRegion icon_back = gui.findRegion("icon_back");
        TextureRegion button_normal = gui.findRegion("button_normal");
        TextureAtlas.AtlasRegion button_pressed = gui.findRegion("button_pressed");

        TextureRegion background_green = ImageLoader.loadAnimation("background_green.png");
        TextureRegion background_border = ImageLoader.loadAnimation("background_border.png");

        // --- Fondo ---
        BackgroundImage background = new BackgroundImage(this, background_green);
        stage.addActor(background);
        Actor backgroundBorder = new Image(background_border);
        backgroundBorder.setBounds(0, 0, getWidth(), getHeight());
        stage.addActor(backgroundBorder);

        // --- Ventana principal ---
        float windowHeight = getHeight() * 0.8f;
        float windowWidth = getWidth() * 0.6f;
        float windowX = (getWidth() - windowWidth) / 2;
        float windowY = (getHeight() - windowHeight) / 2;
        NinePatchActor nickPanel = new NinePatchActor(body_black9);
        nickPanel.setBounds(windowX, windowY, windowWidth, windowHeight);
        stage.addActor(nickPanel);

        // --- Título ---
        scaleGUI = getHeight() * 0.07f;
        TextLabel textTitle = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        textTitle.setText(Localization.get("rules_title"));
        textTitle.setAlignment(Align.center);
        textTitle.setTextWidth(nickPanel.getWidth());
        textTitle.setFontSize(scaleGUI);
        // The title's top edge sits at 96% of the panel height, above the scroll area, which ends
        // at 84%.
        textTitle.setPosition(nickPanel.getX(), nickPanel.getY() + nickPanel.getHeight() * 0.96f - textTitle.getHeight());
        textTitle.setColor(Color.WHITE);
        stage.addActor(textTitle);

        // Texto de las reglas    
        scaleGUI = Math.max(12, getHeight() * 0.035f);
        // Each piece between "=]" markers becomes its own label, so a text with two markers yields
        // three paragraphs.
        String[] textRules = Localization.get("rules_text").split("=]");
        VerticalGroup textRulesTable = new VerticalGroup();
        textRulesTable.setWidth(nickPanel.getWidth() * 0.85f);

        y = 0;
        for (String s1 : textRules) {
            TextLabel textRule = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
            textRule.setText(s1);
            textRule.setColor(Color.WHITE);
            textRule.setAlignment(Align.left);
            textRule.setTextWidth(textRulesTable.getWidth());
            textRule.setFontSize(scaleGUI);
            // Wrapping at the table width keeps long paragraphs inside the panel instead of
            // running past its right edge.
            textRule.setWrap(true);
            textRule.setPosition(0, y);
            textRulesTable.addActor(textRule);
            y -= textRule.getHeight();
        }

        // Contenedor con scroll de las reglas
        float resultsHeight = nickPanel.getHeight() * 0.77f;
        float resultsWidth = nickPanel.getWidth() * 0.9f;
        float resultsX = nickPanel.getX() + (nickPanel.getWidth() - resultsWidth) / 2f;
        float resultsY = nickPanel.getY() + nickPanel.getHeight() * 0.07f;
        ScrollPane.ScrollPaneStyle sc = new ScrollPane.ScrollPaneStyle();
        sc.vScrollKnob = new TextureRegionDrawable(scroll_bar);
        ScrollPane textResultsTableScroll = new ScrollPane(textRulesTable, sc);
        // Horizontal scrolling is off and vertical scrolling on, matching the wrapped, fixed-width
        // text.
        textResultsTableScroll.setScrollingDisabled(true, false);
        textResultsTableScroll.setBounds(resultsX, resultsY, resultsWidth, resultsHeight);
        stage.addActor(textResultsTableScroll);

        // --- Botón para ir al tutorial ---
        float margin = getHeight() * 0.02f;
        // Same cap as the back button, but at 22.5% of the screen width. A 300x100 button on a
        // 1280x720 screen keeps height 93.6 and width 280.8; on a 1000x720 screen width caps at
        // 225 and height falls to 75.
        scaleGUI = getHeight() * 0.13f;
        float w = button_normal.getRegionWidth() * (scaleGUI / button_normal.getRegionHeight());
        if (w > getWidth() * 0.225f) {
            w = getWidth() * 0.225f;
            scaleGUI = button_normal.getRegionHeight() * (w / button_normal.getRegionWidth());
        }
        // Bottom-left at the shared margin, opposite the back button in the bottom-right.
        TextButton tutorial = new TextButton(button_normal, button_pressed, FontUtil.loadFont("Special", scaleGUI), Localization.get("rules_tutorial"), new Rectangle(margin, margin, w, scaleGUI));
        tutorial.setLabelColor(Color.WHITE);
        tutorial.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(ScreenId.TUTORIAL);
            }
        });
        stage.addActor(tutorial);

        /*-------------------------------------------------------
        | ELEMENTOS COMUNES (volver)
        -------------------------------------------------------*/
        if (game.hasBackButton()) {
            scaleGUI = getHeight() * 0.13f;
            // Reuses w and margin from the tutorial button, now capped at 9% of the screen width.
            w = icon_back.getRegionWidth() * (scaleGUI / icon_back.getRegionHeight());
            if (w > getWidth() * 0.09f) {
                w = getWidth() * 0.09f;
                scaleGUI = icon_back.getRegionHeight() * (w / icon_back.getRegionWidth());
            }

            float x = getWidth() - w - margin;
            y = margin;
            Button exitButton = new Button(icon_back);
            exitButton.setBounds(x, y, w, scaleGUI);
            exitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.addActor(exitButton);
        }
    }

    /*-----------------------------------------------------------
    | METHODS
    -----------------------------------------------------------*/
    @Override
    public void onExitRequested() {
        game.setScreen(ScreenId.MAIN_MENU);
    }
    
    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        return super.onTouchDown(screenX, screenY, pointer, button);
    }
}
