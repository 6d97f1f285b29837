/*
 * Builds the player profile screen. It offers an avatar picker with a gender toggle, a login
 * button, an editable nick field and read-only game statistics from GameConfig. The constructor
 * lays out all form actors inside profilePanel, sized relative to a centred window image, then
 * restores the saved avatar and nick. Picker and toggle clicks persist the avatar at once through
 * saveLocalAvatar, while the nick is written only in dispose. A login dialog's success callback
 * runs refreshLoginState to swap the button for the logged-in label. Off desktop, focusing the
 * name field raises the panel, and update lowers it again once Keyboard reports no keyboard.
 */
package app.mainmenu;

import app.game.AvatarManager;
import app.game.FontUtil;
import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;

import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.LoginDialog;
import app.screens.MessageDialog;

import app.ui.AvatarImage;
import widgets.BackgroundImage;
import widgets.Keyboard;
import widgets.TextLabel;

import auth.LoginType;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;

import ui.Button;
import ui.TextButton;
import ui.flip.PageFlipper;
import ui.flip.SlidingPageFlipper;
import ui.text.NinePatchActor;
import ui.text.EditField;

import util.Log2;

import java.util.Locale;

public class ProfileScreen extends BaseScreen {

    /**
     * Groups every form actor so that one moveTo on it shifts the whole form, while the background
     * and back button stay put on the stage.
     */
    private Group profilePanel;

    /**
     * Its mode is the gender (0 man, 1 woman, as saveLocalAvatar maps it) and its index the
     * 0-based avatar slot within that gender.
     */
    private PageFlipper avatarSelector;
    /**
     * Occupies the same bounds as avatarSelector, and the code below makes exactly one of the two
     * visible, chosen by whether the saved avatar name starts with fb_.
     */
    private AvatarImage fbAvatar;
    /**
     * Index 0 or 1, kept equal to avatarSelector's mode by the toggle's click listener and by the
     * restore step at the end of the constructor.
     */
    private SlidingPageFlipper genderToggle;
    private EditField nameField;
    private TextButton loginButton;
    /**
     * Shown in place of loginButton when the login type is not ANONYMOUS.
     */
    private TextLabel loggedLabel;

    private MessageDialog noNetDialog;
    private LoadingDialog simpleDialog;
    private LoginDialog loginDialog;

    /**
     * True only while the panel has been raised for the keyboard, so update queues the lowering
     * action once instead of on every frame.
     */
    private boolean keyboardShown = false;

