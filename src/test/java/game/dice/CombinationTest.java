/*
 * Checks Combination.detectCombinations on five-die rolls built from DieActors: which number
 * categories and higher combinations it lists and in what order. Also checks fromCode and its
 * fallback for an unknown code.
 */
package game.dice;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * What a roll of five dice makes.
 */
public class CombinationTest {
    /**
     * All dice share six blank texture regions; only the face each die shows matters to detection.
     */
    private static ArrayList<DieActor> roll(int... faces) {
        TextureRegion[] regions = new TextureRegion[6];
        for (int i = 0; i < 6; i++) {
            regions[i] = new TextureRegion();
        }
        ArrayList<DieActor> dice = new ArrayList<>();
        for (int face : faces) {
            DieActor die = new DieActor(regions);
            die.showFace(face);
            dice.add(die);
        }
        return dice;
    }

    private static List<Combination> made(int... faces) {
        return Combination.detectCombinations(roll(faces));
    }

    @Test
    public void eachFaceOffersItsNumberCategory() {
        // Each distinct face gives one number category, listed in face order rather than roll
        // order: 2,5,1,2,5 gives ones, twos, fives.
        assertEquals(Arrays.asList(Combination.DICE_ONE, Combination.DICE_TWO, Combination.DICE_FIVE),
                made(2, 5, 1, 2, 5));
        assertEquals(Arrays.asList(Combination.DICE_THREE, Combination.DICE_FOUR, Combination.DICE_SIX),
                made(6, 6, 3, 4, 4));
    }

    @Test
    public void straightsAreOneToFiveTwoToSixAndThreeToSixWithAOne() {
        // Index 5 follows the five distinct face categories a straight always has. 1,2,3,4,6 has
        // no straight and stops at five entries.
        assertEquals(Combination.ESCALERA, made(3, 1, 5, 2, 4).get(5));
        assertEquals(Combination.ESCALERA, made(6, 2, 5, 3, 4).get(5));
        assertEquals(Combination.ESCALERA, made(1, 3, 6, 4, 5).get(5));
        assertEquals(5, made(1, 2, 3, 4, 6).size());
    }

    @Test
    public void fullPokerAndGenerala() {
        // Three 3s and two 5s give both numbers then Full, four 2s and a 6 give Poker, and five 4s
        // give one number then Generala.
        assertEquals(Arrays.asList(Combination.DICE_THREE, Combination.DICE_FIVE, Combination.FULL), made(3, 5, 3, 5, 3));
        assertEquals(Arrays.asList(Combination.DICE_TWO, Combination.DICE_SIX, Combination.POKER), made(2, 2, 6, 2, 2));
        assertEquals(Arrays.asList(Combination.DICE_FOUR, Combination.GENERALA), made(4, 4, 4, 4, 4));
        // Two pairs make nothing beyond their numbers.
        assertEquals(3, made(1, 1, 2, 2, 3).size());
    }

    @Test
    public void codesNameTheCategoriesAndAnUnknownOneFallsBackToOnes() {
        assertEquals(Combination.GENERALA_D, Combination.fromCode(10));
        assertEquals(Combination.DICE_ONE, Combination.fromCode(42));
    }
}
