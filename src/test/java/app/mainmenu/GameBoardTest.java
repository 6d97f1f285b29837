/*
 * Drives local dice games in the running Game through the shared GameRunner, the way a user would.
 * Each test clears the "gameconfig" preferences and opens the main menu on a chosen sub-screen,
 * then reaches a GameBoard either by tapping a menu button or by running a ScreenChange directly.
 * It taps the roll button, dice, sheet rows and dialogs as input would. Dice faces are forced by
 * calling rollThenShow on each die while it rolls, and sheets are zero-filled except for one
 * category, so a game ends after one mark per player. Every actor lookup and state read goes
 * through onRender, and timed waits poll with waitUntil; outcomes are read back from the stored
 * preferences and the runner's log.
 */
package app.mainmenu;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static app.mainmenu.GameRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import app.game.Localization;
import app.game.SoundManager;
import app.screens.ConfirmDialog;
import app.screens.DialogScreen;
import game.dice.AiPlayer;
import game.dice.Combination;
import game.dice.DiceTray;
import game.dice.DieActor;
import game.dice.HumanParticipant;
import game.dice.Participant;
import game.dice.ScoreBoard;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import ui.Button;
import ui.TextButton;
import widgets.IconLabel;
import widgets.TextLabel;

/**
 * The local game board in the real game's window, started the way a user starts it.
 */
public class GameBoardTest {
    /**
     * The running Game, handed out by GameRunner.start; it lives across tests, so each test resets
     * what it needs through openMenu.
     */
    private Game game;

    @Before
    public void startGame() throws Exception {
        // Returns the already running game, or launches it again after a test has ended the
        // program, as MainMenuTest's exit test does.
        game = GameRunner.start();
    }

    /** Clears the preferences and opens the main menu on the given sub-screen. */
    private MainMenu openMenu(int subScreen) throws Exception {
        // The whole reset runs as one render-thread task, so the menu is built only after the
        // preferences are cleared. Setting tutorial_played keeps the first-play tutorial offer
        // from popping up, and sCurrentScreen is set before setScreen so the new menu opens on
        // that sub-screen.
        MainMenu menu = onRender(() -> {
            Preferences prefs = Gdx.app.getPreferences("gameconfig");
            prefs.clear();
            prefs.putBoolean("tutorial_played", true);
            prefs.flush();
            SoundManager.resetInstance();
            MainMenu.sCurrentScreen = subScreen;
            game.setScreen(ScreenId.MAIN_MENU);
            return (MainMenu) game.getScreen();
        });
        // Lets the menu run frames for half a second before the caller taps into it.
        GameRunner.waitFor(0.5f);
        return menu;
    }

    /** A board against one computer player, as the CPU1 button posts it. */
    private GameBoard boardAgainstOneComputer() throws Exception {
        // Sub-screen 3 is the single-player page that holds the CPU1 button; the ScreenChange then
        // runs on the render thread with no tap.
        openMenu(3);
        return onRender(() -> {
            new ScreenChange(game, 1, 1, false).run();
            return (GameBoard) game.getScreen();
        });
    }

    private GameBoard waitForBoard() throws Exception {
        // Fails the test when no board appears within five seconds, then casts the screen on the
        // render thread.
        assertTrue(waitUntil(5, () -> game.getScreen() instanceof GameBoard));
        return onRender(() -> (GameBoard) game.getScreen());
    }

    private static TextButton button(BaseScreen screen, String key) throws Exception {
        return onRender(() -> {
            for (TextButton button : find(screen.stage.getRoot(), TextButton.class)) {
                // A button matches when its first visible label equals the localized text of the
                // key; unlike GameRunner.button, this throws instead of returning null.
                if (find(button, TextLabel.class).get(0).getText().equals(Localization.get(key))) {
                    return button;
                }
            }
            throw new AssertionError("No button " + key);
        });
    }

