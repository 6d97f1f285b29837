package font;

/**
 * Stand-in for AndroidX core's CallbackWithHandler (not served here): what FontLoader reports a
 * font result to.
 */
interface ResultCallback {
    void onResult(FontLoader.FontResult result);
}
