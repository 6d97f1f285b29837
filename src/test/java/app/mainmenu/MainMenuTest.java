/*
 * Checks the main menu of the running Game through GameRunner. Before each test, the preferences
 * are rewritten and the menu is rebuilt on sub-screen 1. Tests then tap buttons or send BACK, and
 * read which sub-screen rests at x 0, which ConfirmDialog is showing, the "gameconfig"
 * preferences, the sound cache and the runner's log. The sub-screen ids used are 1 for the first
 * page, 2 for play, 3 for single player, 4 for multiplayer and 5 for local multiplayer.
 */
package app.mainmenu;

import static app.mainmenu.GameRunner.find;
import static app.mainmenu.GameRunner.onRender;
import static app.mainmenu.GameRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.assets.Assets;
import app.game.AvatarManager;
import app.game.Localization;
import app.game.SoundManager;
import app.screens.ConfirmDialog;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import ui.Button;
import ui.TextButton;
import widgets.TextLabel;

public class MainMenuTest {
    private Game game;

    @Before
    public void openMenu() throws Exception {
        game = GameRunner.start();
        openMenu(true, 1);
    }

    /**
     * Stores counter minus one, which the rate test relies on so that openMenu(true, 12) makes the
     * opening build the twelfth. Unlike GameBoardTest, there is no wait after setScreen.
     */
    private void openMenu(boolean tutorialPlayed, int counter) throws Exception {
        onRender(() -> {
            Preferences prefs = Gdx.app.getPreferences("gameconfig");
            prefs.clear();
            prefs.putBoolean("tutorial_played", tutorialPlayed);
            prefs.putInteger("counter", counter - 1);
            prefs.putBoolean("userlogged", true);
            prefs.flush();
            SoundManager.resetInstance();
            MainMenu.sCurrentScreen = 1;
            game.setScreen(ScreenId.MAIN_MENU);
            return null;
        });
    }

    private MainMenu menu() {
        return (MainMenu) game.getScreen();
    }

    private TextButton button(String key) throws Exception {
        return onRender(() -> {
            for (TextButton button : find(menu().stage.getRoot(), TextButton.class)) {
                if (find(button, TextLabel.class).get(0).getText().equals(Localization.get(key))) {
                    return button;
                }
            }
            throw new AssertionError("No button " + key);
        });
    }

    /**
     * Exactly one visible sub-screen must rest at x 0 within 0.01, so a slide still in motion
     * fails the check; tapAndSettle waits for that reason.
     */
    private int shownSubScreen() throws Exception {
        return onRender(() -> {
            List<MainMenu.SubScreen> shown = find(menu().stage.getRoot(), MainMenu.SubScreen.class);
            assertEquals(1, shown.size());
            assertEquals(0f, shown.get(0).getX(), 0.01f);
            return shown.get(0).screenId;
        });
    }

    private ConfirmDialog shownDialog() throws Exception {
        return onRender(() -> {
            List<ConfirmDialog> shown = find(menu().stage.getRoot(), ConfirmDialog.class);
            return shown.isEmpty() ? null : shown.get(0);
        });
    }

    private String title(ConfirmDialog dialog) {
        return find(dialog, TextLabel.class).get(0).getText();
    }

    /** The sub-screens' buttons that are images (sound and star on the first). */
    private List<Button> iconButtons() throws Exception {
        return onRender(() -> find(menu().stage.getRoot(), Button.class));
    }

    private void tapAndSettle(Actor actor) throws Exception {
        tap(actor);
        // Half a second gives a sub-screen slide or a dialog time to finish.
        GameRunner.waitFor(0.5f);
    }

    @Test
    public void startLoadsTheAssetsAndTheStoredAvatarThenOpensTheMainMenu() throws Exception {
        // The assets at high quality, including the GUI atlas, the click sound and the font, must
        // already be loaded by the time the first menu opens.
        assertTrue(onRender(() -> Assets.getInstance().getQuality() == Assets.TextureQuality.HIGH
                && Assets.getInstance().getManager().isLoaded("images/high/gui.atlas")
                && Assets.getInstance().getManager().isLoaded("sounds/click.ogg")
                && Assets.getInstance().getManager().isLoaded("fonts/Special_64.fnt")));
        // Captured so the test can see the loading screen put a new avatar manager in place.
        AvatarManager before = AvatarManager.getInstance();

        // The loading screen draws its progress bar, full now, and opens the menu.
        int bar = onRender(() -> {
            GameRunner.log.clear();
            LoadingScreen loading = new LoadingScreen(game);
            game.setScreen(loading);
            // A single render draws the full progress bar and switches to the menu. The pixel at
            // the middle of the screen, 30 from the bottom, must be opaque white, 0xffffffff, in
            // that same frame.
            loading.render(0.016f);
            return GameRunner.pixelNow(GameRunner.WIDTH / 2, 30);
        });
        assertEquals(0xffffffff, bar);
        assertTrue(game.getScreen() instanceof MainMenu);
        assertNotSame(before, AvatarManager.getInstance());
        assertTrue(GameRunner.logged("Carga de recursos terminada"));
    }