    /** The one shown actor of the type on the screen. */
    private static <T extends Actor> T only(BaseScreen screen, Class<T> type) throws Exception {
        return onRender(() -> {
            List<T> found = find(screen.stage.getRoot(), type);
            // Fails when the type is hidden or appears more than once; the roll button, the
            // held-dice strip and the back button are found this way.
            assertEquals(1, found.size());
            return found.get(0);
        });
    }

    /** The shown dialog of the type, or null. */
    private static <T extends DialogScreen> T shown(BaseScreen screen, Class<T> type) throws Exception {
        return onRender(() -> {
            List<T> found = find(screen.stage.getRoot(), type);
            // The first match in depth-first order, counting only visible actors.
            return found.isEmpty() ? null : found.get(0);
        });
    }

    private static String title(DialogScreen dialog) throws Exception {
        // A dialog's title is taken to be its first visible label.
        return onRender(() -> find(dialog, TextLabel.class).get(0).getText());
    }

    private static int pref(String key) throws Exception {
        // A key that was never written reads as 0, since openMenu clears the preferences.
        return onRender(() -> Gdx.app.getPreferences("gameconfig").getInteger(key, 0));
    }

    /** Writes 0 in every category of the sheet but the one left open, to get to the end fast. */
    private static void fillAllBut(ScoreBoard sheet, Combination open) throws Exception {
        onRender(() -> {
            // Only the open category stays available. With DICE_SIX open, for example, the
            // player's next mark fills the sheet.
            for (Combination category : sheet.getAvailableCategories()) {
                if (category != open) {
                    sheet.addScore(category, 0);
                }
            }
            return null;
        });
    }

    /** Taps the roll button and lets the dice land on the given faces. */
    private static void roll(GameBoard board, int... faces) throws Exception {
        // A new turn blocks input for a moment.
        assertTrue(waitUntil(2, board::isReady));
        // The roll button is the only visible TextButton on the board.
        tap(only(board, TextButton.class));
        onRender(() -> {
            // Each of the five dice must be rolling right after the tap, and rollThenShow sets its
            // face, so faces needs at least five values.
            for (int i = 0; i < 5; i++) {
                assertTrue(board.getDice().get(i).isRolling());
                board.getDice().get(i).rollThenShow(1, faces[i]);
            }
            return null;
        });
        // The roll counts as landed only once no die is still rolling.
        assertTrue(waitUntil(5, () -> !board.anyDiceRolling()));
    }

    /** Taps the category's row on the sheet and answers the confirm dialog with yes. */
    private static void markWithConfirm(GameBoard board, ScoreBoard sheet, Combination category) throws Exception {
        // Rows are indexed by category code. Tapping an open row asks for confirmation, and after
        // yes no ConfirmDialog may remain visible.
        tap(sheet.getRows().get(category.code));
        ConfirmDialog confirm = shown(board, ConfirmDialog.class);
        assertEquals(Localization.get("game_mark_move_title"), title(confirm));
        tap(confirm.getYesButton());
        assertNull(shown(board, ConfirmDialog.class));
    }

