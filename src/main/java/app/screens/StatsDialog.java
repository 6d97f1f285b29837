/*
 * Shows a player's stats in a dialog. loadStats shows a spinner and asks StatsManager for one
 * user's stats. The callback is moved onto the render thread, where it shows either the error
 * label or the stats group filled by showStats. Results for anything but the latest request are
 * dropped through requestId. When the shown player's avatar key marks a Facebook picture, tapping
 * the avatar opens a full-screen overlay with a larger copy. While that overlay is open, onClose
 * hides the overlay instead of closing the dialog.
 */
package app.screens;

import app.game.AvatarManager;
import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.StatsManager;
import images.RemoteImage;
import app.game2.PlayerStats;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import controls.AvatarButton;
import controls.Spinner;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.ToggleSwitch;
import widgets.StatsBody;

import java.util.Locale;

public class StatsDialog extends DialogScreen {

    /**
     * The user id of the stats still awaited, or -1 when none is. It is volatile because loadStats
     * writes it and the StatsManager callback reads it before posting to the render thread.
     */
    private volatile int requestId = -1;
    /**
     * Set by showStats from avatar keys beginning "fb_"; onAvatarClicked uses it to load the
     * larger picture.
     */
    private String facebookId = null;
    private boolean isFacebookLogin = false;

    private Group statsGroup;
    private AvatarButton avatarButton;
    private TextLabel idLabel;
    private TextLabel nameLabel;
    private TextLabel winsLabel;
    private TextLabel losesLabel;
    private TextLabel winRateLabel;
    private Spinner loadingIndicator;
    private TextLabel errorLabel;
    /**
     * A full-screen layer holding the large avatar and a close switch, hidden until the avatar is
     * tapped.
     */
    private Group overlay2;
    private AvatarButton overlayAvatar;

