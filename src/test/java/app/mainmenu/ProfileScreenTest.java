/*
 * Drives the profile screen inside the running game. Each test writes chosen values into the
 * "gameconfig" preferences, shows the main menu, taps its profile button, and then checks what the
 * screen shows and what it writes back. Every lookup of actors runs inside onRender, while taps,
 * typing and key presses go through GameRunner between calls. The tests cover the avatar and
 * gender pickers, the nick field, the statistics table, the login button and the ways back. After
 * each test the static online flag is set back to true, because one test turns it off.
 */
package app.mainmenu;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import actors.SlidingImage;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.SoundManager;
import app.screens.LoginDialog;
import app.screens.MessageDialog;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import services.PlatformServices;
import ui.Button;
import ui.TextButton;
import ui.flip.PageFlipper;
import ui.flip.SlidingPageFlipper;
import ui.text.EditField;
import widgets.TextLabel;

public class ProfileScreenTest {
    /**
     * Set anew before each test from the game that GameRunner starts.
     */
    private Game game;

    @Before
    public void startGame() throws Exception {
        game = GameRunner.start();
    }

    @After
    public void backOnline() {
        // PlatformServices.online is static, so the offline state set in the login test would
        // otherwise carry into every later test.
        PlatformServices.online = true;
    }

    /** Stores the preferences, opens the main menu and taps its PROFILE button. */
    private ProfileScreen openProfile(Consumer<Preferences> setup) throws Exception {
        MainMenu menu = onRender(() -> {
            // Leaves an open profile first, since leaving it stores its nick.
            game.setScreen(ScreenId.MAIN_MENU);
            // Clearing drops values left by earlier tests, so each screen starts from
            // tutorial_played plus whatever setup adds.
            Preferences prefs = Gdx.app.getPreferences("gameconfig");
            prefs.clear();
            prefs.putBoolean("tutorial_played", true);
            setup.accept(prefs);
            // Flushed before the menu is shown again, so the rebuilt screens read these values.
            prefs.flush();
            // A fresh SoundManager lets the avatar test see only sounds loaded after the profile
            // opens.
            SoundManager.resetInstance();
            MainMenu.sCurrentScreen = 1;
            // This second setScreen builds the menu again after the preferences are stored; the
            // first one only left any open profile.
            game.setScreen(ScreenId.MAIN_MENU);
            return (MainMenu) game.getScreen();
        });
        // The key is a Localization key; button matches it against each TextButton's label text.
        tap(button(menu, "mainmenu_profile"));
        return onRender(() -> (ProfileScreen) game.getScreen());
    }

    /**
     * Returns the first TextButton whose first TextLabel reads the localized text, or null when
     * none does; the login test uses that null to show the button is gone.
     */
    private static TextButton button(BaseScreen screen, String key) throws Exception {
        return onRender(() -> {
            for (TextButton button : find(screen.stage.getRoot(), TextButton.class)) {
                if (find(button, TextLabel.class).get(0).getText().equals(Localization.get(key))) {
                    return button;
                }
            }
            return null;
        });
    }

    /**
     * Asserts that exactly one actor of the type exists, so a second picker or field on the screen
     * fails the test instead of being silently skipped.
     */
    private static <T extends Actor> T only(BaseScreen screen, Class<T> type) throws Exception {
        return onRender(() -> {
            List<T> found = find(screen.stage.getRoot(), type);
            assertEquals(1, found.size());
            return found.get(0);
        });
    }

    /**
     * Gives null, not an empty string, for a key that was never stored.
     */
    private static String pref(String key) throws Exception {
        return onRender(() -> Gdx.app.getPreferences("gameconfig").getString(key, null));
    }

    /**
     * Reads the region drawn by the flipper's first Image; callers compare it with assertSame, so
     * it must be the very region loaded from the atlas.
     */
    private static TextureRegion shownAvatar(PageFlipper flipper) throws Exception {
        return onRender(() -> ((TextureRegionDrawable) find(flipper, Image.class).get(0).getDrawable()).getRegion());
    }