    @Test
    public void againstTheComputerRollHoldMarkThenTheComputerPlaysAndTheResultIsStored() throws Exception {
        MainMenu menu = openMenu(3);
        tap(button(menu, "mainmenu_singleplayer_cpu1"));
        GameBoard board = waitForBoard();
        assertEquals(2, board.players.size());
        Participant human = board.players.get(0);
        Participant cpu = board.players.get(1);
        assertTrue(human instanceof HumanParticipant);
        assertTrue(cpu instanceof AiPlayer);
        // The human keeps only sixes open and the computer only ones, so each plays a single turn.
        fillAllBut(human.getGame(), Combination.DICE_SIX);
        fillAllBut(cpu.getGame(), Combination.DICE_ONE);

        // Two sixes land, so marking DICE_SIX scores 2 × 6 = 12. All other categories hold 0, so
        // the total is 12 as well.
        roll(board, 6, 2, 6, 3, 4);
        TextButton roll = only(board, TextButton.class);
        // After one roll, the button shows the number of the next roll, 2, in the localized
        // pattern.
        assertEquals(String.format(Locale.US, Localization.get("game_button_roll_number"), 2),
                onRender(() -> find(roll, TextLabel.class).get(0).getText()));

        // A tapped die moves to the held-dice strip and a second tap puts it back on the table.
        DieActor die = board.getDice().get(0);
        DiceTray strip = only(board, DiceTray.class);
        // Waits for the die's move actions to finish before reading its position; a held die sits
        // at the strip's y within half a unit.
        tap(die);
        assertTrue(waitUntil(2, () -> !die.hasActions()));
        assertTrue(die.isSlotted());
        assertEquals(strip.getY(), onRender(die::getY), 0.5f);
        tap(die);
        assertTrue(waitUntil(2, () -> !die.hasActions()));
        assertFalse(die.isSlotted());
        // Once released, the die rests above the top edge of the strip.
        assertTrue(onRender(die::getY) > strip.getY() + strip.getHeight());

        markWithConfirm(board, human.getGame(), Combination.DICE_SIX);
        assertEquals(12, (int) onRender(() -> human.getGame().getScoreOf(Combination.DICE_SIX)));
        assertEquals(12, (int) onRender(() -> human.getGame().getTotal()));

        // The turn passes a second later, and the computer rolls and marks its ones by itself
        // (at most 5); then the human has no category left and the result shows.
        assertSame(human, board.getTurnManager().getCurrentPlayer());
        assertTrue(waitUntil(3, () -> board.getTurnManager().getCurrentPlayer() == cpu));
        // Allows up to thirty seconds for the computer's whole turn; its ones cannot reach the
        // human's 12, so the win title and stats follow.
        assertTrue(waitUntil(30, () -> board.endDialog.isShowing()));
        assertTrue(onRender(() -> cpu.getGame().getAvailableCategories().isEmpty()));
        assertEquals("Ganaste!", title(board.endDialog));
        assertEquals(1, pref("statwin"));
        assertEquals(0, pref("statlose"));
        assertEquals(1, pref("statstreak"));

        // Cleared so the ad check sees only what the OK tap logs.
        GameRunner.log.clear();
        tap(board.endDialog.getOkButton());
        assertTrue(onRender(() -> game.getScreen() instanceof MainMenu));
        assertTrue(GameRunner.logged("showInterstitialAd"));
    }

    @Test
    public void generalaOnTheFirstRollEndsTheGameAtOnce() throws Exception {
        // Five sixes on the first roll bring up resultDialog rather than endDialog, and the win is
        // stored right away.
        GameBoard board = boardAgainstOneComputer();
        Participant human = board.players.get(0);
        roll(board, 6, 6, 6, 6, 6);
        assertTrue(onRender(() -> board.resultDialog.isShowing()));
        assertEquals(Localization.get("game_result_title"), title(board.resultDialog));
        // The second visible label carries the generala text, formatted with the human's name.
        assertTrue(onRender(() -> find(board.resultDialog, TextLabel.class).get(1).getText())
                .equals(String.format(Localization.get("game_result_generala_text"), human.getName())));
        assertEquals(1, pref("statwin"));

        // Only its OK button leaves it, for the menu and with no ad.
        GameRunner.keyDown(Input.Keys.BACK);
        assertTrue(onRender(() -> board.resultDialog.isShowing()));
        GameRunner.log.clear();
        tap(board.resultDialog.getOkButton());
        assertTrue(onRender(() -> game.getScreen() instanceof MainMenu));
        assertFalse(GameRunner.logged("showInterstitialAd"));
    }

