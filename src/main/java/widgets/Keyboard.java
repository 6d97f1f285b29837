package widgets;

import com.badlogic.gdx.Gdx;

/**
 * The on-screen keyboard: shown while a text field has the focus. It remembers whether it was
 * asked to show, since the desktop has no on-screen keyboard and types on its own.
 */
public class Keyboard {
    private static boolean shown;

    public static void show() {
        shown = true;
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    public static void hide() {
        shown = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public static boolean isShown() {
        return shown;
    }
}