    private static TextureRegion avatar(String name, int index) throws Exception {
        // findRegion(name, index) looks up the atlas region with that name and index, for example
        // avatar_man with index 4.
        return onRender(() -> ImageLoader.loadImage("avatar.atlas").findRegion(name, index));
    }

    private static void type(String text) throws Exception {
        // Each character is sent in its own onRender call to whatever input processor currently
        // has input, and a '\b' character is passed on as typed.
        for (char c : text.toCharArray()) {
            onRender(() -> Gdx.input.getInputProcessor().keyTyped(c));
        }
    }

    private static List<String> texts(BaseScreen screen) throws Exception {
        return onRender(() -> {
            List<String> texts = new ArrayList<>();
            for (TextLabel label : find(screen.stage.getRoot(), TextLabel.class)) {
                texts.add(label.getText());
            }
            return texts;
        });
    }

    /** The text of the label on the caption's row, right of it. */
    private static String valueBeside(BaseScreen screen, String key) throws Exception {
        // The first loop keeps the last label whose text matches the caption. The second loop
        // keeps, among labels at exactly the caption's y and to its right, the one with the
        // smallest x. For example, with the caption at x 10 and labels at x 200 and x 120 on its
        // row, it returns the one at 120. The y values are compared for exact equality.
        return onRender(() -> {
            List<TextLabel> labels = find(screen.stage.getRoot(), TextLabel.class);
            TextLabel caption = null;
            for (TextLabel label : labels) {
                if (label.getText().equals(Localization.get(key))) {
                    caption = label;
                }
            }
            TextLabel value = null;
            for (TextLabel label : labels) {
                if (label.getY() == caption.getY() && label.getX() > caption.getX()
                        && (value == null || label.getX() < value.getX())) {
                    value = label;
                }
            }
            return value.getText();
        });
    }

    @Test
    public void avatarAndGenderPickersShowAndStoreTheChoiceAtOnce() throws Exception {
        ProfileScreen profile = openProfile(prefs -> prefs.putString("useravatar", "local_m_4"));
        PageFlipper avatars = only(profile, PageFlipper.class);
        SlidingPageFlipper gender = only(profile, SlidingPageFlipper.class);
        SlidingImage slider = only(profile, SlidingImage.class);
        assertSame(avatar("avatar_man", 4), shownAvatar(avatars));
        // Starting x of the gender slider, used to see it move right once the woman is chosen.
        float left = slider.getX();

        // The fourth man wraps round to the first.
        tap(avatars);
        assertEquals("local_m_1", pref("useravatar"));
        assertSame(avatar("avatar_man", 1), shownAvatar(avatars));

        // Switching gender keeps the avatar's index 1, so local_m_1 becomes local_f_1, and usersex
        // becomes 1.
        tap(gender);
        assertEquals("local_f_1", pref("useravatar"));
        assertEquals(1, (int) onRender(() -> Gdx.app.getPreferences("gameconfig").getInteger("usersex", 0)));
        assertSame(avatar("avatar_woman", 1), shownAvatar(avatars));
        // SoundManager was reset when the profile opened, so the switch sound's path in the map
        // shows that this tap loaded it.
        assertTrue(SoundManager.getInstance().sounds.containsKey(SoundManager.SoundEffect.SWITCH.path));
        // Gives the slide 0.2 seconds to move before its x is compared.
        GameRunner.waitFor(0.2f);
        assertTrue(onRender(() -> slider.getX() > left));

        // A stored woman is shown with the gender on the right when the screen opens again.
        profile = openProfile(prefs -> prefs.putString("useravatar", "local_f_3"));
        assertSame(avatar("avatar_woman", 3), shownAvatar(only(profile, PageFlipper.class)));
        assertTrue(only(profile, SlidingImage.class).getX() > left);
    }

