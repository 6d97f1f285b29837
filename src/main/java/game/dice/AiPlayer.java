/*
 * Drives a computer-controlled participant in a Generala dice game from the frame loop. update
 * waits a fixed delay and then does one of three things: makes the turn's first roll, marks a
 * category, or picks a target category, holds the dice that fit it and rolls again. The field
 * chosen carries the target between these steps. chooseCategory sets it from rough dice-count
 * scores. tryPreferredMove checks whether the current dice and remaining rolls allow marking it or
 * another category. applyDiceChoice turns it into hold and release calls on the GameBoard. Face
 * counts are recomputed from the board's dice at each step.
 */
package game.dice;

import app.mainmenu.GameBoard;
import geom.GameConfig;
import java.util.ArrayList;
import util.Log2;

public class AiPlayer extends Participant {

    /**
     * Seconds left before the next action. update counts it down by the frame delta and resets it
     * to 1.2 after each action, so moves are spaced out on screen.
     */
    private float waitTime = 1.2F;
    private GameBoard game2;
    /**
     * Target category for the current turn. It is cleared before each first roll, set by
     * chooseCategory or tryPreferredMove, and then passed to markMove.
     */
    private Combination chosen = null;

    public AiPlayer(GameBoard game2, int playerId, String playerName, String avatar, ScoreBoard scoreBoard) {
        super(playerId, playerName, avatar, scoreBoard);
        this.game2 = game2;
    }

    /**
     * Scores each open category by a rough count from the dice and keeps the best one. Example
     * with dice 3,3,3,5,5 and all rows open: maxOfAKind is 3, pairs 1 and singles 0. DICE_THREE
     * scores 3. POKER and GENERALA then tie at 3, and each replaces the best by having a higher
     * code. GENERALA_D also ties but may not displace GENERALA, so the target is GENERALA.
     */
    private void chooseCategory() {
        int bestCode = 0;
        int bestScore = 0;

        chosen = null;

        // Cuenta ocurrencias de cada cara
        int[] counts = countFaces();
        // Tracks the largest number of dice sharing a face, the number of faces seen exactly
        // twice, and the number of faces seen exactly once.
        int maxOfAKind = 0;
        int pairs = 0;
        int singles = 0;
        for (int i = 0; i <= counts.length - 1; i++) {
            if (counts[i] > maxOfAKind)
                maxOfAKind = counts[i];
            if (counts[i] == 2)
                pairs++;
            if (counts[i] == 1)
                singles++;
        }

        ArrayList<Combination> possibles = getGame().getAvailableCategories();

        for (Combination category : possibles) {
            int score = 0;

            // Scores are dice counts, not points. Number rows count matching dice, ESCALERA counts
            // faces seen once, FULL counts dice that sit in pairs, and POKER caps five of a kind
            // at four.
            switch (category) {
                case DICE_ONE:
                    score = counts[0];    // cantidad de dados de esa cara
                    break;

                case DICE_TWO:
                    score = counts[1];
                    break;

                case DICE_THREE:
                    score = counts[2];
                    break;

                case DICE_FOUR:
                    score = counts[3];
                    break;

                case DICE_FIVE:
                    score = counts[4];
                    break;

                case DICE_SIX:
                    score = counts[5];
                    break;

                case ESCALERA:
                    score = singles;               // caras que salieron una sola vez
                    break;

                case FULL:
                    score = pairs * 2;                     // dados que forman pares
                    break;

                case POKER:
                    score = maxOfAKind >= 5 ? (maxOfAKind - 1) : maxOfAKind;                     // poker
                    break;

                case GENERALA:
                case GENERALA_D:
                    score = maxOfAKind;              // cantidad de dados iguales
                    break;
            }

            // Lógica de selección
            if (score == bestScore) {
                // si empate en score, gana categoría de mayor código, salvo Generala doble frente a Generala
                if (category.code > bestCode && (category != Combination.GENERALA_D || bestCode != Combination.GENERALA.code)) {
                    bestCode = category.code;
                    bestScore = score;
                }
            } else if (score > bestScore) {
                bestCode = category.code;
                bestScore = score;
            }
        }

        // Con puntaje bajo se descarta la jugada si quedan categorías por encima de los números
        if (bestScore > 1 || !hasLowerCategoryLeft())
            chosen = Combination.fromCode(bestCode);

        // Si no hay jugada elegida, tomar la primera disponible o Generala
        if (chosen == null)
            chosen = !possibles.isEmpty() ? possibles.get(0) : Combination.GENERALA;
    }

