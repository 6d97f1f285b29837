package geom;

import com.badlogic.gdx.math.MathUtils;

/**
 * Choices of the computer players.
 */
public class GameConfig {
    /**
     * Whether a straight holding both a 1 and a 6 drops the 1 (aiming for 2-6) rather than the 6;
     * either, by chance.
     */
    public static boolean preferHighStraight() {
        return MathUtils.randomBoolean();
    }
}
