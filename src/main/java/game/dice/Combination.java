/*
 * Enumerates the scoring categories of a five-dice game, each with a code, a label, normal points
 * and first-roll points. detectCombinations counts the faces on the dice and lists the categories
 * the roll satisfies. filterAvailable then drops those the participant's score board marks
 * unavailable, adding GENERALA_D when a GENERALA is already scored. scoreFor picks a category's
 * points by whether it came on the first roll.
 */
package game.dice;

import java.util.ArrayList;

public enum Combination {
    DICE_ONE(0, "ONE", 0, 0),
    DICE_TWO(1, "TWO", 0, 0),
    DICE_THREE(2, "THREE", 0, 0),
    DICE_FOUR(3, "FOUR", 0, 0),
    DICE_FIVE(4, "FIVE", 0, 0),
    DICE_SIX(5, "SIX", 0, 0),
    ESCALERA(6, "ESCALERA", 20, 25),
    FULL(7, "FULL", 30, 35),
    POKER(8, "POKER", 40, 45),
    GENERALA(9, "GENERALA", 50, 50),
    GENERALA_D(10, "GENERALA_D", 60, 60),
    GENERALA_S(11, "GENERALA_S", 0, 0);

    public final int code;
    public final String label;
    public final int points;
    public final int bonusPoints;

    private Combination(int _code, String _label, int _points, int _bonusPoints) {
        code = _code;
        label = _label;
        points = _points;
        bonusPoints = _bonusPoints;
    }

    public static Combination fromCode(int _code) {
        for (var c : values()) if (c.code == _code) return c;
        // Unknown codes fall back to DICE_ONE instead of failing.
        return DICE_ONE;
    }

    public static ArrayList<Combination> detectCombinations(ArrayList<DieActor> dice) {
        ArrayList<Combination> result = new ArrayList<>();
        int[] counts = new int[6];
        // Face f from 1 to 6 is tallied at index f-1, so every die must already have shown a face.
        for (var e : dice) counts[(e.getFace()) - 1]++;
        int maxCount = 0;
        int distinct = 0;
        for (int i = 0; i < 6; i++) {
            maxCount = Math.max(counts[i], maxCount);
            distinct += counts[i] > 0 ? 1 : 0;
        }
        if (counts[0] > 0) result.add(DICE_ONE);
        if (counts[1] > 0) result.add(DICE_TWO);
        if (counts[2] > 0) result.add(DICE_THREE);
        if (counts[3] > 0) result.add(DICE_FOUR);
        if (counts[4] > 0) result.add(DICE_FIVE);
        if (counts[5] > 0) result.add(DICE_SIX);
        // A straight needs five distinct faces forming 1-5, 2-6, or 3-6 plus 1; e.g. faces
        // 3,4,5,6,1 match the third pattern.
        if (distinct == 5
                && (counts[0] == 1
                                && counts[1] == 1
                                && counts[2] == 1
                                && counts[3] == 1
                                && counts[4] == 1
                        || counts[1] == 1
                                && counts[2] == 1
                                && counts[3] == 1
                                && counts[4] == 1
                                && counts[5] == 1
                        || counts[2] == 1
                                && counts[3] == 1
                                && counts[4] == 1
                                && counts[5] == 1
                                && counts[0] == 1)) result.add(ESCALERA);
        // With five dice and two distinct faces, a top count of 3 is a 3+2 split and 4 is 4+1;
        // e.g. 2,2,2,5,5 gives counts 3 and 2.
        if (distinct == 2 && maxCount == 3) result.add(FULL);
        if (distinct == 2 && maxCount == 4) result.add(POKER);
        if (distinct == 1 && maxCount == 5) result.add(GENERALA);
        return result;
    }

    public int scoreFor(boolean firstRoll) {
        // E.g. FULL scores 35 on the first roll and 30 otherwise.
        return firstRoll ? bonusPoints : points;
    }

    public static ArrayList<Combination> filterAvailable(
            ArrayList<DieActor> dice, Participant participant) {
        var comboList = detectCombinations(dice);
        // Decrementing i after a removal keeps the loop from skipping the element shifted into
        // that index. An appended GENERALA_D is reached later and kept, having been checked
        // available.
        for (int i = 0; i < comboList.size(); i++) {
            if (!participant.getGame().isAvailable(comboList.get(i))) {
                if (comboList.get(i) == Combination.GENERALA
                        && participant.getGame().getScoreOf(GENERALA) > 0
                        && participant.getGame().isAvailable(Combination.GENERALA_D)) {
                    comboList.add(Combination.GENERALA_D);
                }
                comboList.remove(i);
                i--;
            }
        }
        return comboList;
    }
}