    /**
     * Looks only at the last entry of the open list and returns true when its code is above
     * DICE_SIX. An empty list gives false.
     */
    private boolean hasLowerCategoryLeft() {
        ArrayList<Combination> categories = getGame().getAvailableCategories();

        return !categories.isEmpty() && (categories.get(categories.size() - 1).code > Combination.DICE_SIX.code);
    }

    /**
     * Decides whether to mark now, and sets chosen when it picks a different category. Returns
     * true to mark and false to keep rolling. Three checks run in order: the existing target is
     * already satisfied; no rolls remain, a branch that always ends by choosing a category; or
     * exactly one roll has been made and a higher category is already met.
     */
    private boolean tryPreferredMove() {
        ArrayList<Combination> possibles = getGame().getAvailableCategories();
        // Holds the categories Combination.filterAvailable gives for the current dice and this
        // player; a category must be in this list to be marked.
        ArrayList<Combination> possibleMove = Combination.filterAvailable(game2.getDice(), this);

        // Cuenta ocurrencias de cada cara
        int[] counts = countFaces();
        int maxOfAKind = 0;
        int maxIndex = -1;

        // Scans faces from six down. A tie replaces the current pick only with a lower face, so
        // maxIndex ends on the lowest face among those with the most dice. Example: counts
        // 0,2,0,0,2,1 give maxOfAKind 2 and maxIndex 1, which is face two.
        for (int i = counts.length - 1; i >= 0; i--) {
            if ((counts[i] > maxOfAKind) || (counts[i] == maxOfAKind && i < maxIndex)) {
                maxOfAKind = counts[i];
                maxIndex = i;
            }
        }

        Log2.debug("IA", "Jugada buscada -> " + (chosen != null ? chosen.label : "Ninguna"));

        // Si existe selección buscada entonces mira si se puede marcar
        if ((chosen != null) && possibleMove.contains(chosen) &&
                (chosen.code > Combination.DICE_SIX.code ||
                        (chosen.code <= Combination.DICE_SIX.code && maxOfAKind == 5))) {

            Log2.debug("IA", "Jugada buscada hecha");
            return true;
        }

        // Debe marcar, no tiene tiradas
        if (game2.getTurnManager().noRollsLeft()) {
            Log2.debug("IA", "Debe marcar, no hay mas tiradas.");
            Log2.debug("IA", "Posibles: " + possibleMove);
            Log2.debug("IA", "Disponibles: " + possibles);

            // Walks the open categories from the end of the list and acts on the first one the
            // dice satisfy. A higher row is taken directly. For a number row, it instead takes
            // whichever satisfied number row has the most dice, with ties going to the lower face.
            // A face with no dice is never taken.
            for (int i = possibles.size() - 1; i >= 0; i--) {
                if (possibleMove.contains(possibles.get(i))) {

                    if (possibles.get(i).code > Combination.DICE_SIX.code) {
                        chosen = possibles.get(i);
                        Log2.debug("IA", "Mejor jugada (>6) encontrada: " + chosen.label);
                        return true;
                    } else {
                        int bestScore = 0;
                        int bestIndex = -1;

                        for (int j = counts.length - 1; j >= 0; j--) {

                            if (possibleMove.contains(Combination.fromCode(j)) && (counts[j] > bestScore || counts[j] == bestScore && j < bestIndex)) {
                                bestScore = counts[j];
                                bestIndex = j;
                            }
                        }

                        if (bestIndex != -1) {
                            chosen = Combination.fromCode(bestIndex);
                            Log2.debug("IA", "Mejor jugada encontrada: " + chosen.label);
                            return true;
                        }
                    }
                }
            }

            // Example of this fallback: only FULL and GENERALA are open and neither is satisfied.
            // GENERALA_D is not open, FULL's code is above 4, and GENERALA's code is not below
            // itself, so GENERALA is marked.
            Combination alternative;

            // Marcar Generala doble si sigue disponible y quedan pocas opciones
            alternative = isAvailable(Combination.GENERALA_D) && possibles.size() <= 6 ?
                    Combination.GENERALA_D :

                    // Si no, la primera disponible, o la última cuando la primera no es de 1 a 4 y la última es Generala o mayor
                    possibles.get(0).code < 4 ||
                            possibles.get(possibles.size() - 1).code < Combination.GENERALA.code ?
                            possibles.get(0) : possibles.get(possibles.size() - 1);

            Log2.debug("IA", "Sin muchas opciones. Marcar: " + alternative.label);
            chosen = alternative;
            return true;
        }

        // Mira una tirada antes un movimiento fuerte sino elige mediocre
        if (game2.getTurnManager().getRollsLeft() == 2) {

            // Exactly one roll has been thrown. Takes a higher category the dice already satisfy.
            // Once both Generala rows are used, five of a kind goes to the number category of its
            // face when that is open.
            for (Combination pos : possibles) {

                if (pos.code > Combination.DICE_SIX.code && possibleMove.contains(pos)) {
                    chosen = pos;
                    return true;
                } else if (!getGame().isAvailable(Combination.GENERALA) &&
                        !getGame().isAvailable(Combination.GENERALA_D) &&
                        pos.code == maxIndex && maxOfAKind == 5) {
                    chosen = pos;
                    return true;
                }
            }
        }

        // Returning false sends update on to chooseCategory, then applyDiceChoice, then another
        // roll.
        return false;
    }

