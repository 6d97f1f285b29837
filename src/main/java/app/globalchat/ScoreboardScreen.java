/*
 * Builds the ranking screen in its constructor: background and border, a title bar with its label,
 * a scrolling list, an optional back button and two dialogs. It then sends the request at once.
 * The reply comes through RequestClient's callback and is deferred with postRunnable to
 * showRanking, which closes the loading dialog and adds one badge per row in the order received. A
 * reply that cannot be read shows the error dialog instead. That dialog's OK button, the back
 * button and onBackPressed all leave through onExitRequested.
 */
package app.globalchat;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.RequestClient;
import app.game2.RankedPlayer;
import app.mainmenu.BaseScreen;
import app.mainmenu.MainMenu;
import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.MessageDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

import ui.Button;
import ui.game.ProfileBadge;
import widgets.BackgroundImage;
import widgets.TextLabel;

/**
 * The online ranking: one ProfileBadge per player, best first, as the server sends it (a RANKING
 * request on 12050). The back button returns to the multiplayer menu.
 */
public class ScoreboardScreen extends BaseScreen {
    /**
     * Holds the ProfileBadges; it sits inside a scroll pane that scrolls only vertically.
     */
    private final VerticalGroup list;
    /**
     * The badge size is fixed here and given to each badge that showRanking creates.
     */
    private final float badgeWidth;
    private final float badgeHeight;
    private final LoadingDialog loadingDialog;
    private final MessageDialog errorDialog;

