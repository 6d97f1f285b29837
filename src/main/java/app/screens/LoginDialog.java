/*
 * Login choice dialog: a resized panel with a title, a wrapped explanation label and two buttons,
 * one for an anonymous login and one for a Facebook login. Each button closes this dialog, shows
 * the loading dialog and sends a LOGIN request through RequestClient; the Facebook path first gets
 * profile data from facebookClient. Responses are moved onto the render thread with postRunnable.
 * There they close the loading dialog and go through handleLoginResponse, which stores the login
 * in GameConfig or shows the error dialog, then notifies the listener. setDialogs must be called
 * before any button is clicked.
 */
package app.screens;

import auth.LoginType;
import game.ui.cooldown.FacebookCallback;
import game.ui.cooldown.Game;
import app.game.FontUtil;
import app.game.GameConfig;
import app.game.Localization;
import app.game.NetManager;
import app.game.RequestClient;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.TextButton;
import util.Log2;
import json.JsonObject;

public class LoginDialog extends MessageDialog {

    /**
     * Tells the caller how a login attempt ended. When a listener is set, each path through the
     * login code calls exactly one of the two methods.
     */
    public interface LoginListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * The loading dialog: its returnToPrevious runs when a login starts and its onClose when the
     * outcome is handled.
     */
    private LoadingDialog parentDialog;
    /**
     * Shows the generic error title and message when the server answers with anything but OK, or
     * when the Facebook data cannot be turned into a request.
     */
    private MessageDialog resultDialog;
    private LoginListener listener;
    private Game facebookClient;