    private boolean isAvailable(Combination category) {
        return getGame().getAvailableCategories().contains(category);
    }

    /**
     * Index i holds how many dice show face i+1, so every face must be between 1 and 6.
     */
    private int[] countFaces() {
        int[] counts = new int[6];
        for (DieActor die : game2.getDice()) counts[die.getFace() - 1]++;
        return counts;
    }

    private ArrayList<DieActor> pickFiveOfValue(ArrayList<DieActor> dice, int desiredFace) {
        return pickDiceOfValue(dice, desiredFace, 5);
    }

    /**
     * Returns up to max dice showing desiredFace, in the board's dice order. pickFiveOfValue calls
     * it with a max of five.
     */
    private ArrayList<DieActor> pickDiceOfValue(ArrayList<DieActor> dice, int desiredFace, int max) {
        int count = 0;
        ArrayList<DieActor> dices = new ArrayList<>();
        for (DieActor die : dice) {
            if (die.getFace() == desiredFace) {
                dices.add(die);
                count++;
                if (count >= max) break;
            }
        }
        return dices;
    }

    /**
     * Turns chosen into holds: dice in keep are held and all others released through GameBoard. It
     * depends on chooseCategory having set chosen just before. Number rows keep every die of that
     * face, up to five. FULL keeps every face shown at least twice, so 2,2,4,4,6 keeps the twos
     * and fours. POKER and both Generala rows keep the lowest face among those with the most dice,
     * up to four or five dice respectively.
     */
    private void applyDiceChoice() {
        ArrayList<DieActor> keep = new ArrayList<>();
        ArrayList<DieActor> dice = game2.getDice();
        int[] counts = countFaces();

        switch (chosen) {
            case DICE_ONE:
                keep.addAll(pickFiveOfValue(dice, 1));
                break;

            case DICE_TWO:
                keep.addAll(pickFiveOfValue(dice, 2));
                break;

            case DICE_THREE:
                keep.addAll(pickFiveOfValue(dice, 3));
                break;

            case DICE_FOUR:
                keep.addAll(pickFiveOfValue(dice, 4));
                break;

            case DICE_FIVE:
                keep.addAll(pickFiveOfValue(dice, 5));
                break;

            case DICE_SIX:
                keep.addAll(pickFiveOfValue(dice, 6));
                break;

            case ESCALERA:
                // One die of each face shown is kept, so any duplicates are rerolled.
                for (int i = 0; i <= counts.length - 1; i++) {
                    if (counts[i] > 0) keep.addAll(pickDiceOfValue(dice, i + 1, 1));
                }

                // Gestionar salida de dados para Escalera (1-5) o (2-6)
                if (counts[0] >= 1 && counts[5] >= 1) {
                    keep.removeAll((GameConfig.preferHighStraight() ?
                            selectDiceOfValue(dice, 1, 5) :
                            selectDiceOfValue(dice, 6, 5)));
                }
                break;

            case FULL:
                for (int i = 0; i <= counts.length - 1; i++) {
                    if (counts[i] > 1) keep.addAll(pickFiveOfValue(dice, i + 1));
                }
                break;

            case POKER:
                int maxIndex = -1;
                int max = -1;
                for (int i = 0; i <= counts.length - 1; i++) {
                    if (counts[i] > max) {
                        max = counts[i];
                        maxIndex = i;
                    }
                }
                if (maxIndex != -1) {
                    keep.addAll(pickDiceOfValue(dice, maxIndex + 1, 4));
                }
                break;

            case GENERALA:
            case GENERALA_D:
                maxIndex = -1;
                max = -1;
                for (int i = 0; i <= counts.length - 1; i++) {
                    if (counts[i] > max) {
                        max = counts[i];
                        maxIndex = i;
                    }
                }
                if (maxIndex != -1) {
                    keep.addAll(pickFiveOfValue(dice, maxIndex + 1));
                }
                break;
        }
        // Mantener los dados elegidos y soltar el resto
        for (DieActor die : dice) {
            if (keep.contains(die)) game2.holdDie(this, die);
            else game2.releaseDie(this, die);
        }
    }

