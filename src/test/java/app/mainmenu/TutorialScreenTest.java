/*
 * Plays the whole tutorial through the real screens. It checks that each step shows its message
 * and accepts only the action it names. STEPS drives one loop; each entry holds an action letter,
 * the Localization key the message box must show, and an argument. The tutorial is entered first
 * from the menu's PLAY offer and then from the rules screen, and only the second run is played to
 * the end. Finally the result dialog must show the closing message, its OK button must return to
 * the menu, and tutorial_played must be stored.
 */
package app.mainmenu;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.texts;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.game.Localization;
import app.screens.ConfirmDialog;
import game.dice.Combination;
import game.dice.DieActor;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import tutorial.DieHighlight;
import tutorial.MessageBox;
import ui.TextButton;

public class TutorialScreenTest {
    /** Each step: T taps on, R rolls to the forced faces, H holds the named faces, M marks the named category. */
    private static final String[] STEPS = {"T tutorial_1", "T tutorial_2", "T tutorial_3",
            "R tutorial_roll_dices 5;1;5;2;3", "H tutorial_4 5", "R tutorial_reroll_dices 1;3;2;0;0",
            "R tutorial_5 5;4;2;0;0", "M tutorial_6 DICE_FIVE", "T tutorial_7",
            "R tutorial_reroll_dices 2;2;5;4;2", "H tutorial_8 2", "R tutorial_reroll_dices 3;2;0;0;0",
            "M tutorial_9 POKER", "R tutorial_reroll_dices 4;1;1;1;4", "T tutorial_10", "T tutorial_11",
            "M tutorial_12 FULL", "R tutorial_reroll_dices 5;5;5;5;5", "T tutorial_13"};

    private Game game;

    private void startAt(ScreenId id) throws Exception {
        onRender(() -> {
            // With tutorial_played cleared, PLAY shows a ConfirmDialog whose yes button starts the
            // tutorial, as the first part of the test relies on.
            Gdx.app.getPreferences("gameconfig").clear();
            Gdx.app.getPreferences("gameconfig").flush();
            MainMenu.sCurrentScreen = 1;
            game.setScreen(id);
            return null;
        });
        // Half a second for the new screen to settle before buttons are looked up.
        GameRunner.waitFor(0.5f);
    }

    /** Taps the button, or the dialog's yes, and waits for the tutorial. */
    private TutorialScreen tapInto(TextButton button) throws Exception {
        tap(button);
        // Polls for up to five seconds for the screen change; the cast below relies on it.
        assertTrue(waitUntil(5, () -> game.getScreen() instanceof TutorialScreen));
        return (TutorialScreen) game.getScreen();
    }

    private TextButton button(String key) throws Exception {
        return onRender(() -> GameRunner.button(((BaseScreen) game.getScreen()).stage.getRoot(), Localization.get(key)));
    }

    @Test
    public void theRulesButtonAndTheMenuOfferStartTheTutorialWhoseStepsAllowOnlyWhatTheyName() throws Exception {
        game = GameRunner.start();
        startAt(ScreenId.MAIN_MENU);
        tap(button("mainmenu_play"));
        GameRunner.waitFor(0.5f);
        // First entry into the tutorial: the yes button of the dialog that PLAY opens.
        tapInto(onRender(() -> find(((MainMenu) game.getScreen()).stage.getRoot(), ConfirmDialog.class).get(0)).getYesButton());

        startAt(ScreenId.RULES);
        TutorialScreen board = tapInto(button("rules_tutorial"));
        MessageBox box = onRender(() -> find(board.stage.getRoot(), MessageBox.class).get(0));
        // The board's first TextButton is taken as the roll button.
        TextButton roll = onRender(() -> find(board.stage.getRoot(), TextButton.class).get(0));
        List<DieActor> dice = board.getDice();
        for (String step : STEPS) {
            String[] part = step.split(" ");
            // Each step waits up to five seconds for its message, and also for the board to report
            // ready, before it acts.
            assertTrue(step, waitUntil(5, () -> box.isVisible() && texts(box).contains(Localization.get(part[1]))
                    && board.isReady()));
            if (part[0].equals("T")) {
                tap(box);
            } else if (part[0].equals("R")) {
                List<DieActor> free = new ArrayList<>();
                // The free dice are collected before the roll because only they roll and only they
                // are compared with the listed faces.
                for (DieActor die : dice) if (!die.isSlotted()) free.add(die);
                tap(roll);
                assertTrue(waitUntil(5, () -> !board.anyDiceRolling()));
                String[] faces = part[2].split(";");
                // Only as many faces are checked as there are free dice. After the two fives are
                // held, "1;3;2;0;0" checks three dice, and the zeros are never read.
                for (int i = 0; i < free.size(); i++) assertEquals(step, Integer.parseInt(faces[i]), free.get(i).getFace());
            } else if (part[0].equals("H")) {
                int face = Integer.parseInt(part[2]);
                List<DieHighlight> shown = onRender(() -> find(board.stage.getRoot(), DieHighlight.class));
                for (DieActor die : dice) {
                    // A die must be highlighted exactly when it shows the named face.
                    boolean named = die.getFace() == face;
                    assertEquals(named, shown.stream().anyMatch(h -> h.die == die));
                    if (!named) {
                        // Tapping a die that is not named must leave it unheld.
                        tap(die);
                        assertFalse(die.isSlotted());
                    }
                }
                // Then every die with the named face is held.
                for (DieActor die : dice) {
                    if (die.getFace() == face) {
                        tap(die);
                        assertTrue(die.isSlotted());
                    }
                }
            } else {
                Combination named = Combination.valueOf(part[2]);
                // No M step names DICE_ONE, so tapping its row must not open the confirm dialog.
                tap(board.humanPlayer.getGame().getRows().get(Combination.DICE_ONE.code));
                assertFalse(onRender(board.markMoveDialog::isShowing));
                tap(board.humanPlayer.getGame().getRows().get(named.code));
                assertTrue(onRender(board.markMoveDialog::isShowing));
                tap(board.markMoveDialog.getYesButton());
                // After yes, the named category is used up and no longer available.
                assertFalse(board.humanPlayer.getGame().isAvailable(named));
            }
        }

        assertTrue(waitUntil(5, () -> board.resultDialog.isShowing()));
        assertTrue(onRender(() -> texts(board.resultDialog).contains(Localization.get("tutorial_14"))));
        tap(board.resultDialog.getOkButton());
        assertTrue(onRender(() -> game.getScreen() instanceof MainMenu));
        // Finishing the tutorial stores tutorial_played, which startAt had cleared.
        assertTrue(onRender(() -> Gdx.app.getPreferences("gameconfig").getBoolean("tutorial_played", false)));
    }
}
