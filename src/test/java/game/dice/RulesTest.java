/*
 * Drives the dice rules through a real GameBoard started by GameRunner, and does all board work
 * inside onRender. Setup ends on the human's turn. computerActs advances to the computer, and
 * passTurn expects the board's own updates to hand the turn back, so tests call them in that
 * alternating order. The faces and rolls helpers set the dice and the roll count directly, so each
 * case starts from a known state instead of random rolls.
 */
package game.dice;

import static app.mainmenu.GameRunner.onRender;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.ImageLoader;
import app.gameboard.ScoreView;
import app.mainmenu.GameBoard;
import app.mainmenu.GameRunner;
import game.ui.cooldown.Game;

/**
 * The rules that rest on the score sheets: the categories a roll may be marked in, their scores,
 * the turns and the computer player's choices. A sheet loads textures, so these run on the game
 * window's render thread, on a board against one computer player that is not shown (its frames do
 * not run; the test drives it).
 */
public class RulesTest {
    private Game game;
    private GameBoard board;
    /**
     * The player who is current when the board is built.
     */
    private Participant human;
    /**
     * The player after the human; the cast expects the board to seat an AiPlayer there.
     */
    private AiPlayer cpu;

    @Before
    public void buildBoard() throws Exception {
        game = GameRunner.start();
        board = onRender(() -> new GameBoard(game, 1, 1, false));
        human = board.getTurnManager().getCurrentPlayer();
        cpu = onRender(() -> {
            AiPlayer ai = (AiPlayer) board.getTurnManager().nextPlayer();
            // Advances once more so each test starts on the human's turn, which computerActs
            // asserts against.
            board.getTurnManager().nextPlayer();
            return ai;
        });
    }

    @After
    public void disposeBoard() throws Exception {
        // Disposal and showing the current screen again both happen on the render thread, like all
        // other board work.
        onRender(() -> {
            board.dispose();
            game.getScreen().show();
            return null;
        });
    }

    private void faces(int... faces) {
        // Sets the first five dice, so faces needs at least five values.
        for (int i = 0; i < 5; i++) {
            board.getDice().get(i).showFace(faces[i]);
        }
    }

    private void rolls(int count) {
        for (int i = 0; i < count; i++) {
            // Each call counts one roll in the turn manager only; the dice keep the faces set by
            // faces().
            board.getTurnManager().registerRoll();
        }
    }

    @Test
    public void openCategoriesAreOfferedAndAScoredGeneralaOpensTheDoubleOne() throws Exception {
        onRender(() -> {
            faces(4, 4, 4, 4, 4);
            assertEquals(Arrays.asList(Combination.DICE_FOUR, Combination.GENERALA),
                    Combination.filterAvailable(board.getDice(), human));

            human.getGame().addScore(Combination.GENERALA, Combination.GENERALA.points);
            assertEquals(Arrays.asList(Combination.DICE_FOUR, Combination.GENERALA_D),
                    Combination.filterAvailable(board.getDice(), human));
            human.getGame().addScore(Combination.DICE_FOUR, 20);
            assertEquals(Arrays.asList(Combination.GENERALA_D), Combination.filterAvailable(board.getDice(), human));

            // A crossed-out Generala (0) opens nothing.
            cpu.getGame().addScore(Combination.GENERALA, 0);
            assertEquals(Arrays.asList(Combination.DICE_FOUR), Combination.filterAvailable(board.getDice(), cpu));
            return null;
        });
    }

    /**
     * A number category sums its matching faces: three 3s give 9. Full scores 35 after one roll
     * and 30 after two. Poker without four of a kind scores 0. With Generala already scored, five
     * 6s score 60 as Double Generala and 0 as Generala.
     */
    @Test
    public void numbersAddTheirFacesAndTheFirstRollEarnsTheBonus() throws Exception {
        onRender(() -> {
            faces(3, 5, 3, 5, 3);
            rolls(1);
            assertEquals(9, board.scoreFor(Combination.DICE_THREE));
            assertEquals(35, board.scoreFor(Combination.FULL));
            assertEquals(0, board.scoreFor(Combination.POKER));
            rolls(1);
            assertEquals(30, board.scoreFor(Combination.FULL));

            faces(6, 6, 6, 6, 6);
            human.getGame().addScore(Combination.GENERALA, Combination.GENERALA.points);
            assertEquals(60, board.scoreFor(Combination.GENERALA_D));
            assertEquals(0, board.scoreFor(Combination.GENERALA));
            return null;
        });
    }

