/*
 * Keeps settings and the logged-in user's identity in the libGDX preferences store named
 * "gameconfig", behind a lazily created singleton. Each accessor fetches that Preferences object
 * anew from Gdx.app, and every setter flushes at once, so a written value is persisted before the
 * method returns. Login state is written by saveLogin and erased by clearUser, which handle the
 * same four keys; nick, avatar and sex sit in separate keys that clearUser leaves in place.
 */
package app.game;

import auth.LoginType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Locale;

public class GameConfig {
    private static GameConfig instance;

    private GameConfig() {}

    /**
     * Only drops the reference so the next getInstance builds a new object; the object holds no
     * fields, so nothing stored is lost.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * Removes exactly the four keys saveLogin writes, so isLogged then returns false and getUserId
     * returns -1, while nick and avatar stay stored.
     */
    public void clearUser() {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.remove("userid");
        prefs.remove("usercode");
        prefs.remove("userlogintype");
        prefs.remove("userlogged");
        prefs.flush();
    }

    public boolean getBoolean(String key, boolean def) {
        return Gdx.app.getPreferences("gameconfig").getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return Gdx.app.getPreferences("gameconfig").getInteger(key, def);
    }

    public String getLanguage() {
        // The language comes from the JVM default locale, not from the preferences, and is never
        // stored.
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        return lang;
    }

    public String getString(String key, String def) {
        return Gdx.app.getPreferences("gameconfig").getString(key, def);
    }

    public String getAvatar() {
        // Returns null until setAvatar has stored a value; NetManager puts this value into its
        // login request as it is.
        return Gdx.app.getPreferences("gameconfig").getString("useravatar", null);
    }

    public String getUserCode() {
        return Gdx.app.getPreferences("gameconfig").getString("usercode", null);
    }

    public int getUserId() {
        Preferences pref = Gdx.app.getPreferences("gameconfig");
        // -1 marks that no user is saved; clearUser brings the result back to this value.
        return pref.getInteger("userid", -1);
    }

    public LoginType getLoginType() {
        Preferences pref = Gdx.app.getPreferences("gameconfig");
        // getInteger without a default yields 0 in libGDX when no login was saved, so fromCode is
        // then called with 0.
        return LoginType.fromCode(pref.getInteger("userlogintype"));
    }

    public String getNick() {
        Preferences pref = Gdx.app.getPreferences("gameconfig");
        // With no stored nick the localized default name is returned, but it is not written back.
        return pref.getString("usernick", Localization.get("profile_textfield_name_default"));
    }

    public boolean isLogged() {
        return Gdx.app.getPreferences("gameconfig").getBoolean("userlogged", false);
    }

    /**
     * Id, code, login type code and userlogged=true are stored together in one flush; loginType
     * must be non-null because its code field is read.
     */
    public void saveLogin(int userId, String userCode, LoginType loginType) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putInteger("userid", userId);
        prefs.putString("usercode", userCode);
        prefs.putInteger("userlogintype", loginType.code);
        prefs.putBoolean("userlogged", true);
        prefs.flush();
    }

    public void setAvatar(String avatar) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putString("useravatar", avatar);
        prefs.flush();
    }

    public void setBoolean(String key, boolean set) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putBoolean(key, set);
        prefs.flush();
    }

    public void setInt(String key, int set) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putInteger(key, set);
        prefs.flush();
    }

    /**
     * Stored under "usersex"; no getter for it appears in this class.
     */
    public void setSex(int sex) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putInteger("usersex", sex);
        prefs.flush();
    }

    public void setString(String key, String set) {
        Preferences prefs = Gdx.app.getPreferences("gameconfig");
        prefs.putString(key, set);
        prefs.flush();
    }

    public void setNick(String nick) {
        Preferences pref = Gdx.app.getPreferences("gameconfig");
        pref.putString("usernick", nick);
        pref.flush();
    }
}
