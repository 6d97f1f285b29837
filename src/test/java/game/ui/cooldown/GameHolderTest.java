/*
 * Renders one frame and reads a pixel at the toast's height and one at the message's height. It
 * then shows a toast and a message through GameHolder, renders again and reads the same pixels.
 * Each pixel must fall below half its earlier brightness, which shows an overlay was drawn there.
 */
package game.ui.cooldown;

import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.pixelNow;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mainmenu.GameRunner;

public class GameHolderTest {
    private static final int X = 160;

    /**
     * Brightness is the largest of the red, green and blue bytes of an RGBA int; the low alpha
     * byte is ignored.
     */
    private static int brightness(int rgba) {
        return Math.max((rgba >>> 24) & 0xff, Math.max((rgba >>> 16) & 0xff, (rgba >>> 8) & 0xff));
    }

    @Test
    public void messagesAndToastsDrawOverTheScreen() throws Exception {
        Game game = GameRunner.start();
        int toastY = GameRunner.HEIGHT * 15 / 100;
        int messageY = GameRunner.HEIGHT / 2;
        int[] before = onRender(() -> {
            game.render();
            return new int[] {pixelNow(X, toastY), pixelNow(X, messageY)};
        });
        int[] after = onRender(() -> {
            GameHolder.getInstance().showToast("toast");
            GameHolder.getInstance().showMessage("message");
            game.render();
            return new int[] {pixelNow(X, toastY), pixelNow(X, messageY)};
        });
        assertTrue(brightness(after[0]) < brightness(before[0]) / 2);
        assertTrue(brightness(after[1]) < brightness(before[1]) / 2);
    }
}