    @Test
    public void subScreensSlideAndBackReturnsToTheParent() throws Exception {
        // The path goes 1 → 2 → 4 → 5. The back actor fetched on sub-screen 5 then steps back 5 →
        // 4 → 2, BACK leaves 3 for 2, and the back actor finally reaches 1.
        assertEquals(1, shownSubScreen());
        tapAndSettle(button("mainmenu_play"));
        assertEquals(2, shownSubScreen());
        tapAndSettle(button("mainmenu_multiplayer"));
        assertEquals(4, shownSubScreen());
        tapAndSettle(button("mainmenu_multiplayer_local"));
        assertEquals(5, shownSubScreen());
        assertEquals(5, MainMenu.sCurrentScreen);

        Button back = iconButtons().get(0);
        tapAndSettle(back);
        assertEquals(4, shownSubScreen());
        tapAndSettle(back);
        assertEquals(2, shownSubScreen());
        tapAndSettle(button("mainmenu_singleplayer"));
        assertEquals(3, shownSubScreen());
        GameRunner.keyDown(Input.Keys.BACK);
        GameRunner.waitFor(0.5f);
        assertEquals(2, shownSubScreen());
        tapAndSettle(back);
        assertEquals(1, shownSubScreen());
    }

    @Test
    public void backKeyOnTheFirstSubScreenAsksAndYesEndsTheProgram() throws Exception {
        // Yes ends the program, so the loop gives the render thread up to ten seconds to stop; the
        // next test's start then launches the game again.
        GameRunner.keyDown(Input.Keys.BACK);
        ConfirmDialog dialog = shownDialog();
        assertEquals(Localization.get("mainmenu_dialog_exit_title"), title(dialog));
        tap(dialog.getYesButton());
        long end = System.currentTimeMillis() + 10000;
        while (GameRunner.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(GameRunner.isRunning());
    }

    @Test
    public void soundToggleSwapsTheIconKeepsThePreferenceAndSilencesClicks() throws Exception {
        List<Button> icons = iconButtons();
        // Of the two image buttons on the first page, sound is the left one and the star is the
        // right one.
        Button sound = icons.get(0).getX() < icons.get(1).getX() ? icons.get(0) : icons.get(1);
        Object onIcon = onRender(() -> ((TextureRegionDrawable) sound.getDrawable()).getRegion());

        tapAndSettle(sound);
        // Empties the sound cache after muting, so any sound loaded later would show up in it.
        onRender(() -> {
            SoundManager.getInstance().sounds.clear();
            return null;
        });
        assertFalse(onRender(() -> Gdx.app.getPreferences("gameconfig").getBoolean("sound", true)));
        assertFalse(SoundManager.getInstance().isEnabled());
        assertTrue(onRender(() -> ((TextureRegionDrawable) sound.getDrawable()).getRegion() != onIcon));
        // With sound off, opening the rules page loads no sound.
        tapAndSettle(button("mainmenu_rules"));
        assertTrue(SoundManager.getInstance().sounds.isEmpty());
        GameRunner.keyDown(Input.Keys.BACK);
        GameRunner.waitFor(0.5f);

        icons = iconButtons();
        tapAndSettle(icons.get(0).getX() < icons.get(1).getX() ? icons.get(0) : icons.get(1));
        // The default here is false, so true proves the preference was written back.
        assertTrue(onRender(() -> Gdx.app.getPreferences("gameconfig").getBoolean("sound", false)));
        tapAndSettle(button("mainmenu_rules"));
        // With sound on again, the tap that opens the rules page loads the click sound into the
        // cache.
        assertTrue(SoundManager.getInstance().sounds.containsKey(SoundManager.SoundEffect.CLICK.path));
    }

    @Test
    public void starAndTheRateDialogOpenTheStore() throws Exception {
        List<Button> icons = iconButtons();
        Button star = icons.get(0).getX() > icons.get(1).getX() ? icons.get(0) : icons.get(1);
        GameRunner.log.clear();
        tapAndSettle(star);
        assertTrue(GameRunner.logged("openStore"));

        // The twelfth build of the menu asks to rate the game.
        openMenu(true, 12);
        ConfirmDialog rate = shownDialog();
        assertEquals(Localization.get("mainmenu_dialog_rate_title"), title(rate));
        GameRunner.log.clear();
        tapAndSettle(rate.getYesButton());
        assertTrue(GameRunner.logged("openStore"));
        // Saying yes to the rate dialog stores rated and closes the dialog.
        assertTrue(onRender(() -> Gdx.app.getPreferences("gameconfig").getBoolean("rated", false)));
        assertEquals(null, shownDialog());
    }

    @Test
    public void firstPlayOffersTheTutorialOnce() throws Exception {
        // With the tutorial unplayed, the first tap on play offers it and stores tutorial_ask. No
        // closes the offer and stays on the play page.
        openMenu(false, 1);
        tapAndSettle(button("mainmenu_play"));
        ConfirmDialog offer = shownDialog();
        assertEquals(Localization.get("mainmenu_dialog_tutorial_title"), title(offer));
        assertTrue(onRender(() -> Gdx.app.getPreferences("gameconfig").getBoolean("tutorial_ask", false)));
        tapAndSettle(offer.getNoButton());
        assertEquals(null, shownDialog());
        assertEquals(2, shownSubScreen());
    }
}
