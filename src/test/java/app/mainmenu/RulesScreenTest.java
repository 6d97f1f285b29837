/*
 * Opens the rules screen from the main menu's rules entry, then checks its layout and the way
 * back. The rules text is split on "=]" into paragraphs, and the screen must hold one TextLabel
 * per paragraph, stacked in a VerticalGroup inside a ScrollPane that cannot scroll sideways.
 * Tapping the screen's first Button must bring back the main menu.
 */
package app.mainmenu;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import org.junit.Test;

import app.game.Localization;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import ui.Button;
import widgets.TextLabel;

public class RulesScreenTest {

    @Test
    public void rulesScrollVerticallyOneParagraphALabelAndBackReturnsToTheMenu() throws Exception {
        Game game = GameRunner.start();
        onRender(() -> {
            MainMenu.sCurrentScreen = 1;
            game.setScreen(ScreenId.MAIN_MENU);
            return null;
        });
        TextLabel rules = onRender(() -> {
            for (TextLabel label : find(((MainMenu) game.getScreen()).stage.getRoot(), TextLabel.class)) {
                if (label.getText().equals(Localization.get("mainmenu_rules"))) return label;
            }
            throw new AssertionError("No rules button");
        });
        // The touch goes to the label's parent, the entry that holds the rules text.
        GameRunner.tap(rules.getParent());
        // Lets the screen change finish before the current screen is checked.
        GameRunner.waitFor(0.3f);
        assertTrue(game.getScreen() instanceof RulesScreen);

        ScrollPane pane = onRender(() -> find(((RulesScreen) game.getScreen()).stage.getRoot(), ScrollPane.class).get(0));
        String[] paragraphs = Localization.get("rules_text").split("=]");
        onRender(() -> {
            assertTrue(pane.isScrollingDisabledX());
            VerticalGroup content = (VerticalGroup) pane.getActor();
            // One child per paragraph, with the first child showing the first paragraph's text.
            assertEquals(paragraphs.length, content.getChildren().size);
            assertEquals(paragraphs[0], ((TextLabel) content.getChildren().first()).getText());
            // The paragraphs are stacked top-down.
            assertTrue(content.getChildren().get(0).getY() > content.getChildren().get(1).getY());
            return null;
        });

        // The first Button found on the rules screen is taken as the back button.
        Button back = onRender(() -> find(((RulesScreen) game.getScreen()).stage.getRoot(), Button.class).get(0));
        GameRunner.tap(back);
        GameRunner.waitFor(0.3f);
        assertTrue(game.getScreen() instanceof MainMenu);
    }
}