    @Test
    public void turnsGoRoundWithThreeRollsEachAndCountTheRounds() throws Exception {
        onRender(() -> {
            // The sheet needs a laid-out area and an atlas region, so it is built inside the
            // render call.
            ScoreView area = new ScoreView();
            area.setBounds(0, 0, 400, 600);
            ScoreBoard sheet = new ScoreBoard(area, ImageLoader.loadImage("game.atlas").findRegion("game_sheet"));
            ArrayList<Participant> players = new ArrayList<>();
            // An empty player list gives no current player rather than throwing.
            assertNull(new TurnManager(players).getCurrentPlayer());
            for (int i = 0; i < 3; i++) {
                players.add(new HumanParticipant(i, "P" + i, null, sheet));
            }
            TurnManager turns = new TurnManager(players);
            assertSame(players.get(0), turns.getCurrentPlayer());
            assertTrue(turns.hasNotRolled());
            // registerRoll returns whether a roll remains after it. With three rolls per turn, the
            // third call returns false and leaves none.
            assertTrue(turns.registerRoll());
            assertTrue(turns.registerRoll());
            assertEquals(1, turns.getRollsLeft());
            assertFalse(turns.registerRoll());
            assertFalse(turns.canRoll());
            assertTrue(turns.noRollsLeft());

            // Each new turn restores three rolls. The round goes from 1 to 2 when play wraps from
            // the last player back to the first.
            assertSame(players.get(1), turns.nextPlayer());
            assertEquals(3, turns.getRollsLeft());
            assertSame(players.get(2), turns.nextPlayer());
            assertEquals(1, turns.getRound());
            assertSame(players.get(0), turns.nextPlayer());
            assertEquals(2, turns.getRound());

            // A player leaving: the index follows the current player, and the turns skip the one gone.
            turns.nextPlayer();
            players.remove(0);
            turns.syncCurrentIndex();
            assertSame(players.get(1), turns.nextPlayer());
            return null;
        });
    }

    /** Gives the computer its turn with the dice and rolls made, and lets it act once. */
    private void computerActs(int rollsMade, int... dice) throws Exception {
        onRender(() -> {
            board.getTurnManager().nextPlayer();
            assertSame(cpu, board.getTurnManager().getCurrentPlayer());
            rolls(rollsMade);
            faces(dice);
            // The computer acts only through update. The test feeds it 1.3 s and then 0 s in place
            // of frames.
            cpu.update(1.3f);
            cpu.update(0f);
            return null;
        });
    }

    /** Lets the second after a mark run out, so the turn passes as in play. */
    private void passTurn() throws Exception {
        onRender(() -> {
            // The two updates total 1.4 s. If the human is not current afterwards, the next
            // computerActs fails its assertion.
            board.update(1.1f);
            board.update(0.3f);
            assertSame(human, board.getTurnManager().getCurrentPlayer());
            return null;
        });
    }

    @Test
    public void theComputerMarksAStrongFirstRollAtOnceElseHoldsForItsTargetAndRollsAgain() throws Exception {
        // A Full on the first roll is marked at once, at the first-roll score of 35.
        computerActs(1, 3, 5, 3, 5, 3);
        assertEquals(35, (int) onRender(() -> cpu.getGame().getScoreOf(Combination.FULL)));

        // Three 2s: it aims for Generala, holds them and rolls the other two.
        passTurn();
        // Rolls left is 1 because one roll was counted and the computer then rolled once more.
        computerActs(1, 2, 5, 2, 6, 2);
        onRender(() -> {
            for (DieActor die : board.getDice()) {
                // The held dice are exactly the 2s, and all the others are rolling.
                assertEquals(die.getFace() == 2, die.isSlotted());
                assertEquals(die.getFace() != 2, die.isRolling());
            }
            assertEquals(1, board.getTurnManager().getRollsLeft());
            return null;
        });
    }

    @Test
    public void fiveOfAKindOnTheFirstRollWithBothGeneralasUsedGoesToItsNumber() throws Exception {
        onRender(() -> {
            // Both Generala categories are filled with 0 first, so five 4s cannot be marked there.
            cpu.getGame().addScore(Combination.GENERALA, 0);
            cpu.getGame().addScore(Combination.GENERALA_D, 0);
            return null;
        });
        computerActs(1, 4, 4, 4, 4, 4);
        // 5 × 4 = 20 goes in Fours. Ones stays open, which shows the choice is the matching number
        // and not the first open one.
        assertEquals(20, (int) onRender(() -> cpu.getGame().getScoreOf(Combination.DICE_FOUR)));
        assertTrue(onRender(() -> cpu.getGame().isAvailable(Combination.DICE_ONE)));
    }

    @Test
    public void withNoRollsLeftTheComputerTakesTheBestNumberOrGivesACategoryUp() throws Exception {
        // Nothing above the numbers fits: the number with the most dice, the lower face on a tie.
        computerActs(3, 1, 2, 4, 2, 6);
        // 1,2,4,2,6 has only the 2 twice, so Twos gets 2 + 2 = 4.
        assertEquals(4, (int) onRender(() -> cpu.getGame().getScoreOf(Combination.DICE_TWO)));

        // Only Poker and Generala open and neither fits: Generala is given up with 0.
        onRender(() -> {
            // Crosses out every open category except Poker and Generala.
            for (Combination category : cpu.getGame().getAvailableCategories()) {
                if (category != Combination.POKER && category != Combination.GENERALA) {
                    cpu.getGame().addScore(category, 0);
                }
            }
            return null;
        });
        passTurn();
        // Only Poker remains open afterwards, with 0 in Generala, so Generala is the category
        // given up.
        computerActs(3, 1, 2, 3, 5, 6);
        assertEquals(Arrays.asList(Combination.POKER), onRender(() -> cpu.getGame().getAvailableCategories()));
        assertEquals(0, (int) onRender(() -> cpu.getGame().getScoreOf(Combination.GENERALA)));
    }
}