    public StatsDialog(Stage stage, Skin skin) {
        super(stage, skin);
        this.setContentVisible(true);

        TextureAtlas atlas = ImageLoader.loadImage("gui.atlas");
        TextureAtlas.AtlasRegion bodyStats = atlas.findRegion("body_stats9");
        TextureRegion loadArrow = atlas.findRegion("loading_arrow");
        TextureAtlas.AtlasRegion errorRegion = ImageLoader.loadImage("avatar.atlas").findRegion("avatar_error");

        setTitle(Localization.get("dialog_stats_title"));
        setMessage("");

        // Everything shown after a successful load lives in this group, so one visibility flag
        // switches it against the spinner and the error label.
        statsGroup = new Group();
        statsGroup.setBounds(0f, 0f, frame.getWidth(), frame.getHeight());

        //Body
        float bodyX, bodyY, bodyW;
        bodyW = frame.getWidth() * 0.8f;
        bodyX = (frame.getWidth() - bodyW) / 2f;
        bodyY = frame.getHeight() * 0.12f;
        // The stats body spans 80% of the frame width, from 12% to 48% of its height, just under
        // the avatar, which starts at 50%.
        float bodyH = frame.getHeight() * 0.36f;

        StatsBody body = new StatsBody(bodyStats);
        body.setBounds(bodyX, bodyY, bodyW, bodyH);
        statsGroup.addActor(body);

        //Avatar
        float avatarSize = frame.getHeight() * 0.28f;
        float avatarX = frame.getWidth() * 0.12f;
        float avatarY = frame.getHeight() * 0.5f;

        avatarButton = new AvatarButton(errorRegion);
        avatarButton.setBounds(avatarX, avatarY, avatarSize, avatarSize);
        avatarButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onAvatarClicked();
            }
        });
        statsGroup.addActor(avatarButton);

        //Id
        float fontSize = frame.getHeight() * 0.06f;
        // The id and nick labels start at 38% of the frame width, to the right of the avatar,
        // which ends at 40%.
        float labelX = frame.getWidth() * 0.38f;
        float labelY = frame.getHeight() * 0.68f;

        idLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        idLabel.setFontScale(fontSize);
        idLabel.setAlignment(Align.left);
        idLabel.setText("#");
        idLabel.setColor(Color.WHITE);
        idLabel.setPosition(labelX, labelY);
        statsGroup.addActor(idLabel);

        //Nick
        fontSize = frame.getHeight() * 0.08f;
        labelX = frame.getWidth() * 0.38f;
        labelY = frame.getHeight() * 0.56f;

        nameLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        nameLabel.setAlignment(Align.left);
        nameLabel.setFontScale(fontSize);
        nameLabel.setText("");
        nameLabel.setPosition(labelX, labelY);
        nameLabel.setColor(Color.WHITE);
        statsGroup.addActor(nameLabel);

        //Wins
        fontSize = frame.getHeight() * 0.07f;
        labelX = frame.getWidth() * 0.16f + 0f;
        labelY = frame.getHeight() * 0.34f;

        winsLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        winsLabel.setAlignment(Align.left);
        winsLabel.setFontScale(fontSize);
        winsLabel.setText("");
        winsLabel.setPosition(labelX, labelY);
        winsLabel.setColor(Color.valueOf("fffbf1"));
        statsGroup.addActor(winsLabel);

        //Loses
        fontSize = frame.getHeight() * 0.07f;
        labelX = frame.getWidth() * 0.16f + 0f;
        labelY = frame.getHeight() * 0.2f;

        losesLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        losesLabel.setAlignment(Align.left);
        losesLabel.setFontScale(fontSize);
        losesLabel.setText("");
        losesLabel.setPosition(labelX, labelY);
        losesLabel.setColor(Color.valueOf("fffbf1"));
        statsGroup.addActor(losesLabel);

        //Win rate
        fontSize = frame.getHeight() * 0.1f;
        labelX = frame.getWidth() * 0.65f;
        labelY = frame.getHeight() * 0.27f;

        winRateLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        winRateLabel.setAlignment(Align.left);
        winRateLabel.setFontScale(fontSize);
        winRateLabel.setText("0%");
        winRateLabel.setPosition(labelX, labelY);
        winRateLabel.setColor(Color.valueOf("fffbf1"));
        statsGroup.addActor(winRateLabel);

        //Loading
        float spinnerH = frame.getHeight() * 0.30f;
        // The spinner is 30% of the frame height, keeps the arrow region's aspect ratio and is
        // centred in the frame.
        float spinnerW = loadArrow.getRegionWidth() * (spinnerH / loadArrow.getRegionHeight());
        float spinnerX = frame.getX() + (frame.getWidth() - spinnerW) / 2f;
        float spinnerY = frame.getY() + (frame.getHeight() - spinnerH) / 2f;
        loadingIndicator = new Spinner(loadArrow, new Rectangle(spinnerX, spinnerY, spinnerW, spinnerH));

        //Error
        fontSize = frame.getHeight() * 0.055f;
        float errorW = frame.getWidth() * 0.7f;
        float errorX = frame.getX() + (frame.getWidth() - errorW) / 2f;
        float errorY = frame.getY() + frame.getHeight() * 0.50f;

        errorLabel = new TextLabel(FontUtil.loadFont("Oswald", fontSize));
        errorLabel.setFontScale(fontSize);
        errorLabel.setText(Localization.get("dialog_stats_error"));
        errorLabel.setWidth(errorW);
        errorLabel.setWrap(true);
        errorLabel.setAlignment(Align.center);
        errorLabel.setColor(Color.WHITE);
        // Subtracting half the wrapped label's height centres the text vertically on the middle of
        // the frame.
        errorLabel.setPosition(errorX, errorY - errorLabel.getHeight() / 2f);

        //Add actors
        panel.addActor(statsGroup);
        panel.addActor(loadingIndicator);
        panel.addActor(errorLabel);

        // The starting state shows only the spinner, the same as at the start of loadStats.
        statsGroup.setVisible(false);
        errorLabel.setVisible(false);
        loadingIndicator.setVisible(true);

        // Keeps contentBox above the stats group, spinner and error label just added to the panel.
        contentBox.toFront();

        //Overlay2
        overlay2 = new Group();
        overlay2.setBounds(0f, 0f, getWidth(), getHeight());
        overlay2.setVisible(false);
        this.addActor(overlay2);

        // A fully transparent 8x8 texture is stretched over the whole overlay as its backdrop. The
        // pixmap can be disposed once the Texture has taken its data.
        Pixmap mapitaData = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        mapitaData.setColor(Color.CLEAR);
        mapitaData.fill();
        Texture mapita = new Texture(mapitaData);
        mapitaData.dispose();

        Image imageWidget = new Image(mapita);
        imageWidget.setBounds(0f, 0f, overlay2.getWidth(), overlay2.getHeight());
        overlay2.addActor(imageWidget);

        // The overlay avatar is a square as tall as the overlay, centred horizontally. On a
        // 1280x720 overlay it sits at x 280 with size 720.
        float overlaySize = overlay2.getHeight();
        float overlayAvatarX = (overlay2.getWidth() - overlaySize) / 2f;
        float overlayAvatarY = 0f;

        overlayAvatar = new AvatarButton((int)overlayAvatarX, (int)overlayAvatarY, (int)overlaySize);
        overlay2.addActor(overlayAvatar);

        //Close Button
        float closeH = overlay2.getHeight() * 0.22f;
        float closeW = skin.switchOnRegion.getRegionWidth() * (closeH / skin.switchOnRegion.getRegionHeight());
        // The close switch sits at the top-right corner with a margin of a quarter of its own
        // size. For an overlay 800 high, closeH is 176 and closeY = 800 - 176 - 44 = 580.
        float closeX = overlay2.getWidth() - closeW - closeW / 4f;
        float closeY = overlay2.getHeight() - closeH - closeH / 4f;

        ToggleSwitch toggle = new ToggleSwitch(skin.switchOnRegion, skin.switchOffRegion, skin.switchKnobRegion, new Rectangle(closeX, closeY, closeW, closeH));
        toggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                overlay2.setVisible(false);
            }
        });
        overlay2.addActor(toggle);
    }

    private void onAvatarClicked() {

        // Only a Facebook avatar that has finished loading opens the overlay. The new image takes
        // the region already shown by the small button.
        if(!isFacebookLogin || !avatarButton.isLoaded())
            return;

        RemoteImage avatar = AvatarManager.getInstance().loadFacebookPicture(facebookId);
        avatar.setRegion(avatarButton.getAvatarImage().getRegion());
        overlayAvatar.setAvatar(avatar);

        overlay2.setVisible(true);
    }

    @Override
    public void onClose() {
        // Back or close first dismisses the overlay; only a second call closes the dialog.
        if(overlay2.isVisible())
            overlay2.setVisible(false);
        else
            super.onClose();
    }

    public void loadStats(int userId) {
        // Recording the id first lets callbacks from earlier calls be recognised and ignored.
        requestId = userId;

        statsGroup.setVisible(false);
        errorLabel.setVisible(false);
        loadingIndicator.setVisible(true);

        StatsManager.getInstance().fetchStats(userId, new StatsManager.StatsCallback() {
            @Override
            public void onStatsLoaded(final PlayerStats stats) {
                // A stale result is dropped before posting. A null result skips this check, so any
                // null answer shows the error label.
                if(stats != null && stats.userId != requestId)
                    return;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here, as a newer request may have come meanwhile.
                        if(stats != null && stats.userId != requestId)
                            return;
                        loadingIndicator.setVisible(false);

                        if(stats == null) {
                            errorLabel.setVisible(true);
                        }
                        else {
                            statsGroup.setVisible(true);

                            showStats(stats);
                        }
                    }
                });
            }
        });
    }

    public void showStats(PlayerStats stats) {
        isFacebookLogin = false;
        requestId = -1;

        // Setting requestId to -1 means a later callback carrying a real user id is dropped, even
        // when showStats was called directly.
        avatarButton.setAvatar(AvatarManager.getInstance().getAvatar(stats.avatarKey));
        idLabel.setText("#" + stats.tag);
        nameLabel.setText(stats.nick);
        winsLabel.setText(String.format(Localization.get("dialog_stats_win"), stats.wins));
        losesLabel.setText(String.format(Localization.get("dialog_stats_lose"), stats.loses));
        // Three wins and one loss give 75%. Two wins and one loss give 66.67, which the int cast
        // shows as 66%. A player with no games shows 0%.
        float rate = stats.wins + stats.loses == 0 ? 0 : 100f * ((float)stats.wins / (stats.wins + stats.loses));
        winRateLabel.setText(String.format(Locale.US, "%d", (int)rate) + "%");

        // For the key "fb_12345", facebookId becomes "12345".
        if(stats.avatarKey.startsWith("fb_")) {
            isFacebookLogin = true;
            facebookId = stats.avatarKey.substring(3);
        }

        statsGroup.setVisible(true);
        errorLabel.setVisible(false);
        loadingIndicator.setVisible(false);
    }

}