    /*-------------------------------------------------------
    | PROFILE SCREEN
    -------------------------------------------------------*/
    public ProfileScreen(Game game) {
        super(game);
        // scaleGUI is reused as the element or font height of each section in turn; y and s are
        // scratch coordinates and sizes.
        float y, s, scaleGUI;

        // Cargar imágenes
        TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
        TextureAtlas avatars = ImageLoader.loadImage("avatar.atlas");
        TextureRegion window_empty = gui.findRegion("window_empty");
        TextureAtlas.AtlasRegion body_black9 = gui.findRegion("body_black9");
        TextureRegion button_normal = gui.findRegion("button_normal");
        TextureAtlas.AtlasRegion button_pressed = gui.findRegion("button_pressed");
        TextureAtlas.AtlasRegion icon_man = gui.findRegion("icon_man");
        TextureAtlas.AtlasRegion icon_woman = gui.findRegion("icon_woman");
        TextureAtlas.AtlasRegion selector9 = gui.findRegion("selector9");
        TextureAtlas.AtlasRegion textfield9 = gui.findRegion("textfield9");
        TextureAtlas.AtlasRegion textfield_indicator = gui.findRegion("textfield_indicator");
        TextureAtlas.AtlasRegion dialog_body = gui.findRegion("dialog_body");
        TextureAtlas.AtlasRegion dialog_body_simple = gui.findRegion("dialog_body_simple");
        TextureRegion icon_back = gui.findRegion("icon_back");
        TextureAtlas.AtlasRegion button_small_normal = gui.findRegion("button_small_normal");
        TextureAtlas.AtlasRegion button_small_pressed = gui.findRegion("button_small_pressed");
        TextureAtlas.AtlasRegion icon_close = gui.findRegion("icon_close");
        // findRegion with an index fetches avatar_man 1 to 4, so slot i holds avatar number i + 1;
        // saveLocalAvatar and the restore step rely on this shift by one.
        TextureRegion avatars_man[] = new TextureRegion[4];
        for (int i = 0; i < avatars_man.length; i++) {
            avatars_man[i] = avatars.findRegion("avatar_man", i + 1);
        }
        TextureRegion avatars_woman[] = new TextureRegion[4];
        for (int i = 0; i < avatars_woman.length; i++) {
            avatars_woman[i] = avatars.findRegion("avatar_woman", i + 1);
        }

        TextureRegion background_green = ImageLoader.loadAnimation("background_green.png");
        TextureRegion background_border = ImageLoader.loadAnimation("background_border.png");

        BackgroundImage background = new BackgroundImage(this, background_green);
        stage.addActor(background);
        Actor backgroundBorder = new Image(background_border);
        backgroundBorder.setBounds(0, 0, getWidth(), getHeight());
        stage.addActor(backgroundBorder);

        // --- Interfaz ---
        profilePanel = new Group();
        // The group fills the screen, so child coordinates stay screen coordinates until the group
        // is moved.
        profilePanel.setBounds(0, 0, getWidth(), getHeight());
        profilePanel.setTransform(false);

        // Ventana principal
        float windowHeight = getHeight() * 0.8f;
        float windowWidth = window_empty.getRegionWidth() * (windowHeight / window_empty.getRegionHeight());
        float windowX = (getWidth() - windowWidth) / 2;
        float windowY = (getHeight() - windowHeight) / 2;
        Actor window = new Image(window_empty);
        window.setBounds(windowX, windowY, windowWidth, windowHeight);
        profilePanel.addActor(window);

        scaleGUI = windowHeight * 0.07f;
        // Places the title so its baseline area ends one font height below 90% of the window
        // height.
        y = window.getY() + window.getHeight() * 0.9f - scaleGUI;
        TextLabel textTitle = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        textTitle.setFontSize(scaleGUI);
        textTitle.setPosition(windowX, y);
        textTitle.setText(Localization.get("profile_title"));
        textTitle.setTextWidth(windowWidth);
        textTitle.setAlignment(Align.center);
        profilePanel.addActor(textTitle);

        // --- Contenido panel izquierdo ---
        // Selector de avatar
        float avatarWidth = window.getHeight() * 0.20f;
        y = window.getY() + window.getHeight() * 0.80f - avatarWidth;
        float x = window.getX() + window.getWidth() * 0.10f;

        avatarSelector = new PageFlipper(avatars_man, avatars_woman, new Rectangle(x, y, avatarWidth, avatarWidth));
        // A click both advances the picker and saves straight away, so there is no separate
        // confirm step.
        avatarSelector.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                avatarSelector.next();
                saveLocalAvatar();
            }
        });
        // Hidden at first; the check on the saved avatar name below decides which avatar actor is
        // shown.
        avatarSelector.setVisible(false);
        profilePanel.addActor(avatarSelector);

        fbAvatar = new AvatarImage(avatars_man[0]);
        fbAvatar.setBounds(x, y, avatarWidth, avatarWidth);
        fbAvatar.setVisible(false);
        profilePanel.addActor(fbAvatar);

        String avatarName = GameConfig.getInstance().getAvatar();
        // A null or any non-fb_ name falls back to the local picker.
        if (avatarName == null || !avatarName.startsWith("fb_")) {
            avatarSelector.setVisible(true);
            fbAvatar.setVisible(false);
        } else {
            avatarSelector.setVisible(false);
            fbAvatar.setAvatar(AvatarManager.getInstance().getAvatar(avatarName));
            fbAvatar.setVisible(true);
        }

        // Selector de femenino / masculino
        y = window.getY() + window.getHeight() * 0.48f;
        float avatarToggleHeight = window.getHeight() * 0.08f;
        float avatarToggleWidth = window.getWidth() * 0.13f;
        float avatarToggleX = window.getX() + window.getWidth() * 0.11f;

        genderToggle = new SlidingPageFlipper(icon_man, icon_woman, selector9, new Rectangle(
                avatarToggleX,
                y,
                avatarToggleWidth,
                avatarToggleHeight));
        genderToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flips 0 to 1 or 1 to 0, then pushes the new index into the picker's mode so the
                // shown avatar set matches before the choice is saved.
                genderToggle.setIndex(genderToggle.getIndex() == 0 ? 1 : 0);
                avatarSelector.setMode(genderToggle.getIndex());
                saveLocalAvatar();
            }
        });
        profilePanel.addActor(genderToggle);

        // Botón de login
        float loginButtonHeight = window.getHeight() * 0.11f;
        // Width keeps the button image aspect ratio at 11% of the window height.
        float loginButtonWidth = button_normal.getRegionWidth() * (loginButtonHeight / button_normal.getRegionHeight());
        float loginButtonX = window.getX() + window.getWidth() * 0.65f;
        float loginButtonY = window.getY() + window.getHeight() * 0.47f;
        loginButton = new TextButton(button_normal, button_pressed, FontUtil.loadFont("Special", loginButtonHeight), Localization.get("profile_button_login"), new Rectangle(loginButtonX, loginButtonY, loginButtonWidth, loginButtonHeight));
        loginButton.setLabelColor(Color.WHITE);
        loginButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Offline, only the no-connection message dialog is shown; online, the login
                // dialog is used in either state.
                if (ProfileScreen.this.game.isOnline()) {
                    if (GameConfig.getInstance().isLogged()) {
                        bringToFront(loginDialog);
                    } else {
                        loginDialog.returnToPrevious();
                    }
                } else {
                    noNetDialog.setTitle(Localization.get("mainmenu_dialog_nonet_title"));
                    noNetDialog.setMessage(Localization.get("mainmenu_dialog_nonet_text"));
                    noNetDialog.returnToPrevious();
                }
            }
        });
        profilePanel.addActor(loginButton);

        // Anchored at the login button's right edge with right alignment, so the label ends where
        // the button ended.
        x = loginButton.getX() + loginButton.getWidth();
        y = loginButton.getY() + loginButton.getHeight() * 0.60f;
        s = loginButton.getHeight() * 0.35f;
        loggedLabel = new TextLabel(FontUtil.loadFont("Oswald", s));
        loggedLabel.setColor(Color.WHITE);
        loggedLabel.setAlignment(Align.right);
        loggedLabel.setFontSize(s);
        loggedLabel.setPosition(x, y);
        loggedLabel.setText(Localization.get("profile_logged"));
        profilePanel.addActor(loggedLabel);

        // Anonymous logins count as not logged in here, so the login button stays visible for
        // them.
        if (GameConfig.getInstance().isLogged() && GameConfig.getInstance().getLoginType() != LoginType.ANONYMOUS) {
            loginButton.setVisible(false);
            loggedLabel.setVisible(true);
        } else {
            loginButton.setVisible(true);
            loggedLabel.setVisible(false);
        }

        // Campo de nick
        float nickHeight = window.getHeight() * 0.3f;
        float nickWidth = window.getWidth() * 0.7f;
        float nickX = window.getX() + (window.getWidth() - nickWidth) / 2;
        float nickY = window.getY() + window.getHeight() * 0.15f;
        NinePatchActor nickPanel = new NinePatchActor(body_black9);
        nickPanel.setBounds(nickX, nickY, nickWidth, nickHeight);
        profilePanel.addActor(nickPanel);

        scaleGUI = window.getHeight() * 0.042f;
        // This x is also reused as the name field's left edge, keeping label and field aligned.
        x = window.getX() + window.getWidth() * 0.32f;
        y = window.getY() + window.getHeight() * 0.72f;
        TextLabel textNick = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        textNick.setFontSize(scaleGUI);
        textNick.setPosition(x, y);
        textNick.setText(Localization.get("profile_text_name"));
        textNick.setAlignment(Align.left);
        profilePanel.addActor(textNick);

        s = window.getWidth() * 0.5f;
        float h = window.getHeight() * 0.085f;
        float yinput = window.getY() + window.getHeight() * 0.6f;
        EditField.Style style = new EditField.Style();
        style.font = FontUtil.loadFont("Oswald", h);
        style.background = textfield9;
        style.cursorRegion = textfield_indicator;
        nameField = new EditField(style, new Rectangle(x, yinput, s, h));
        // At most 12 characters, only letters (Ñ and ñ included) and digits, so spaces and
        // punctuation cannot be typed.
        nameField.setMaxLength(12);
        nameField.setAcceptedChars("QWERTYUIOPASDFGHJKLZÑXCVBNMqwertyuiopasdfghjklñzxcvbnm1234567890");
        nameField.setListener(new EditField.TextFieldListener() {
            @Override
            public void onFocusGained() {
                // On desktop the panel never moves, so keyboardShown stays false there and update
                // never lowers it.
                if (Gdx.app.getType() == ApplicationType.Desktop) {
                    return;
                }
                // Raises the form by 10% of the screen height over 0.15 s.
                profilePanel.addAction(Actions.sequence(Actions.moveTo(0, getHeight() * 0.1f, 0.15f)));
                keyboardShown = true;
            }

            @Override
            public void onFocusLost() {
                if (Gdx.app.getType() == ApplicationType.Desktop) {
                    return;
                }
                profilePanel.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.15f)));
                keyboardShown = false;
            }

            @Override
            public void onEnter() {
            }
        });
        profilePanel.addActor(nameField);

        // --- Campo de stats ---
        // Ganadas / Perdidas / Abandonadas 
        scaleGUI = window.getHeight() * 0.040f;
        y = window.getY() + window.getHeight() * 0.36f;
        float gap = window.getHeight() * 0.034f;
        // Each counter defaults to 0 when it has never been stored.
        int won = GameConfig.getInstance().getInt("statwin", 0);
        int lose = GameConfig.getInstance().getInt("statlose", 0);
        int abandoned = GameConfig.getInstance().getInt("statabandon", 0);
        x = window.getX() + window.getWidth() * 0.21f;
        TextLabel win = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        win.setFontSize(scaleGUI);
        win.setPosition(x, y);
        win.setText(Localization.get("profile_text_win"));
        win.setAlignment(Align.left);
        profilePanel.addActor(win);
        x = window.getX() + window.getWidth() * 0.40f;
        TextLabel stat_won = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        stat_won.setFontSize(scaleGUI);
        stat_won.setPosition(x, y);
        stat_won.setText(String.valueOf(won));
        stat_won.setAlignment(Align.left);
        profilePanel.addActor(stat_won);

        x = window.getX() + window.getWidth() * 0.21f;
        // Each further row sits one font height plus the gap below the previous one.
        y = y - scaleGUI - gap;
        TextLabel lose_ = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        lose_.setFontSize(scaleGUI);
        lose_.setPosition(x, y);
        lose_.setText(Localization.get("profile_text_lose"));
        lose_.setAlignment(Align.left);
        profilePanel.addActor(lose_);
        x = window.getX() + window.getWidth() * 0.40f;
        TextLabel stat_lose = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        stat_lose.setFontSize(scaleGUI);
        stat_lose.setPosition(x, y);
        stat_lose.setText(String.valueOf(lose));
        stat_lose.setAlignment(Align.left);
        profilePanel.addActor(stat_lose);

        x = window.getX() + window.getWidth() * 0.21f;
        y = y - scaleGUI - gap;
        TextLabel leave = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        leave.setFontSize(scaleGUI);
        leave.setPosition(x, y);
        leave.setText(Localization.get("profile_text_leave"));
        leave.setAlignment(Align.left);
        profilePanel.addActor(leave);
        x = window.getX() + window.getWidth() * 0.40f;
        TextLabel stat_leave = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        stat_leave.setFontSize(scaleGUI);
        stat_leave.setPosition(x, y);
        stat_leave.setText(String.valueOf(abandoned));
        stat_leave.setAlignment(Align.left);
        profilePanel.addActor(stat_leave);

        // Displays extra
        y = window.getY() + window.getHeight() * 0.36f;
        x = window.getX() + window.getWidth() * 0.54f;
        TextLabel streak = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        streak.setFontSize(scaleGUI);
        streak.setPosition(x, y);
        streak.setText(Localization.get("profile_text_streak"));
        streak.setAlignment(Align.left);
        profilePanel.addActor(streak);
        x = window.getX() + window.getWidth() * 0.74f;
        TextLabel stat_streak = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        stat_streak.setFontSize(scaleGUI);
        stat_streak.setPosition(x, y);
        stat_streak.setText(String.valueOf(GameConfig.getInstance().getInt("statstreak", 0)));
        stat_streak.setAlignment(Align.left);
        profilePanel.addActor(stat_streak);

        x = window.getX() + window.getWidth() * 0.54f;
        y = y - scaleGUI - gap;
        TextLabel average = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        average.setFontSize(scaleGUI);
        average.setPosition(x, y);
        average.setText(Localization.get("profile_text_average"));
        average.setAlignment(Align.left);
        profilePanel.addActor(average);

        float avg = 0;
        // The ratio divides wins by all games: wins, losses and abandons. For example, 3 wins, 4
        // losses and 2 abandons give 33.3%. With no games it shows 0.0%.
        int total = won + lose + abandoned;
        if (total != 0) {
            avg = ((float) won / total) * 100f;
        }
        x = window.getX() + window.getWidth() * 0.74f;
        TextLabel stat_average = new TextLabel(FontUtil.loadFont("Oswald", scaleGUI));
        stat_average.setFontSize(scaleGUI);
        stat_average.setPosition(x, y);
        // Locale.US forces a decimal point, giving 33.3% rather than 33,3%; %% prints the percent
        // sign.
        stat_average.setText(String.format(Locale.US, "%.1f%%", avg));
        stat_average.setAlignment(Align.left);
        profilePanel.addActor(stat_average);

        // Avatar, género y nick
        try {
            // Local names look like local_f_3: three tokens, token 1 picks the gender and token 2
            // the 1-based number, so local_f_3 selects woman and slot 2. Names that do not split
            // into three parts keep the defaults. A null name or a non-numeric number throws here,
            // and the catch only logs it.
            String[] tokens = avatarName.split("_");
            if (tokens.length == 3) {
                if (tokens[1].equals("f")) {
                    genderToggle.switchTo(1, false);
                    avatarSelector.setMode(1);
                } else {
                    genderToggle.switchTo(0, false);
                    avatarSelector.setMode(0);
                }

                avatarSelector.jumpTo(Integer.parseInt(tokens[2]) - 1);
            }
        } catch (Exception e) {
            Log2.error("Profile", "Error al cargar avatar guardado.");
        }
        // Runs after the field exists, so the saved nick appears as its initial text.
        nameField.setText(GameConfig.getInstance().getNick());

        // Diálogos
        DialogScreen.Skin dialogSkin = new DialogScreen.Skin();
        dialogSkin.frameRegion = dialog_body;
        dialogSkin.buttonRegion = button_normal;
        dialogSkin.buttonPressedRegion = button_pressed;
        dialogSkin.switchOnRegion = button_small_normal;
        dialogSkin.switchOffRegion = button_small_pressed;
        dialogSkin.switchKnobRegion = icon_close;
        dialogSkin.titleColor = Color.WHITE;
        dialogSkin.messageColor = Color.WHITE;
        dialogSkin.accentColor = Color.WHITE;
        // Diálogo simple para "sin conexión a Internet"
        noNetDialog = new MessageDialog(stage, dialogSkin);
        noNetDialog.getOkButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                noNetDialog.onClose();
            }
        });
        // Diálogo de carga
        dialogSkin.frameRegion = dialog_body_simple;
        simpleDialog = new LoadingDialog(stage, dialogSkin);

        // Diálogo de login
        loginDialog = new LoginDialog(game, stage, dialogSkin);
        loginDialog.setTitle(Localization.get("dialog_login_title"));
        // Hands the loading and no-connection dialogs to the login dialog for its own use.
        loginDialog.setDialogs(simpleDialog, noNetDialog);
        loginDialog.setContentVisible(true);
        loginDialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                // Inicio de sesión válido
                refreshLoginState();
            }
        });

        // Añadir contenido al stage
        stage.addActor(profilePanel);

        /*-------------------------------------------------------
        | ELEMENTOS COMUNES (volver)
        -------------------------------------------------------*/
        if (game.hasBackButton()) {
            // Back button height is 13% of the screen, but width is capped at 9% of the screen
            // width and height is then recomputed to keep the aspect. For a 100x100 icon on an
            // 800x720 screen, width 93.6 exceeds 72, so both become 72.
            scaleGUI = getHeight() * 0.13f;
            float buttonWidth = icon_back.getRegionWidth() * (scaleGUI / icon_back.getRegionHeight());
            if (buttonWidth > getWidth() * 0.09f) {
                buttonWidth = getWidth() * 0.09f;
                scaleGUI = icon_back.getRegionHeight() * (buttonWidth / icon_back.getRegionWidth());
            }

            float margin = getHeight() * 0.02f;
            // Bottom-right corner, inset by a margin of 2% of the screen height.
            x = getWidth() - buttonWidth - margin;
            y = margin;
            Button exitButton = new Button(icon_back);
            exitButton.setBounds(x, y, buttonWidth, scaleGUI);
            exitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.addActor(exitButton);
        }

    }

    /**
     * Guarda los datos del avatar local
     */
    private void saveLocalAvatar() {
        // Leaves an fb_ avatar untouched, so picker clicks never overwrite it. Otherwise it stores
        // a local name from mode and 1-based slot, such as mode 1 with index 0 giving local_f_1,
        // and saves the sex next to it.
        String avatarName = GameConfig.getInstance().getAvatar();
        if (avatarName != null && avatarName.startsWith("fb_")) {
            return;
        }
        int selectedIndex = avatarSelector.getIndex();
        int selectedSex = avatarSelector.getMode();

        String tmp = selectedSex == 0 ? "local_m_" : "local_f_";
        avatarName = tmp + (selectedIndex + 1);
        GameConfig.getInstance().setSex(selectedSex);
        GameConfig.getInstance().setAvatar(avatarName);
    }

    /**
     * Actualiza la state del botón y la info del usuario después de un login.
     */
    private void refreshLoginState() {
        // Actualizar state del botón de login
        if (GameConfig.getInstance().getLoginType() != LoginType.ANONYMOUS) {
            // This only hides the login button; unlike the constructor, it never shows it again.
            loginButton.setVisible(false);
            loggedLabel.setVisible(true);
        }
        // Actualizar avatar y nick
        String avatarName = GameConfig.getInstance().getAvatar();
        // Only an fb_ avatar changes what is shown; any other name leaves the picker as it is.
        if (avatarName != null && avatarName.startsWith("fb_")) {
            avatarSelector.setVisible(false);
            fbAvatar.setAvatar(AvatarManager.getInstance().getAvatar(GameConfig.getInstance().getAvatar()));
            fbAvatar.setVisible(true);
        }
        // Reloads the nick, which replaces anything typed into the field.
        nameField.setText(GameConfig.getInstance().getNick());
    }

    /*-----------------------------------------------------------
    | SCREEN METHODS
    -----------------------------------------------------------*/
    @Override
    public void update(float deltaTime) {
        // Polled each frame: if the keyboard is gone while the form is still raised, lower it and
        // clear the flag so the action is queued once.
        if (!Keyboard.isShown() && keyboardShown) {
            profilePanel.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.15f)));
            keyboardShown = false;
        }

        // Focus is dropped on every frame that Keyboard reports no keyboard.
        if (!Keyboard.isShown()) {
            nameField.setFocused(false);
        }
    }

    @Override
    public boolean keyTyped(char character) {
        // Characters the name field consumes skip the base screen's handler.
        if (nameField.keyTyped(character)) {
            return false;
        }
        return super.keyTyped(character);
    }

    @Override
    public void resume() {
        super.resume();
    
        // Coming back to this screen from the background drops the NetManager connection.
        NetManager.getInstance().disconnect();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The nick is stored only when longer than 3 characters, so "abc" is discarded and "abcd"
        // saved.
        String name = nameField.getText();
        if (name.length() > 3) {
            GameConfig.getInstance().setNick(name);
        }
    }

    @Override
    public void onExitRequested() {
        game.setScreen(ScreenId.MAIN_MENU);
    }
    
    @Override
    public boolean keyUp(int keycode) {
        // Key releases go to the name field's keyDown; when it handles them the base handler is
        // skipped.
        if (nameField.keyDown(keycode)) {
            return false;
        }
        return super.keyUp(keycode);
    }
}