    @Test
    public void nickTakesTwelveAllowedCharactersAndIsStoredOnLeavingWhenLongerThanThree() throws Exception {
        ProfileScreen profile = openProfile(prefs -> prefs.putString("usernick", "Ana"));
        EditField field = only(profile, EditField.class);
        assertEquals("Ana", field.getText());

        // Tapping the field gives it focus before any typing.
        tap(field);
        // The mouse moving off the field leaves it focused; only a touch elsewhere drops it.
        GameRunner.hover(only(profile, TextButton.class));
        GameRunner.waitFor(0.1f);
        // Three backspaces clear "Ana". The space, colon, '!' and '_' are dropped, and input stops
        // at twelve characters, so "NovalePepe12" is kept and "3456789" is lost.
        type("\b\b\bNo vale: !Pepe_123456789");
        GameRunner.waitFor(0.1f);
        assertEquals("NovalePepe12", field.getText());
        // The back key leaves the screen, and leaving stores the twelve-character nick.
        GameRunner.keyDown(Input.Keys.BACK);
        assertEquals("NovalePepe12", pref("usernick"));

        // Three characters or fewer keep the stored nick.
        profile = openProfile(prefs -> prefs.putString("usernick", "Ana"));
        field = only(profile, EditField.class);
        GameRunner.hover(field);
        tap(field);
        // Two backspaces leave "A", and "be" gives "Abe". With only three characters the nick is
        // not stored on leaving.
        type("\b\bbe");
        assertEquals("Abe", field.getText());
        GameRunner.keyDown(Input.Keys.BACK);
        assertEquals("Ana", pref("usernick"));
    }

    @Test
    public void storedStatisticsAreShown() throws Exception {
        ProfileScreen profile = openProfile(prefs -> {
            prefs.putInteger("statwin", 3);
            prefs.putInteger("statlose", 4);
            prefs.putInteger("statabandon", 2);
            prefs.putInteger("statstreak", 5);
        });
        assertEquals("3", valueBeside(profile, "profile_text_win"));
        assertEquals("4", valueBeside(profile, "profile_text_lose"));
        assertEquals("2", valueBeside(profile, "profile_text_leave"));
        assertEquals("5", valueBeside(profile, "profile_text_streak"));
        // Wins over all games.
        assertEquals("33.3%", valueBeside(profile, "profile_text_average"));

        // Nothing lost or left: every game won.
        profile = openProfile(prefs -> prefs.putInteger("statwin", 7));
        // 7 wins out of 7 games is shown with one decimal as 100.0%.
        assertEquals("100.0%", valueBeside(profile, "profile_text_average"));
    }

    @Test
    public void loginButtonOpensTheLoginDialogOnlineAndTheNoNetDialogOffline() throws Exception {
        ProfileScreen profile = openProfile(prefs -> { });
        TextButton login = button(profile, "profile_button_login");
        tap(login);
        LoginDialog dialog = only(profile, LoginDialog.class);
        assertTrue(dialog.isShowing());
        onRender(() -> {
            // Closes the login dialog so the next tap reaches the login button again.
            dialog.onClose();
            return null;
        });

        PlatformServices.online = false;
        tap(login);
        MessageDialog noNet = only(profile, MessageDialog.class);
        // Compares the exact class, so a subclass of MessageDialog would not pass.
        assertSame(MessageDialog.class, noNet.getClass());
        // The dialog's first TextLabel is expected to hold the no-network title.
        assertEquals(Localization.get("mainmenu_dialog_nonet_title"), find(noNet, TextLabel.class).get(0).getText());

        // Logged in with Facebook: the button gives way to the "logged" label.
        profile = openProfile(prefs -> {
            prefs.putBoolean("userlogged", true);
            prefs.putInteger("userlogintype", 1);
        });
        // With the user logged in, no TextButton carries the login text, so button returns null.
        assertEquals(null, button(profile, "profile_button_login"));
        assertTrue(texts(profile).contains(Localization.get("profile_logged")));
    }

    @Test
    public void backButtonAndBackKeyReturnToTheMenu() throws Exception {
        ProfileScreen profile = openProfile(prefs -> { });
        // The profile holds exactly one Button, which is taken as the back button.
        tap(only(profile, Button.class));
        assertTrue(game.getScreen() instanceof MainMenu);

        openProfile(prefs -> { });
        // The hardware back key must lead to the same menu as the on-screen button.
        GameRunner.keyDown(Input.Keys.BACK);
        assertTrue(game.getScreen() instanceof MainMenu);
    }
}
