package app.game;

import app.assets.Assets;
import p1.l_2;
import p1.m_2;

/**
 * Resolves names under "images/" followed by the current quality folder and then the given name,
 * joined with no separator added.
 */
public class ImageLoader {
    public static l_2 loadImage(String str) {
        return Assets.getInstance().getImage(
                "images/" + Assets.getInstance().getQuality().folder + str
        );
    }

    public static m_2 loadAnimation(String str) {
        return Assets.getInstance().getTextureRegion(
                "images/" + Assets.getInstance().getQuality().folder + str
        );
    }
}