    public LoginDialog(Game facebook, Stage stage, DialogScreen.Skin skin) {
        super(stage, skin);
        facebookClient = facebook;

        //Fondo
        float bodyH = getHeight() * 0.6f;
        // The height is 60% of the screen and the width keeps the frame region's aspect ratio. For
        // a screen 1000 high and a 400x300 region, bodyH is 600 and bodyW 800, centred on both
        // axes.
        float bodyW = skin.frameRegion.getRegionWidth() * (bodyH / skin.frameRegion.getRegionHeight());
        float bodyX = (getWidth() - bodyW) / 2f;
        float bodyY = (getHeight() - bodyH) / 2f;

        frame.setBounds(0f, 0f, bodyW, bodyH);
        panel.setBounds(bodyX, bodyY, bodyW, bodyH);

        // Runs after the frame and panel take their new bounds, and before the title is placed
        // against the new frame height.
        layoutContent();

        //Titulo
        float titleFont = bodyH * 0.07f;
        titleLabel.setFontScale(titleFont);
        // Puts the title's top edge at 94% of the frame height.
        float titleY = 0f + (frame.getHeight() * 0.94f) - titleLabel.getHeight();
        titleLabel.setBounds(0f, titleY, 0f, 0f);
        titleLabel.setWidth(frame.getWidth());
        // The body text is the separate label built below, so the inherited message is emptied and
        // the inherited OK button is hidden.
        setMessage("");

        //Mensaje
        getOkButton().setVisible(false);

        //Boton anonimo
        float buttonH = getHeight() * 0.125f;
        float buttonW = skin.buttonRegion.getRegionWidth() * (buttonH / skin.buttonRegion.getRegionHeight());
        float buttonX = (panel.getWidth() - buttonW) / 2f;
        float buttonY = (panel.getHeight() * 0.36f);

        BitmapFont buttonFont = FontUtil.loadFont("Special", buttonH);
        TextureRegion btnRegion = skin.buttonRegion;
        TextureRegion btnPressedRegion = skin.buttonPressedRegion;
        TextButton anonButton = new TextButton(btnRegion, btnPressedRegion, buttonFont, Localization.get("dialog_login_type_anonymous"), new Rectangle(buttonX, buttonY, buttonW, buttonH));
        anonButton.setLabelColor(Color.WHITE);
        panel.addActor(anonButton);

        //Boton Facebook
        buttonX = (panel.getWidth() - buttonW) / 2f;
        // The Facebook button sits directly under the anonymous one and shares its x, size and
        // font.
        buttonY = (panel.getHeight() * 0.36f) - buttonH;

        btnRegion = skin.buttonRegion;
        btnPressedRegion = skin.buttonPressedRegion;
        TextButton fbButton = new TextButton(btnRegion, btnPressedRegion, buttonFont, Localization.get("dialog_login_type_facebook"), new Rectangle(buttonX, buttonY, buttonW, buttonH));
        fbButton.setColor(Color.BLUE);
        fbButton.setLabelColor(Color.WHITE);
        panel.addActor(fbButton);

        //Texto
        buttonX = 0f + frame.getWidth() * 0.1f;
        buttonY = 0f + frame.getHeight() * 0.62f;
        buttonH = frame.getHeight() * 0.049f;
        buttonFont = FontUtil.loadFont("Oswald", buttonH);
        TextLabel mensaje = new TextLabel(buttonFont);
        mensaje.setAlignment(Align.center);
        // The label is 82% of the frame width and starts at 10% of it, so it wraps the localized
        // text into a roughly centred block at 62% of the frame height.
        mensaje.setWidth(frame.getWidth() * 0.82f);
        mensaje.setPosition(buttonX, buttonY);
        mensaje.setFontScale(buttonH);
        mensaje.setWrap(true);
        mensaje.setText(Localization.get("dialog_login_text"));
        panel.addActor(mensaje);

        //Listeners
        anonButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onAnonymousLogin();
            }
        });

        fbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFacebookLogin();
            }
        });
    }

    /**
     * Closes this dialog and shows the loading dialog, then sends a bare LOGIN action. The reply
     * is handled inside postRunnable so that UI work happens on the render thread.
     */
    private void onAnonymousLogin() {
        onClose();
        parentDialog.returnToPrevious();

        JsonObject json = new JsonObject();
        json.put("action", "LOGIN");

        app.game.RequestClient request = new app.game.RequestClient();
        request.send(json, new app.game.RequestClient.Callback() {

            @Override
            public void onResponse(JsonObject json) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log2.info("REQUEST", json == null ? "NULL" : json.toString());

                        parentDialog.onClose();
                        handleLoginResponse(json, LoginType.ANONYMOUS);
                    }
                });
            }
        });
    }

    private void onFacebookLogin() {
        onClose();
        parentDialog.returnToPrevious();

        // The Facebook callback may arrive on another thread, so each of its three outcomes posts
        // its UI work to the render thread.
        facebookClient.requestFacebookLogin(new FacebookCallback() {

            @Override
            public void onResult(boolean success, String message, String fbData) {
                // A refused Facebook login only closes the loading dialog and reports failure; no
                // error dialog is shown.
                if(!success) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            parentDialog.onClose();

                            if(listener != null)
                                listener.onFailure();
                        }
                    });
                    return;
                }

                try {
                    JsonObject resp = new JsonObject(fbData);

                    String id = resp.getString("id");
                    // Email and name fall back to "?" and birthday to "" when the profile lacks
                    // them.
                    String email = resp.getStringOrDefault("email", "?");
                    String birthday = resp.getStringOrDefault("birthday", "");
                    String name = resp.getStringOrDefault("name", "?");

                    JsonObject json = new JsonObject();
                    json.put("action", "LOGIN");

                    // The stored id and code are sent only when a login already exists (id >= 0,
                    // code non-null), alongside the Facebook fields.
                    if(GameConfig.getInstance().getUserId() >= 0)
                        json.put("id", GameConfig.getInstance().getUserId());

                    if(GameConfig.getInstance().getUserCode() != null)
                        json.put("code", GameConfig.getInstance().getUserCode());

                    json.put("f_id", id);
                    json.put("f_email", email);
                    json.put("f_name", name);
                    json.put("f_birthday", birthday);

                    app.game.RequestClient request = new app.game.RequestClient();
                    request.send(json, new app.game.RequestClient.Callback() {
                        @Override
                        public void onResponse(JsonObject json) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    Log2.info("REQUEST", json == null ? "NULL" : json.toString());

                                    parentDialog.onClose();
                                    handleLoginResponse(json, LoginType.FACEBOOK);
                                }
                            });
                        }
                    });
                }
                catch (Exception e) {
                    // Any exception while parsing fbData or sending the request ends here: the
                    // loading dialog closes, the generic error is shown and failure is reported.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            parentDialog.onClose();

                            resultDialog.setTitle(Localization.get("general_error"));
                            resultDialog.setMessage(Localization.get("general_error_unknown"));
                            resultDialog.returnToPrevious();

                            if(listener != null)
                                listener.onFailure();
                        }
                    });
                }
            }
        });
    }

    //------------------------------------------------------------------------------

    private void handleLoginResponse(JsonObject json, LoginType loginType) {
        // A null response only reports failure, with no error dialog. A missing result counts as
        // "ERROR", so only an explicit "OK" saves the id, code and login type, and then the
        // optional avatar and nick, before onSuccess. Any other result shows the generic error.
        if(json != null) {
            String result = json.getStringOrDefault("result", "ERROR");

            if(result.equals("OK")) {
                int id = json.getInt("id");
                String code = json.getString("code");
                GameConfig.getInstance().saveLogin(id, code, loginType);

                if(json.has("avatar"))
                    GameConfig.getInstance().setAvatar(json.getString("avatar"));

                if(json.has("nick"))
                    GameConfig.getInstance().setNick(json.getString("nick"));

                if(listener != null)
                    listener.onSuccess();
            }
            else {
                resultDialog.setTitle(Localization.get("general_error"));
                resultDialog.setMessage(Localization.get("general_error_unknown"));
                resultDialog.returnToPrevious();

                if(listener != null)
                    listener.onFailure();
            }
        }
        else {
            if(listener != null)
                listener.onFailure();
        }
    }

    @Override
    public void returnToPrevious() {
        super.returnToPrevious();

        // Closing this dialog always disconnects NetManager.
        NetManager.getInstance().disconnect();

        // A session logged in anonymously then goes straight into the Facebook flow, which closes
        // this dialog again and shows the loading dialog.
        if(GameConfig.getInstance().isLogged() && GameConfig.getInstance().getLoginType() == LoginType.ANONYMOUS)
            onFacebookLogin();
    }

    /**
     * The listener may stay null; every call site checks for it.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the first button click, because both login paths use parentDialog
     * immediately.
     */
    public void setDialogs(LoadingDialog parent, MessageDialog result) {
        parentDialog = parent;
        resultDialog = result;
    }

}
