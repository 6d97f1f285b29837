/*
 * Forwards each level to libgdx's application logger; warn has no level of its own, so it logs at
 * info with a WARN prefix.
 */
package util;

import com.badlogic.gdx.Gdx;

/**
 * Static logger over the application's log.
 */
public class Log2 {
    public static void info(String tag, String message) {
        Gdx.app.log(tag, message);
    }

    public static void warn(String tag, String message) {
        Gdx.app.log(tag, "WARN: " + message);
    }

    public static void error(String tag, String message) {
        Gdx.app.error(tag, message);
    }

    public static void debug(String tag, String message) {
        Gdx.app.debug(tag, message);
    }
}
