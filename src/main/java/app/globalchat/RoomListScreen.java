/*
 * Shows a grid of online rooms of the visibility type picked in the filter, and lets the user
 * create a room or join one. The constructor lays out every widget and dialog, registers a network
 * listener and only then calls connect(), so any callback that connect triggers reaches this
 * screen. A connect callback sends LEAVEALL and then REQ_ROOMS. update() handles at most one
 * incoming message per frame and passes it to the handler for its action. Each received list
 * rebuilds the grid and restarts a one-shot timer that asks for the list again, which keeps the
 * list refreshing. Create and join requests show a loading dialog; the server's reply either opens
 * a RoomScreen or shows an error. Connection failures set a flag that decides which main-menu page
 * opens next and whether back dismisses the screen.
 */
package app.globalchat;

import app.game.BanFormatter;
import app.game.FontUtil;
import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.CountdownTimer;
import app.game2.MessageFactory;
import app.game2.RoomVisibility;
import app.mainmenu.BaseScreen;
import app.mainmenu.MainMenu;
import app.screens.ConfirmDialog;
import app.screens.CreateRoomDialog;
import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.MessageDialog;
import app.screens.PasswordDialog;
import com.badlogic.gdx.math.Rectangle;
import game.ui.cooldown.Game;
import game.ui.cooldown.RoomConfig;
import game.ui.cooldown.RoomTypeSelector;
import game.ui.cooldown.ScreenId;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import util.Log2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.Button;
import ui.TextButton;
import ui.ToggleSwitch;
import ui.game.PlayerCard;
import widgets.BackgroundImage;
import controls.Spinner;
import widgets.TextLabel;
import json.JsonArray;
import json.JsonObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class RoomListScreen extends BaseScreen {

    /**
     * Room settings from the create dialog. For a private room they are held here until the
     * password dialog's OK adds the password and sends them. Null until the first create request.
     */
    private RoomConfig pendingRoom;
    /**
     * Id of the private room whose card was clicked, kept while the join password dialog is open;
     * -1 before any such click.
     */
    private int pendingRoomId = -1;
    /**
     * Number of cards in the current grid row. It is reset to 0 whenever the grid is cleared and
     * after every third card.
     */
    private int rowIndex = 0;
    /**
     * Set to true by both connection error handlers. It picks the main-menu page in
     * returnToMainMenu and lets onBackPressed leave the screen.
     */
    private boolean connectionFailed = false;
    /**
     * Card background for non-private rooms; passwordRoomRegion is the one for private rooms.
     */
    private TextureRegion roomItemRegion;
    private TextureRegion passwordRoomRegion;
    /**
     * Asset holder shared by all room cards; its avatarTexture is overwritten before each card is
     * built.
     */
    private PlayerCard.PlayerCardAssets roomItemStyle;
    private Table roomList;
    private CreateRoomDialog createRoomDialog;
    private PasswordDialog passwordDialog;
    private PasswordDialog joinPasswordDialog;
    private TextButton tipButton;
    private TextLabel tipLabel;
    /**
     * One-shot 1.5 s timer that calls requestRooms. handleRoomList restarts it, so a new request
     * goes out only after the previous list has arrived.
     */
    private CountdownTimer refreshTimer;
    /**
     * Only width and height are used; they give every room card its size.
     */
    private Rectangle itemBounds;
    /**
     * Time in milliseconds of the last filter switch, used to throttle list requests.
     */
    private long lastClickTime;
    private Spinner loadingIcon;
    private RoomTypeSelector roomTypeFilter;
    private ConfirmDialog connectionErrorDialog;
    private LoadingDialog loadingDialog;
    private MessageDialog errorDialog;

    public RoomListScreen(Game game) {
        super(game);
        TextureAtlas gui = ImageLoader.loadImage("gui.atlas");
        TextureAtlas playerAtlas = ImageLoader.loadImage("avatar.atlas");
        TextureRegion buttonNormal = gui.findRegion("button_normal");
        TextureAtlas.AtlasRegion buttonPressed = gui.findRegion("button_pressed");
        TextureAtlas.AtlasRegion buttonDisabled = gui.findRegion("button_disable");
        TextureAtlas.AtlasRegion smallButtonNormal = gui.findRegion("button_small_normal");
        TextureAtlas.AtlasRegion smallButtonPressed = gui.findRegion("button_small_pressed");
        TextureAtlas.AtlasRegion dialogBody = gui.findRegion("dialog_body");
        TextureAtlas.AtlasRegion dialogBodySimple = gui.findRegion("dialog_body_simple");
        TextureRegion icBack = gui.findRegion("icon_back");
        TextureAtlas.AtlasRegion icClose = gui.findRegion("icon_close");
        TextureAtlas.AtlasRegion scrollBar = gui.findRegion("scroll_bar");
        TextureAtlas.AtlasRegion icPlayers = gui.findRegion("icon_players");
        TextureAtlas.AtlasRegion icTimer = gui.findRegion("icon_clock");
        TextureAtlas.AtlasRegion icRoomType = gui.findRegion("icon_type");
        TextureAtlas.AtlasRegion icArrowRight = gui.findRegion("icon_arrow_right");
        TextureAtlas.AtlasRegion emptyAvatar = playerAtlas.findRegion("avatar_empty");
        TextureAtlas.AtlasRegion icAdd = gui.findRegion("icon_create");
        TextureAtlas.AtlasRegion icCreate = gui.findRegion("icon_chat");
        TextureAtlas.AtlasRegion roomItem = gui.findRegion("room_item");
        TextureAtlas.AtlasRegion icLoading = gui.findRegion("loading_arrow");
        TextureRegion titleBar = gui.findRegion("title_bar");
        TextureAtlas.AtlasRegion selector9 = gui.findRegion("selector9");
        TextureRegion roomBar = gui.findRegion("room_type_body");
        TextureAtlas.AtlasRegion icPublic = gui.findRegion("room_type_public");
        TextureAtlas.AtlasRegion icPrivate = gui.findRegion("room_type_private");
        roomItemRegion = roomItem;
        passwordRoomRegion = gui.findRegion("room_body_password");
        roomItemStyle = new PlayerCard.PlayerCardAssets();
        roomItemStyle.avatarTexture = roomItemRegion;
        roomItemStyle.slotTexture = emptyAvatar;
        roomItemStyle.timerBarTexture = icCreate;
        roomItemStyle.scoreBarTexture = icTimer;
        // Full-screen background, then the border image stretched over the whole screen; scene2d
        // draws actors in the order they are added.
        TextureRegion background = ImageLoader.loadAnimation("background_green.png");
        TextureRegion border = ImageLoader.loadAnimation("background_border.png");
        BackgroundImage bg = new BackgroundImage(this, background);
        bg.setPosition(0f, 0f);
        stage.addActor(bg);
        Actor borderImage = new Image(border);
        borderImage.setBounds(0f, 0f, getWidth(), getHeight());
        stage.addActor(borderImage);
        // Title bar keeps its aspect ratio but never exceeds 40% of the screen width
        float titleHeight = getHeight() * 0.10f;
        float titleWidth = titleBar.getRegionWidth() * (titleHeight / titleBar.getRegionHeight());
        // Example on a 1280x720 screen: the height is 72. An 800x100 region would scale to width
        // 576, which is above 512, so the width becomes 512 and the height 64.
        if (titleWidth > getWidth() * 0.4f) {
            titleWidth = getWidth() * 0.4f;
            titleHeight = titleBar.getRegionHeight() * (titleWidth / titleBar.getRegionWidth());
        }
        float titleX = (getWidth() - titleWidth) / 2f;
        float titleY = getHeight() - titleHeight;
        Actor titleImage = new Image(titleBar);
        titleImage.setBounds(titleX, titleY, titleWidth, titleHeight);
        stage.addActor(titleImage);
        float titleTextSize = titleImage.getHeight() * 0.4f;
        BitmapFont titleFont = FontUtil.loadFont("Oswald", titleTextSize);
        TextLabel titleLabel = new TextLabel(titleFont);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(titleTextSize);
        titleLabel.setWidth(titleImage.getWidth());
        Color titleColor = Color.WHITE;
        titleLabel.setColor(titleColor);
        titleLabel.setText(Localization.get("roomlist_title"));
        // Centers the label in a band 1.25 times the bar's height that starts at the bar's bottom,
        // so the text sits a little above the bar's middle.
        titleLabel.setPosition(titleX, titleY + ((titleImage.getHeight() * 1.25f) - titleLabel.getHeight()) / 2f);
        stage.addActor(titleLabel);
        // The list fills 83% of the height and 70% of the width, centered horizontally and
        // anchored at the bottom. The scroll pane only scrolls vertically.
        float listHeight = getHeight() * 0.83f;
        float listWidth = getWidth() * 0.7f;
        roomList = new Table();
        roomList.padTop(getHeight() * 0.025f);
        roomList.padBottom(getHeight() * 0.025f);
        roomList.setBounds(0f, 0f, listWidth, listHeight);
        roomList.align(Align.top);
        float listX = (getWidth() - listWidth) / 2f;
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.vScrollKnob = new TextureRegionDrawable(scrollBar);
        ScrollPane scrollPane = new ScrollPane(roomList, scrollPaneStyle);
        scrollPane.setBounds(listX, 0f, listWidth, listHeight);
        scrollPane.setScrollingDisabled(true, false);
        stage.addActor(scrollPane);
        // Corner buttons are square at 12% of the screen height, inset by half their size. At 720
        // px that gives 86.4 px buttons with a 43.2 px margin.
        float buttonSize = getHeight() * 0.12f;
        float buttonX = getWidth() - buttonSize;
        float buttonPadding = buttonSize / 2f;
        float buttonStartX = buttonX - buttonPadding;
        float buttonStartY = getHeight() - buttonSize - buttonPadding;
        Rectangle createRoomRegion = new Rectangle(buttonStartX, buttonStartY, buttonSize, buttonSize);
        ToggleSwitch createRoomButton = new ToggleSwitch(smallButtonNormal, smallButtonPressed, icCreate, createRoomRegion);
        createRoomButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(ScreenId.ONLINE_GLOBALCHAT);
            }
        });
        stage.addActor(createRoomButton);
        // Second corner button, placed below the first with a gap of a quarter of a button.
        float addButtonY = buttonStartY - buttonSize - buttonSize / 4f;
        Rectangle addRoomRegion = new Rectangle(buttonStartX, addButtonY, buttonSize, buttonSize);
        ToggleSwitch addRoomButton = new ToggleSwitch(smallButtonNormal, smallButtonPressed, icAdd, addRoomRegion);
        addRoomButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the create-room dialog; the centered tip button does the same.
                bringToFront(createRoomDialog);
            }
        });
        stage.addActor(addRoomButton);
        float buttonHeight = getHeight() * 0.13f;
        float buttonWidth = buttonNormal.getRegionWidth() * (buttonHeight / buttonNormal.getRegionHeight());
        float buttonX2 = (getWidth() - buttonWidth) / 2f;
        // Tip button is centered horizontally, with its middle at 36% of the screen height. Its
        // font size matches the button height.
        float buttonY = (getHeight() * 0.36f) - (buttonHeight / 2f);
        BitmapFont buttonFont = FontUtil.loadFont("Special", buttonHeight);
        String buttonText = Localization.get("roomlist_tip_button");
        Rectangle buttonRegion = new Rectangle(buttonX2, buttonY, buttonWidth, buttonHeight);
        tipButton = new TextButton(buttonNormal, buttonPressed, buttonFont, buttonText, buttonRegion);
        tipButton.setLabelColor(titleColor);
        tipButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                bringToFront(createRoomDialog);
            }
        });
        stage.addActor(tipButton);
        float tipLabelFontSize = getHeight() * 0.045f;
        float tipLabelWidth = getWidth() * 0.5f;
        float tipLabelX = (getWidth() - tipLabelWidth) / 2f;
        // Tip text sits 2% of the screen height above the tip button, wrapped to half the screen
        // width.
        float tipLabelY = tipButton.getY() + tipButton.getHeight() + (getHeight() * 0.02f);
        BitmapFont fontOswald = FontUtil.loadFont("Oswald", tipLabelFontSize);
        tipLabel = new TextLabel(fontOswald);
        tipLabel.setColor(titleColor);
        tipLabel.setAlignment(1);
        tipLabel.setWrap(true);
        tipLabel.setWidth(tipLabelWidth);
        tipLabel.setFontScale(tipLabelFontSize);
        tipLabel.setPosition(tipLabelX, tipLabelY);
        tipLabel.setText(Localization.get("roomlist_tip_text"));
        stage.addActor(tipLabel);
        // Tip widgets stay hidden until a list arrives in which no room matches the filter.
        tipButton.setVisible(false);
        tipLabel.setVisible(false);
        refreshTimer = new CountdownTimer(1.5f, new CountdownTimer.TimerListener() {

            @Override
            public void onElapsed(CountdownTimer timer) {
                requestRooms();
            }
        });
        // Not repeating, so polling only goes on while lists keep arriving and handleRoomList
        // keeps restarting the timer.
        refreshTimer.setRepeating(false);
        itemBounds = new Rectangle();
        // Cards are 16% of the screen width and keep the room region's aspect ratio. Their font is
        // 20% of the card height.
        itemBounds.setWidth(getWidth() * 0.16f);
        itemBounds.setHeight(roomItemRegion.getRegionHeight() * (itemBounds.getWidth() / roomItemRegion.getRegionWidth()));
        roomItemStyle.atlas = FontUtil.loadFont("Oswald", itemBounds.height * 0.2f);
        float loadingHeight = getHeight() * 0.3f;
        float loadingWidth = getWidth() * 0.3f;
        // Spinner centered on screen, 30% of each dimension.
        float loadingSize = (getWidth() - loadingWidth) / 2f;
        float loadingSizeY = (getHeight() - loadingHeight) / 2f;
        Rectangle loadingWidget = new Rectangle(loadingSize, loadingSizeY, loadingWidth, loadingHeight);
        loadingIcon = new Spinner(icLoading, loadingWidget);
        stage.addActor(loadingIcon);
        // Type filter at the top left, 12% of the height, with its width capped at 26% of the
        // screen in the same way as the title bar.
        float roomBarHeight = getHeight() * 0.12f;
        float roomBarWidth = roomBar.getRegionWidth() * (roomBarHeight / roomBar.getRegionHeight());
        if (roomBarWidth > getWidth() * 0.26f) {
            roomBarWidth = getWidth() * 0.26f;
            roomBarHeight = roomBar.getRegionHeight() * (roomBarWidth / roomBar.getRegionWidth());
        }
        float roomBarX = getWidth() * 0.02f;
        float roomBarY = (getHeight() * 0.98f) - roomBarHeight;
        Rectangle roomBarWidget = new Rectangle(roomBarX, roomBarY, roomBarWidth, roomBarHeight);
        roomTypeFilter = new RoomTypeSelector(roomBar, icPublic, icPrivate, roomBarWidget);
        roomTypeFilter.setListener(new RoomTypeSelector.RoomTypeListener() {

            @Override
            public void onSelected(int type) {
                // Clears the grid and shows the spinner at once, so no cards of the old type stay
                // visible while the new list loads.
                loadingIcon.setVisible(true);
                rowIndex = 0;
                roomList.clearChildren();
                tipButton.setVisible(false);
                tipLabel.setVisible(false);
                // Only request a new list if the previous switch was at least 500 ms ago
                if (System.currentTimeMillis() - lastClickTime >= 500L) {
                    requestRooms();
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        stage.addActor(roomTypeFilter);
        // One skin object is reused; frameRegion is changed before each dialog is built so each
        // dialog gets the frame set at that point.
        DialogScreen.Skin dialogSkin = new DialogScreen.Skin();
        dialogSkin.frameRegion = dialogBody;
        dialogSkin.buttonRegion = buttonNormal;
        dialogSkin.buttonPressedRegion = buttonPressed;
        dialogSkin.checkRegion = buttonDisabled;
        dialogSkin.switchOnRegion = smallButtonNormal;
        dialogSkin.switchOffRegion = smallButtonPressed;
        dialogSkin.switchKnobRegion = icClose;
        dialogSkin.titleColor = titleColor;
        dialogSkin.messageColor = titleColor;
        dialogSkin.accentColor = titleColor;
        errorDialog = new MessageDialog(stage, dialogSkin);
        // Both closing options are turned off, so the error dialog goes away only through the OK
        // listener that each error path installs.
        errorDialog.setCloseOnTap(false);
        errorDialog.setClosable(false);
        dialogSkin.frameRegion = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, dialogSkin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
        loadingDialog.setMessage(Localization.get("roomlist_netc_text"));
        dialogSkin.frameRegion = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, dialogSkin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
        loadingDialog.setMessage(Localization.get("roomlist_netc_text"));
        dialogSkin.frameRegion = dialogBody;
        // Shown for connection error 700: yes opens the update page and then the main menu, no
        // only returns to the main menu.
        connectionErrorDialog = new ConfirmDialog(stage, dialogSkin);
        connectionErrorDialog.setCloseOnTap(false);
        connectionErrorDialog.setClosable(false);
        connectionErrorDialog.getYesButton().setText(Localization.get("connection_error_update"));
        connectionErrorDialog.getYesButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                game.openUpdatePage();
                returnToMainMenu();
            }
        });
        connectionErrorDialog.getNoButton().setText(Localization.get("connection_error_back"));
        connectionErrorDialog.getNoButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                returnToMainMenu();
            }
        });
        dialogSkin.frameRegion = dialogBodySimple;
        CreateRoomDialog.Resources2 res = new CreateRoomDialog.Resources2();
        res.skin = dialogSkin;
        res.chatIcon = icCreate;
        res.maxPlayersIcon = icPlayers;
        res.turnTimeIcon = icTimer;
        res.roomTypeIcon = icRoomType;
        res.optionRegion = selector9;
        res.visibilityRegion = icArrowRight;
        createRoomDialog = new CreateRoomDialog(stage, res);
        createRoomDialog.setCloseOnTap(false);
        createRoomDialog.setContentVisible(true);
        createRoomDialog.setListener(new CreateRoomDialog.RoomListener() {

            @Override
            public void onConfirm(boolean chatEnabled, int playerCount, int timePerTurn, RoomVisibility type) {
                onCreateRoomRequested(chatEnabled, playerCount, timePerTurn, type);
            }
        });
        passwordDialog = new PasswordDialog(stage, dialogSkin);
        // Pre-filled with the password that sendCreateRoom last saved in GameConfig.
        passwordDialog.setText(GameConfig.getInstance().getString("password", ""));
        passwordDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                // The OK button sends only if a create request set pendingRoom; the password is
                // copied into it before sending.
                if (pendingRoom != null) {
                    pendingRoom.password = passwordDialog.getText();
                    sendCreateRoom(pendingRoom);
                }
                passwordDialog.onClose();
            }
        });
        // The join dialog starts empty and is cleared again before each time it is shown.
        joinPasswordDialog = new PasswordDialog(stage, dialogSkin);
        joinPasswordDialog.getOkButton().setText(Localization.get("dialog_createroom_joinroom"));
        joinPasswordDialog.setText("");
        joinPasswordDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                String password = joinPasswordDialog.getText();
                // Uses the room id saved when the private card was clicked.
                sendJoinRoom(pendingRoomId, password);
                joinPasswordDialog.onClose();
            }
        });
        // The back icon exists only when the game reports a back button. It sits in the
        // bottom-right corner with a 2% margin, and its width is capped at 9% of the screen.
        if (game.hasBackButton()) {
            float iconSize = getHeight() * 0.02f;
            float iconHeight = getHeight() * 0.13f;
            float iconWidth = icBack.getRegionWidth() * (iconHeight / icBack.getRegionHeight());
            if (iconWidth > getWidth() * 0.09f) {
                iconWidth = getWidth() * 0.09f;
                iconHeight = icBack.getRegionHeight() * (iconWidth / icBack.getRegionWidth());
            }
            float iconX = (getWidth() - iconWidth) - iconSize;
            float iconY = iconSize;
            Button backButton = new Button(icBack);
            backButton.setBounds(iconX, iconY, iconWidth, iconHeight);
            backButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.addActor(backButton);
        }
        // Connecting and being already connected both lead to LEAVEALL plus a list request.
        // Disconnect and connection loss share one error path. A failed connect shows the coded
        // error, and onAlreadyDisconnected does nothing.
        NetManager.getInstance().setListener(new NetManager.Listener() {

            @Override
            public void onConnected() {
                leaveAllAndRequestRooms();
            }

            @Override
            public void onDisconnected() {
                handleConnectionLost();
            }

            @Override
            public void onConnectionLost() {
                handleConnectionLost();
            }

            @Override
            public void onConnectFailed(JsonObject errorData) {
                handleConnectionError(errorData);
            }

            @Override
            public void onAlreadyConnected() {
                leaveAllAndRequestRooms();
            }

            @Override
            public void onAlreadyDisconnected() {
            }
        });
        // Called last, after the listener is set.
        NetManager.getInstance().connect();
    }

    /**
     * Builds one room card and appends it to the grid, three per row. The shared style's
     * avatarTexture is set before the card is constructed, so each card is built with the
     * background for its own room type.
     */
    private void addRoomItem(int roomId, String roomName, int maxPlayers, boolean chatEnabled, 
                            int timePerTurn, int roomType, JsonArray players) {
        roomItemStyle.avatarTexture = RoomVisibility.fromCode(roomType) == RoomVisibility.PRIVATE ? 
            passwordRoomRegion : roomItemRegion;
        PlayerCard item = new PlayerCard(roomItemStyle, new Rectangle(0f, 0f, itemBounds.width, itemBounds.height));
        item.updatePlayer(roomId, roomName, maxPlayers, chatEnabled, timePerTurn, 
                         RoomVisibility.fromCode(roomType), players);
        item.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Private rooms open the join password dialog and remember the id. Other rooms are
                // joined at once with no password field.
                if (item.getPlayer() == RoomVisibility.PRIVATE) {
                    pendingRoomId = item.getSeatIndex();
                    joinPasswordDialog.setText("");
                    bringToFront(joinPasswordDialog);
                } else {
                    sendJoinRoom(item.getSeatIndex(), null);
                }
            }
        });
        roomList.add(item).pad(getWidth() * 0.02f);
        rowIndex++;
        // Start a new row after every third item
        if (rowIndex % 3 == 0) {
            rowIndex = 0;
            roomList.row();
        }
    }

    private void returnToMainMenu() {
        // The main menu opens a different page depending on whether the connection failed
        MainMenu.sCurrentScreen = connectionFailed ? 2 : 4;
        game.setScreen(ScreenId.MAIN_MENU);
    }

    /**
     * Closes the create dialog and keeps the settings. Public rooms are sent straight away;
     * private rooms wait for the password dialog, whose OK sets the password and sends.
     */
    private void onCreateRoomRequested(boolean chatEnabled, int maxPlayers, int timePerTurn, RoomVisibility type) {
        createRoomDialog.onClose();
        pendingRoom = new RoomConfig(chatEnabled, maxPlayers, timePerTurn, type);
        if (type == RoomVisibility.PUBLIC) {
            sendCreateRoom(pendingRoom);
        } else {
            bringToFront(passwordDialog);
        }
    }

    /**
     * Handles the server's create reply. It closes the loading dialog, and a missing result counts
     * as "ERROR". On "OK" a new RoomScreen is filled from room_data and shown. Any other result,
     * or an exception such as missing room_data, shows an error dialog whose OK just closes it.
     */
    private void handleCreateRoomResponse(JsonObject json) {
        try {
            loadingDialog.onClose();
            String result = json.optString("result", "ERROR");
            if (result.equals("OK")) {
                RoomScreen roomScreen = new RoomScreen(game);
                roomScreen.loadRoom(json.getObject("room_data"));
                game.setScreen(roomScreen);
            } else {
                Log2.error("RoomList", "Error al intentar crear una sala.");
                errorDialog.setTitle(Localization.get("general_error"));
                errorDialog.setMessage(Localization.get("roomlist_error_createroom"));
                errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                    @Override
                    public void clicked(TextButton button) {
                        errorDialog.onClose();
                    }
                });
                bringToFront(errorDialog);
            }
        } catch (Exception e) {
            Log2.error("RoomList", "Error al intentar crear nueva sala: " + e.getMessage());
            errorDialog.setTitle(Localization.get("general_error"));
            errorDialog.setMessage(Localization.get("general_error_unknown"));
            errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                @Override
                public void clicked(TextButton button) {
                    errorDialog.onClose();
                }
            });
            bringToFront(errorDialog);
        }
    }

    /**
     * Handles the join reply in the same way as the create reply, but it hides the loading dialog
     * and picks the error message from errorcode. Codes 300, 301 and 302 get their own messages;
     * any other code gets the generic join error.
     */
    private void handleJoinRoomResponse(JsonObject json) {
        try {
            loadingDialog.setVisible(false);
            String result = json.optString("result", "ERROR");
            if (result.equals("OK")) {
                RoomScreen roomScreen = new RoomScreen(game);
                roomScreen.loadRoom(json.getObject("room_data"));
                game.setScreen(roomScreen);
            } else {
                Log2.error("RoomList", "Error al unirse a sala.");
                switch(json.optInt("errorcode")) {
                case 300:
                    errorDialog.setMessage(Localization.get("roomlist_room_filled"));
                    break;
                case 301:
                    errorDialog.setMessage(Localization.get("roomlist_room_notexists"));
                    break;
                case 302:
                    errorDialog.setMessage(Localization.get("roomlist_incorrect_password"));
                    break;
                default:
                    errorDialog.setMessage(Localization.get("roomlist_error_joinroom"));
                }
                errorDialog.setTitle(Localization.get("general_error"));
                errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                    @Override
                    public void clicked(TextButton button) {
                        errorDialog.onClose();
                    }
                });
                bringToFront(errorDialog);
            }
        } catch (Exception e) {
            Log2.error("RoomList", "Error al procesar unirse a sala: " + e.getMessage());
            errorDialog.setTitle(Localization.get("general_error"));
            errorDialog.setMessage(Localization.get("general_error_unknown"));
            errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                @Override
                public void clicked(TextButton button) {
                    errorDialog.onClose();
                }
            });
            bringToFront(errorDialog);
        }
    }

    /**
     * Rebuilds the grid from the list. Clearing comes before parsing, so old cards never survive.
     * A room missing a field throws and stops the loop: cards added before it stay, and the tip
     * visibility is left unchanged. The timer restart sits outside the try, so polling goes on
     * after a bad list.
     */
    private void handleRoomList(JsonObject json) {
        loadingIcon.setVisible(false);
        rowIndex = 0;
        roomList.clearChildren();
        try {
            JsonArray rooms = json.getArray("rooms");
            for (int i = 0; i < rooms.size(); i++) {
                JsonObject room = rooms.get(i);
                int roomId = room.getInt("room_id");
                String roomName = room.getString("room_name");
                int maxPlayers = room.getInt("room_maxplayers");
                boolean chatEnabled = room.getBoolean("room_chat");
                int timePerTurn = room.getInt("room_playtime");
                int roomType = room.getInt("room_type");
                JsonArray players = room.getArray("playersinto");
                // Only rooms of the currently selected type are listed
                if (roomType == roomTypeFilter.getSelectedType()) {
                    addRoomItem(roomId, roomName, maxPlayers, chatEnabled, timePerTurn, roomType, players);
                }
            }
            // With no matching rooms, the tip and its create button are shown instead of the grid.
            if (!roomList.hasChildren()) {
                tipButton.setVisible(true);
                tipLabel.setVisible(true);
            } else {
                tipButton.setVisible(false);
                tipLabel.setVisible(false);
            }
        } catch (Exception e) {
            Log2.error("RoomList", "Error al procesar lista de salas: " + e.getMessage());
        }
        refreshTimer.start();
    }

    /**
     * Shows the loading dialog, then sends the settings. A private room also sends its password
     * and stores it in GameConfig to pre-fill the create password dialog next time.
     */
    private void sendCreateRoom(RoomConfig config) {
        bringToFront(loadingDialog);
        JsonObject request = new JsonObject();
        request.put("action", ActionType.CREATE_ROOM.name());
        request.put("room_maxplayers", config.maxPlayers);
        request.put("room_chat", config.chatEnabled);
        request.put("room_playtime", config.playtime);
        request.put("room_type", config.visibility.code);
        if (config.visibility == RoomVisibility.PRIVATE) {
            request.put("room_password", config.password);
            GameConfig.getInstance().setString("password", config.password);
        }
        NetManager.getInstance().send(request);
    }

    /**
     * A null password leaves the field out, as for public rooms. An empty string from the dialog
     * is still sent.
     */
    private void sendJoinRoom(int roomId, String password) {
        bringToFront(loadingDialog);
        JsonObject request = new JsonObject();
        request.put("action", ActionType.JOIN_ROOM.name());
        request.put("room_id", roomId);
        if (password != null) {
            request.put("room_password", password);
        }
        NetManager.getInstance().send(request);
    }

    /**
     * Asks for rooms of the selected type; handleRoomList filters again on arrival.
     */
    private void requestRooms() {
        JsonObject request = MessageFactory.createActionMessage(ActionType.REQ_ROOMS);
        request.put("type", roomTypeFilter.getSelectedType());
        NetManager.getInstance().send(request);
    }

    /**
     * Sends LEAVEALL before the list request, both on the same connection and in that order.
     */
    private void leaveAllAndRequestRooms() {
        JsonObject leaveAll = MessageFactory.createActionMessage(ActionType.LEAVEALL);
        NetManager.getInstance().send(leaveAll);
        requestRooms();
    }

    /**
     * Hides the loading indicators and shows a dialog that depends on errorcode. 700 gets the
     * update/back dialog. 600 is a multiplayer ban, whose message includes time_end formatted by
     * BanFormatter. Any other code gets a generic connection error. OK on the error dialog returns
     * to the main menu, and connectionFailed is set in all three cases.
     */
    private void handleConnectionError(JsonObject json) {
        loadingIcon.setVisible(false);
        loadingDialog.setVisible(false);
        int errorCode = json.optInt("errorcode", -1);
        DialogScreen dialog;
        if (errorCode == 700) {
            connectionErrorDialog.setTitle(Localization.get("connection_error_160_title"));
            connectionErrorDialog.setMessage(Localization.get("connection_error_160_text"));
            dialog = connectionErrorDialog;
        } else if (errorCode == 600) {
            // Multiplayer ban: the message shows when the ban ends
            errorDialog.setTitle(Localization.get("ban_multiplayer_title"));
            long timeEnd = Long.parseLong(json.optString("time_end", ""));
            String message = BanFormatter.formatBanMessage(Localization.get("ban_multiplayer_text"), timeEnd);
            errorDialog.setMessage(message);
            errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                @Override
                public void clicked(TextButton button) {
                    returnToMainMenu();
                }
            });
            dialog = errorDialog;
        } else {
            errorDialog.setTitle(Localization.get("connection_error_unknown_title"));
            errorDialog.setMessage(Localization.get("connection_error_unknown_text"));
            errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

                @Override
                public void clicked(TextButton button) {
                    returnToMainMenu();
                }
            });
            dialog = errorDialog;
        }
        bringToFront(dialog);
        connectionFailed = true;
    }

    /**
     * Hides the loading indicators and shows a connection-lost error whose OK returns to the main
     * menu. Setting connectionFailed makes the menu open page 2 and lets back leave the screen.
     */
    private void handleConnectionLost() {
        loadingIcon.setVisible(false);
        loadingDialog.setVisible(false);
        errorDialog.setTitle(Localization.get("general_error"));
        errorDialog.setMessage(Localization.get("online_connection_lose"));
        errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                returnToMainMenu();
            }
        });
        bringToFront(errorDialog);
        connectionFailed = true;
    }

    /**
     * Ticks the refresh timer, then handles at most one queued message per frame. Actions other
     * than the three room actions are ignored. A message that fails to parse or dispatch is logged
     * with its raw text and dropped. super.update runs last.
     */
    @Override
    public void update(float dt) {
        refreshTimer.update(dt);
        String message = NetManager.getInstance().pollMessage();
        if (message != null) {
            try {
                JsonObject json = new JsonObject(message);
                ActionType action = ActionType.fromName(json.getString("action"));
                switch(action) {
                case REQ_ROOMS:
                    handleRoomList(json);
                    break;
                case JOIN_ROOM:
                    handleJoinRoomResponse(json);
                    break;
                case CREATE_ROOM:
                    handleCreateRoomResponse(json);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                Log2.error("RoomList", "Error al leer mensaje recibido: [" + message + "] " + e.getMessage());
            }
        }
        super.update(dt);
    }

    /**
     * Back while the loading dialog is the target sends LEAVEALL and returns to the menu. For
     * other dialogs, back is ignored until a connection failure has set connectionFailed; after
     * that it also returns to the menu.
     */
    @Override
    public void onBackPressed(DialogScreen dialog) {
        if (dialog == loadingDialog) {
            JsonObject leaveAll = MessageFactory.createActionMessage(ActionType.LEAVEALL);
            NetManager.getInstance().send(leaveAll);
        } else if (!connectionFailed) {
            return;
        }
        returnToMainMenu();
    }

    @Override
    public void onExitRequested() {
        returnToMainMenu();
    }
}
