/*
 * Picks one of the pre-built font sizes and loads the bitmap font file for that size from Assets.
 */
package app.game;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class FontUtil {
    public static final int[] FONT_SIZES = new int[]{16, 32, 48, 64};

    // Smallest available size that is at least the requested one, else the largest.
    public static int pickFontSize(float size) {
        int[] sizes;
        int count = (sizes = FONT_SIZES).length;

        for(int i = 0; i < count; ++i) {
            int candidate;
            if (size <= (float)(candidate = sizes[i])) {
                return candidate;
            }
        }

        return FONT_SIZES[FONT_SIZES.length - 1];
    }

    public static BitmapFont loadFont(String name, float size) {
        int fontSize = pickFontSize(size);
        // Name "main" with size 40 skips 16 and 32, picks 48, and loads "fonts/main_48.fnt"; any
        // size above 64 uses 64.
        name = "fonts/" + name + "_" + fontSize + ".fnt";
        return Assets.getInstance().getFont(name);
    }
}