    public ScoreboardScreen(Game game) {
        super(game);

        TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
        TextureRegion titleBar = gui.findRegion("title_bar");
        TextureRegion scrollBar = gui.findRegion("scroll_bar");
        TextureRegion iconBack = gui.findRegion("icon_back");

        BackgroundImage background = new BackgroundImage(this, ImageLoader.loadAnimation("background_green.png"));
        stage.addActor(background);
        Actor border = new Image(ImageLoader.loadAnimation("background_border.png"));
        border.setBounds(0, 0, getWidth(), getHeight());
        stage.addActor(border);

        // Title bar: 10% of the height, never wider than 40% of the width, centred at the top.
        float titleHeight = getHeight() * 0.10f;
        // The width keeps the region's aspect ratio at the chosen height. For example, a 400x100
        // region on a 1280x720 screen gets height 72 and width 288, under the 512 cap, so it
        // stays.
        float titleWidth = titleBar.getRegionWidth() * (titleHeight / titleBar.getRegionHeight());
        if (titleWidth > getWidth() * 0.4f) {
            titleWidth = getWidth() * 0.4f;
            // When the width is capped, the height is recomputed from the capped width so the
            // region's ratio still holds.
            titleHeight = titleBar.getRegionHeight() * (titleWidth / titleBar.getRegionWidth());
        }
        float titleX = (getWidth() - titleWidth) / 2f;
        float titleY = getHeight() - titleHeight;
        Image title = new Image(titleBar);
        title.setBounds(titleX, titleY, titleWidth, titleHeight);
        stage.addActor(title);
        float titleTextSize = titleHeight * 0.4f;
        TextLabel titleLabel = new TextLabel(FontUtil.loadFont("Oswald", titleTextSize));
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontSize(titleTextSize);
        titleLabel.setTextWidth(titleWidth);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setText(Localization.get("scoreboard_title"));
        // The label is centred in a box 1.25 times the bar's height, starting at the bar's bottom,
        // so the text sits 0.125 bar heights above the bar's middle.
        titleLabel.setPosition(titleX, titleY + (titleHeight * 1.25f - titleLabel.getHeight()) / 2f);
        stage.addActor(titleLabel);

        // The list: 70% of the width and 83% of the height, centred, on the bottom edge.
        float listWidth = getWidth() * 0.7f;
        float listHeight = getHeight() * 0.83f;
        badgeWidth = listWidth;
        // Each badge is 10% of the screen height, and list.space puts 1% of the height between
        // badges.
        badgeHeight = getHeight() * 0.1f;
        list = new VerticalGroup();
        list.space(getHeight() * 0.01f);
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.vScrollKnob = new TextureRegionDrawable(scrollBar);
        ScrollPane scrollPane = new ScrollPane(list, scrollStyle);
        // The first argument turns off horizontal scrolling and the second leaves vertical
        // scrolling on.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setBounds((getWidth() - listWidth) / 2f, 0f, listWidth, listHeight);
        stage.addActor(scrollPane);

        if (game.hasBackButton()) {
            // 13% of the height, capped at 9% of the width, 2% in from the bottom-right corner.
            float margin = getHeight() * 0.02f;
            float h = getHeight() * 0.13f;
            // Uses the same aspect-ratio rule as the title: the width follows the 13% height
            // unless it passes 9% of the screen width, and then the height is recomputed from the
            // capped width.
            float w = iconBack.getRegionWidth() * (h / iconBack.getRegionHeight());
            if (w > getWidth() * 0.09f) {
                w = getWidth() * 0.09f;
                h = iconBack.getRegionHeight() * (w / iconBack.getRegionWidth());
            }
            Button backButton = new Button(iconBack);
            // The button's right edge is at width minus margin and its bottom is at the margin.
            backButton.setBounds(getWidth() - w - margin, margin, w, h);
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.addActor(backButton);
        }

        // Both dialogs share one skin object. Its frameRegion is switched to the simple body after
        // the error dialog is built and before the loading dialog is.
        DialogScreen.Skin skin = new DialogScreen.Skin();
        skin.frameRegion = gui.findRegion("dialog_body");
        skin.buttonRegion = gui.findRegion("button_normal");
        skin.buttonPressedRegion = gui.findRegion("button_pressed");
        skin.switchOnRegion = gui.findRegion("button_small_normal");
        skin.switchOffRegion = gui.findRegion("button_small_pressed");
        skin.switchKnobRegion = gui.findRegion("icon_close");
        skin.titleColor = Color.WHITE;
        skin.messageColor = Color.WHITE;
        skin.accentColor = Color.WHITE;
        errorDialog = new MessageDialog(stage, skin);
        // The error dialog cannot be closed by the user or by a tap, so OK is the only way out,
        // and OK also leaves the screen.
        errorDialog.setClosable(false);
        errorDialog.setCloseOnTap(false);
        errorDialog.setTitle(Localization.get("general_error"));
        errorDialog.setMessage(Localization.get("scoreboard_error"));
        errorDialog.getOkButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                errorDialog.onClose();
                onExitRequested();
            }
        });
        skin.frameRegion = gui.findRegion("dialog_body_simple");
        loadingDialog = new LoadingDialog(stage, skin);
        // The user cannot dismiss the loading dialog; only showRanking closes it.
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);

        // This runs last because loadRanking shows loadingDialog, which must already be assigned.
        loadRanking();
    }

    /**
     * Asks the server for the ranking; the reply is shown on the next frame of this screen.
     */
    private void loadRanking() {
        // The loading dialog is brought up before the request is sent, so it covers the list while
        // the reply is pending.
        bringToFront(loadingDialog);

        JsonObject req = new JsonObject();
        req.putString("action", "RANKING");

        new RequestClient().send(req, new RequestClient.Callback() {
            @Override
            public void onResponse(final JsonObject response) {
                // The response parameter is final so that the Runnable can capture it.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showRanking(response);
                    }
                });
            }
        });
    }

    private void showRanking(JsonObject response) {
        // The loading dialog is closed before parsing, so it is gone on failure as well as on
        // success.
        loadingDialog.onClose();
        List<RankedPlayer> players = new ArrayList<>();
        try {
            // A null response or a missing field lands in the catch, which shows the error.
            JsonArray data = response.getArray("data");
            for (int i = 0; i < data.size(); i++) {
                JsonObject row = data.get(i);
                // The row fields map as position to rank, avatar to avatar, nick to fullName and
                // points to totalScore.
                players.add(new RankedPlayer(row.getInt("position"), row.getString("avatar"), row.getString("nick"), row.getInt("points")));
            }
        } catch (Exception e) {
            // All rows are parsed before any badge is added, so one bad row leaves the list empty
            // rather than half filled.
            bringToFront(errorDialog);
            return;
        }
        for (RankedPlayer player : players) {
            // Every badge gets its own Rectangle at 0,0 and the same size; the VerticalGroup
            // positions them.
            list.addActor(new ProfileBadge(player, new Rectangle(0, 0, badgeWidth, badgeHeight)));
        }
    }

    @Override
    public void onExitRequested() {
        // The static field is set before setScreen builds the new MainMenu; Game.setScreen then
        // disposes this screen.
        MainMenu.sCurrentScreen = 4;
        game.setScreen(ScreenId.MAIN_MENU);
    }

    @Override
    public void onBackPressed(DialogScreen dialog) {
        // Whichever dialog is passed in, backing out leaves the screen.
        onExitRequested();
    }
}
