package game.ui.cooldown;

/**
 * Result of {@link Game#requestFacebookLogin(FacebookCallback)}. fbData is the profile as JSON
 * (id, name, email, birthday) when success is true.
 */
public interface FacebookCallback {
    void onResult(boolean success, String message, String fbData);
}
