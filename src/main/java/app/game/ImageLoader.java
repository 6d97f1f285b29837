/*
 * Builds an asset path from "images/", the folder of the current quality setting and the given
 * name, and looks it up in Assets as a texture atlas or as a single texture region.
 */
package app.game;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageLoader {
    public static TextureAtlas loadImage(String str) {
        return Assets.getInstance().getImage(
                "images/" + Assets.getInstance().getQuality().folder + str
        );
    }

    public static TextureRegion loadAnimation(String str) {
        return Assets.getInstance().getTextureRegion(
                "images/" + Assets.getInstance().getQuality().folder + str
        );
    }
}
