/*
 * Starts the game in a 1280x720 window titled Generala, using an input that remaps one key code
 * before the game receives it.
 */
package desktop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import game.ui.cooldown.Game;

/**
 * Runs the game in a desktop window. The desktop has no BACK key: its Escape key is delivered as
 * BACK.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Generala");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new Game(), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                // Overriding createInput in an anonymous subclass gives the window this input
                // instead of the default one.
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public int getGdxKeyCode(int lwjglKeyCode) {
                        int key = super.getGdxKeyCode(lwjglKeyCode);
                        // Every other key passes through unchanged, so ESCAPE itself is never
                        // reported to the game.
                        return key == Input.Keys.ESCAPE ? Input.Keys.BACK : key;
                    }
                };
            }
        };
    }
}