    /**
     * Uses the same selection rule as pickDiceOfValue; here it lists the end die that the straight
     * gives up.
     */
    private ArrayList<DieActor> selectDiceOfValue(ArrayList<DieActor> dice, int desiredFace, int max) {
        int count = 0;
        ArrayList<DieActor> dices = new ArrayList<>();
        for (DieActor die : dice) {
            if (die.getFace() == desiredFace) {
                dices.add(die);
                count++;
                if (count >= max) break;
            }
        }
        return dices;
    }

    @Override
    public void update(float delta) {
        // Acts only on this player's turn while the board is ready. The timer must run out first,
        // and then exactly one action happens per expiry: the first roll, a mark, or a
        // hold-and-reroll.
        TurnManager tm = game2.getTurnManager();
        if (tm.getCurrentPlayer() != this || !game2.isReady()) return;

        if (waitTime > 0) {
            waitTime -= delta;
            return;
        }

        // Tirada inicial, marcará en un futuro
        if (tm.hasNotRolled()) {
            // Clearing chosen drops the previous turn's target before the new turn's first roll.
            chosen = null;
            game2.rollDice(this);
        } else {
            // Marcado buscado
            if (tryPreferredMove())
                game2.markMove(this, chosen);
            else {
                // No se llegó a tiempo a marcar la tirada buscada, entonces... escoge igualmente
                chooseCategory();
                applyDiceChoice();
                game2.rollDice(this);
            }
        }
        waitTime = 1.2F;
    }
}