    @Test
    public void hotSeatPlayersTakeTurnsAndNoStatsAreWritten() throws Exception {
        // Sub-screen 5 is the local multiplayer page; with the selector tapped once before play,
        // the board holds three human players.
        MainMenu menu = openMenu(5);
        IconLabel selector = only(menu, IconLabel.class);
        // The texture is captured while the menu is still shown; libGDX zeroes a texture's handle
        // when it is disposed.
        Texture selectorTexture = onRender(() -> ((TextureRegionDrawable) find(selector, Image.class).get(0).getDrawable()).getRegion().getTexture());
        tap(selector);
        tap(button(menu, "mainmenu_play"));
        GameBoard board = waitForBoard();
        assertEquals(3, board.players.size());
        // The menu left behind has released its own selector texture.
        assertEquals(0, selectorTexture.getTextureObjectHandle());
        for (int i = 0; i < 3; i++) {
            Participant player = board.players.get(i);
            assertTrue(player instanceof HumanParticipant);
            // Names are the localized human name followed by 1, 2 and 3 in seat order.
            assertEquals(Localization.get("game_player_name_human") + " " + (i + 1), player.getName());
            fillAllBut(player.getGame(), Combination.DICE_ONE);
        }

        // Turns go in seat order, and only the current player's sheet is visible. Rolling 1, 2, 3,
        // 1, 5 gives two ones for the single open category, so the game ends after the third
        // player.
        for (int i = 0; i < 3; i++) {
            Participant player = board.players.get(i);
            assertSame(player, board.getTurnManager().getCurrentPlayer());
            assertEquals(1, onRender(() -> find(board.playerSheets, ScoreBoard.class).size()).intValue());
            assertTrue(player.getGame().isVisible());
            roll(board, 1, 2, 3, 1, 5);
            markWithConfirm(board, player.getGame(), Combination.DICE_ONE);
            assertTrue(waitUntil(3, () -> board.getTurnManager().getCurrentPlayer() != player));
        }
        assertTrue(onRender(() -> board.endDialog.isShowing()));
        // Hot-seat games leave every counter at the 0 that openMenu's clear produced.
        assertEquals(0, pref("statwin"));
        assertEquals(0, pref("statlose"));
        assertEquals(0, pref("statcurrentstreak"));
    }

    @Test
    public void backClosesTheNewestDialogElseAsksAndYesCountsAnAbandon() throws Exception {
        GameBoard board = boardAgainstOneComputer();
        onRender(() -> {
            // A streak of 2 is stored first, so the check at the end shows the abandon resetting
            // it to 0.
            Gdx.app.getPreferences("gameconfig").putInteger("statcurrentstreak", 2).flush();
            return null;
        });
        // The back button asks; an open dialog covers it, and the BACK key closes the dialog.
        Button back = only(board, Button.class);
        // The back button is the only visible Button on the board.
        tap(back);
        ConfirmDialog exit = shown(board, ConfirmDialog.class);
        assertEquals(Localization.get("game_exit_title"), title(exit));
        GameRunner.keyDown(Input.Keys.BACK);
        assertNull(shown(board, ConfirmDialog.class));

        // With the mark dialog open, BACK closes it and does not ask.
        roll(board, 1, 2, 3, 1, 5);
        // Tapping the open ones row brings up markMoveDialog. BACK closes it without marking, so
        // DICE_ONE stays available.
        tap(board.humanPlayer.getGame().getRows().get(Combination.DICE_ONE.code));
        assertSame(board.markMoveDialog, shown(board, ConfirmDialog.class));
        GameRunner.keyDown(Input.Keys.BACK);
        assertNull(shown(board, ConfirmDialog.class));
        assertTrue(board.humanPlayer.getGame().isAvailable(Combination.DICE_ONE));

        // With no dialog open, BACK asks to leave, the same as the back button does, and No keeps
        // the board.
        GameRunner.keyDown(Input.Keys.BACK);
        assertSame(board.exitDialog, shown(board, ConfirmDialog.class));
        tap(board.exitDialog.getNoButton());
        assertNull(shown(board, ConfirmDialog.class));
        assertSame(board, onRender(() -> game.getScreen()));

        tap(back);
        // Yes returns to the menu, counts one abandon and zeroes the current streak.
        tap(board.exitDialog.getYesButton());
        assertTrue(onRender(() -> game.getScreen() instanceof MainMenu));
        assertEquals(1, pref("statabandon"));
        assertEquals(0, pref("statcurrentstreak"));
    }
}
