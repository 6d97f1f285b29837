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
import geom.k_2;
import game.ui.cooldown.Game;
import game.ui.cooldown.RoomConfig;
import game.ui.cooldown.RoomTypeSelector;
import game.ui.cooldown.ScreenId;
import i2.o_2;
import logging.Log2;
import p1.l_2;
import p1.m_2;
import ui.Button;
import ui.TextButton;
import ui.ToggleSwitch;
import ui.game.PlayerCard;
import widgets.BackgroundImage;
import widgets.LoadingIcon;
import widgets.TextLabel;

public class RoomListScreen extends BaseScreen {

    private RoomConfig pendingRoom;
    private int pendingRoomId = -1;
    private int rowIndex = 0;
    private boolean connectionFailed = false;
    private m_2 roomItemRegion;
    private m_2 passwordRoomRegion;
    private PlayerCard.PlayerCardAssets roomItemStyle;
    private o_2 roomList;
    private CreateRoomDialog createRoomDialog;
    private PasswordDialog passwordDialog;
    private PasswordDialog joinPasswordDialog;
    private TextButton tipButton;
    private TextLabel tipLabel;
    private CountdownTimer refreshTimer;
    private k_2 itemBounds;
    private long lastClickTime;
    private LoadingIcon loadingIcon;
    private RoomTypeSelector roomTypeFilter;
    private ConfirmDialog connectionErrorDialog;
    private LoadingDialog loadingDialog;
    private MessageDialog errorDialog;

    public RoomListScreen(Game game) {
        super(game);
        l_2 gui = ImageLoader.loadImage("gui.atlas");
        l_2 playerAtlas = ImageLoader.loadImage("avatar.atlas");
        m_2 buttonNormal = gui.h("button_normal");
        l_2.b_2 buttonPressed = gui.h("button_pressed");
        l_2.b_2 buttonDisabled = gui.h("button_disable");
        l_2.b_2 smallButtonNormal = gui.h("button_small_normal");
        l_2.b_2 smallButtonPressed = gui.h("button_small_pressed");
        l_2.b_2 dialogBody = gui.h("dialog_body");
        l_2.b_2 dialogBodySimple = gui.h("dialog_body_simple");
        m_2 icBack = gui.h("icon_back");
        l_2.b_2 icClose = gui.h("icon_close");
        l_2.b_2 scrollBar = gui.h("scroll_bar");
        gui.h("icon_chat");
        l_2.b_2 icPlayers = gui.h("icon_players");
        l_2.b_2 icTimer = gui.h("icon_clock");
        l_2.b_2 icBlindMode = gui.h("icon_type");
        l_2.b_2 icArrowRight = gui.h("icon_arrow_right");
        l_2.b_2 emptyAvatar = playerAtlas.h("avatar_empty");
        l_2.b_2 icAdd = gui.h("icon_create");
        l_2.b_2 icCreate = gui.h("icon_chat");
        l_2.b_2 roomItem = gui.h("room_item");
        l_2.b_2 icLoading = gui.h("loading_arrow");
        m_2 titleBar = gui.h("title_bar");
        l_2.b_2 selector9 = gui.h("selector9");
        m_2 roomBar = gui.h("room_type_body");
        l_2.b_2 icPublic = gui.h("room_type_public");
        l_2.b_2 icPrivate = gui.h("room_type_private");
        roomItemRegion = roomItem;
        passwordRoomRegion = gui.h("room_body_password");
        roomItemStyle = new PlayerCard.PlayerCardAssets();
        roomItemStyle.avatarTexture = roomItemRegion;
        roomItemStyle.slotTexture = emptyAvatar;
        roomItemStyle.timerBarTexture = icCreate;
        roomItemStyle.scoreBarTexture = icTimer;
        m_2 background = ImageLoader.loadAnimation("background_green.png");
        m_2 border = ImageLoader.loadAnimation("background_border.png");
        BackgroundImage bg = new BackgroundImage(this, background);
        bg.r0(0f, 0f);
        stage.P(bg);
        g2.b_2 borderImage = new i2.d_2(border);
        borderImage.V(0f, 0f, getWidth(), getHeight());
        stage.P(borderImage);
        // Title bar keeps its aspect ratio but never exceeds 40% of the screen width
        float titleHeight = getHeight() * 0.10f;
        // Width follows the bar's proportions. On a 1280x720 screen with a 1000x100 bar, a 72 px
        // height gives a 720 px width. That exceeds 512 px, so the width becomes 512 and the
        // height 51.2.
        float titleWidth = titleBar.c() * (titleHeight / titleBar.b());
        if (titleWidth > getWidth() * 0.4f) {
            titleWidth = getWidth() * 0.4f;
            titleHeight = titleBar.b() * (titleWidth / titleBar.c());
        }
        float titleX = (getWidth() - titleWidth) / 2f;
        float titleY = getHeight() - titleHeight;
        m_2 textureRegion = roomItemRegion;
        g2.b_2 titleImage = new i2.d_2(titleBar);
        titleImage.V(titleX, titleY, titleWidth, titleHeight);
        stage.P(titleImage);
        float titleTextSize = titleImage.x() * 0.4f;
        p1.b_2 titleFont = FontUtil.loadFont("Oswald", titleTextSize);
        TextLabel titleLabel = new TextLabel(titleFont);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(titleTextSize);
        titleLabel.setWidth(titleImage.H());
        o1.b_2 titleColor = o1.b_2.e;
        titleLabel.X(titleColor);
        titleLabel.setText(Localization.get("roomlist_title"));
        // The label is centred against 1.25 times the bar height, not the bar height itself, which
        // places the text slightly above the bar's middle.
        titleLabel.c0(titleX, titleY + ((titleImage.x() * 1.25f) - titleLabel.x()) / 2f);
        stage.P(titleLabel);
        float listHeight = getHeight() * 0.83f;
        float listWidth = getWidth() * 0.7f;
        roomList = new o_2();
        roomList.e1(getHeight() * 0.025f);
        roomList.d1(getHeight() * 0.025f);
        roomList.V(0f, 0f, listWidth, listHeight);
        roomList.Q0(2);
        // The list is 70% of the width and 83% of the height. It is centred horizontally and rests
        // on the bottom edge.
        float listX = (getWidth() - listWidth) / 2f;
        float listWidthR = roomList.H();
        float listHeightR = roomList.x();
        i2.j_2.d_2 scrollPaneStyle = new i2.j_2.d_2();
        scrollPaneStyle.f = new j2.k_2(scrollBar);
        i2.j_2 scrollPane = new i2.j_2(roomList, scrollPaneStyle);
        scrollPane.V(listX, 0f, listWidthR, listHeightR);
        scrollPane.i1(true, false);
        stage.P(scrollPane);
        float buttonSize = getHeight() * 0.12f;
        float buttonX = getWidth() - buttonSize;
        float buttonPadding = buttonSize / 2f;
        float buttonStartX = buttonX - buttonPadding;
        float buttonStartY = getHeight() - buttonSize - buttonPadding;
        // The create button sits half a button-size in from the top-right corner. At 720 px high
        // the size is 86.4, so it is inset by 43.2.
        k_2 createRoomRegion = new k_2(buttonStartX, buttonStartY, buttonSize, buttonSize);
        ToggleSwitch createRoomButton = new ToggleSwitch(smallButtonNormal, smallButtonPressed, icCreate, createRoomRegion);
        createRoomButton.l(new j2.c_2() {

            @Override
            public void l(g2.f_2 event, float x, float y) {
                game.goToScreen(ScreenId.ONLINE_GLOBALCHAT);
            }
        });
        stage.P(createRoomButton);
        // The add button goes one size plus a quarter-size lower. At 720 px that is 86.4 + 21.6 =
        // 108 px below the first one.
        float addButtonY = buttonStartY - buttonSize - buttonSize / 4f;
        k_2 addRoomRegion = new k_2(buttonStartX, addButtonY, buttonSize, buttonSize);
        ToggleSwitch addRoomButton = new ToggleSwitch(smallButtonNormal, smallButtonPressed, icAdd, addRoomRegion);
        addRoomButton.l(new j2.c_2() {

            @Override
            public void l(g2.f_2 event, float x, float y) {
                bringToFront(createRoomDialog);
            }
        });
        stage.P(addRoomButton);
        float buttonHeight = getHeight() * 0.13f;
        float buttonWidth = buttonNormal.c() * (buttonHeight / buttonNormal.b());
        float buttonX2 = (getWidth() - buttonWidth) / 2f;
        // The tip button is vertically centred on 36% of the screen height.
        float buttonY = (getHeight() * 0.36f) - (buttonHeight / 2f);
        p1.b_2 buttonFont = FontUtil.loadFont("Special", buttonHeight);
        String buttonText = Localization.get("roomlist_tip_button");
        k_2 buttonRegion = new k_2(buttonX2, buttonY, buttonWidth, buttonHeight);
        tipButton = new TextButton(buttonNormal, buttonPressed, buttonFont, buttonText, buttonRegion);
        tipButton.setLabelColor(titleColor);
        tipButton.l(new j2.c_2() {

            @Override
            public void l(g2.f_2 event, float x, float y) {
                bringToFront(createRoomDialog);
            }
        });
        stage.P(tipButton);
        float tipLabelFontSize = getHeight() * 0.045f;
        float tipLabelWidth = getWidth() * 0.5f;
        float tipLabelX = (getWidth() - tipLabelWidth) / 2f;
        // The tip text starts 2% of the screen height above the top edge of the tip button.
        float tipLabelY = tipButton.K() + tipButton.x() + (getHeight() * 0.02f);
        p1.b_2 fontOswald = FontUtil.loadFont("Oswald", tipLabelFontSize);
        tipLabel = new TextLabel(fontOswald);
        tipLabel.X(titleColor);
        tipLabel.setAlignment(1);
        tipLabel.setWrap(true);
        tipLabel.setWidth(tipLabelWidth);
        tipLabel.setFontScale(tipLabelFontSize);
        tipLabel.c0(tipLabelX, tipLabelY);
        tipLabel.setText(Localization.get("roomlist_tip_text"));
        stage.P(tipLabel);
        // Both tip widgets start hidden. They are shown only after a list response.
        tipButton.l0(false);
        tipLabel.l0(false);
        // The first fire comes 1.5 s after the first list response starts the timer.
        refreshTimer = new CountdownTimer(1.5f, new CountdownTimer.TimerListener() {

            @Override
            public void onElapsed(CountdownTimer timer) {
                requestRooms();
            }
        });
        refreshTimer.setRepeating(false);
        itemBounds = new k_2();
        // Cards are 16% of the screen width, and the other side is scaled by the room texture's
        // proportions. The card font is 20% of that side: 204.8 px wide at 1280, with a 300x200
        // texture, gives 136.5 and a font of about 27.3.
        itemBounds.h(getWidth() * 0.16f);
        itemBounds.g(textureRegion.b() * (itemBounds.c() / textureRegion.c()));
        roomItemStyle.atlas = FontUtil.loadFont("Oswald", itemBounds.e * 0.2f);
        float loadingHeight = getHeight() * 0.3f;
        float loadingWidth = getWidth() * 0.3f;
        float loadingSize = (getWidth() - loadingWidth) / 2f;
        float loadingSizeY = (getHeight() - loadingHeight) / 2f;
        k_2 loadingWidget = new k_2(loadingSize, loadingSizeY, loadingWidth, loadingHeight);
        loadingIcon = new LoadingIcon(icLoading, loadingWidget);
        stage.P(loadingIcon);
        float roomBarHeight = getHeight() * 0.12f;
        // Same rule as the title: 12% of the height, but never wider than 26% of the width.
        float roomBarWidth = roomBar.c() * (roomBarHeight / roomBar.b());
        if (roomBarWidth > getWidth() * 0.26f) {
            roomBarWidth = getWidth() * 0.26f;
            roomBarHeight = roomBar.b() * (roomBarWidth / roomBar.c());
        }
        // The selector sits 2% in from the left edge and 2% down from the top.
        float roomBarX = getWidth() * 0.02f;
        float roomBarY = (getHeight() * 0.98f) - roomBarHeight;
        k_2 roomBarWidget = new k_2(roomBarX, roomBarY, roomBarWidth, roomBarHeight);
        roomTypeFilter = new RoomTypeSelector(roomBar, icPublic, icPrivate, roomBarWidget);
        roomTypeFilter.setListener(new RoomTypeSelector.RoomTypeListener() {

            @Override
            public void onSelected(int type) {
                loadingIcon.l0(true);
                rowIndex = 0;
                roomList.w0();
                tipButton.l0(false);
                tipLabel.l0(false);
                // Only request a new list if the previous switch was at least 500 ms ago
                if (System.currentTimeMillis() - lastClickTime >= 500L) {
                    requestRooms();
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        stage.P(roomTypeFilter);
        DialogScreen.Skin dialogSkin = new DialogScreen.Skin();
        dialogSkin.body = dialogBody;
        dialogSkin.button = buttonNormal;
        dialogSkin.buttonPressed = buttonPressed;
        dialogSkin.buttonDisabled = buttonDisabled;
        dialogSkin.smallButton = smallButtonNormal;
        dialogSkin.smallButtonPressed = smallButtonPressed;
        dialogSkin.closeIcon = icClose;
        dialogSkin.titleColor = titleColor;
        dialogSkin.messageColor = titleColor;
        dialogSkin.buttonLabelColor = titleColor;
        errorDialog = new MessageDialog(stage, dialogSkin);
        // The error dialog can only be left through its OK button, whose listener each error path
        // sets before showing it.
        errorDialog.setCloseOnTap(false);
        errorDialog.setClosable(false);
        // The dialog skin is reused, so its body is swapped before each dialog that needs a
        // different one.
        dialogSkin.body = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, dialogSkin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
        loadingDialog.setMessage(Localization.get("roomlist_netc_text"));
        dialogSkin.body = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, dialogSkin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("quickgame_loading_title"));
        loadingDialog.setMessage(Localization.get("quickgame_loading_text"));
        dialogSkin.body = dialogBody;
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
        dialogSkin.body = dialogBodySimple;
        CreateRoomDialog.Resources2 res = new CreateRoomDialog.Resources2();
        res.skin = dialogSkin;
        res.chatIcon = icCreate;
        res.playersIcon = icPlayers;
        res.clockIcon = icTimer;
        res.typeIcon = icBlindMode;
        res.selector = selector9;
        res.arrowIcon = icArrowRight;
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
        // The field is prefilled with the last password used to create a private room, which
        // sendCreateRoom stores.
        passwordDialog.setText(GameConfig.getInstance().getString("password", ""));
        passwordDialog.getYesButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                // pendingRoom is filled in by onCreateRoomRequested. The password is attached to
                // it only now, at confirmation.
                if (pendingRoom != null) {
                    pendingRoom.password = passwordDialog.getText();
                    sendCreateRoom(pendingRoom);
                }
                passwordDialog.onClose();
            }
        });
        joinPasswordDialog = new PasswordDialog(stage, dialogSkin);
        joinPasswordDialog.getYesButton().setText(Localization.get("dialog_createroom_joinroom"));
        joinPasswordDialog.setText("");
        joinPasswordDialog.getYesButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                String password = joinPasswordDialog.getText();
                sendJoinRoom(pendingRoomId, password);
                joinPasswordDialog.onClose();
            }
        });
        if (game.hasBackButton()) {
            float iconSize = getHeight() * 0.02f;
            float iconHeight = getHeight() * 0.13f;
            float iconWidth = icBack.c() * (iconHeight / icBack.b());
            // The back icon is 13% of the height, capped at 9% of the width, and placed 2% of the
            // height in from the bottom-right corner.
            if (iconWidth > getWidth() * 0.09f) {
                iconWidth = getWidth() * 0.09f;
                iconHeight = icBack.b() * (iconWidth / icBack.c());
            }
            float iconX = (getWidth() - iconWidth) - iconSize;
            float iconY = iconSize;
            Button backButton = new Button(icBack);
            backButton.V(iconX, iconY, iconWidth, iconHeight);
            backButton.l(new j2.c_2() {

                @Override
                public void l(g2.f_2 event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.P(backButton);
        }
        NetManager.getInstance().setListener(new NetManager.Listener() {

            @Override
            public void onConnected() {
                // On connect, and when a connection is already in progress, LEAVEALL is sent first
                // so the player is in no room before the list is requested.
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
            public void onConnectFailed(x4.c_2 errorData) {
                handleConnectionError(errorData);
            }

            @Override
            public void onAlreadyConnecting() {
                leaveAllAndRequestRooms();
            }

            @Override
            public void onAlreadyDisconnected() {
            }
        });
        // Connect is called only after the listener is set, so that callbacks reach this screen.
        NetManager.getInstance().connect();
    }

    private void addRoomItem(int roomId, String password, int playerCount, boolean turnBased, 
                            int timePerTurn, int betifOut, x4.a_2 players) {
        // The same style object is shared by every card. The background is chosen per room just
        // before each card is built, so private rooms get the password texture and the rest get
        // the plain one.
        roomItemStyle.avatarTexture = RoomVisibility.fromCode(betifOut) == RoomVisibility.PRIVATE ? 
            passwordRoomRegion : roomItemRegion;
        PlayerCard item = new PlayerCard(roomItemStyle, new k_2(0f, 0f, itemBounds.d, itemBounds.e));
        item.updatePlayer(roomId, password, playerCount, turnBased, timePerTurn, 
                         RoomVisibility.fromCode(betifOut), players);
        item.l(new j2.c_2() {

            @Override
            public void l(g2.f_2 event, float x, float y) {
                // For private rooms, the id is kept in pendingRoomId and the field is cleared. The
                // join dialog's yes button sends that id, so the value must be set before the
                // dialog is shown.
                if (item.getPlayer() == RoomVisibility.PRIVATE) {
                    pendingRoomId = item.getSeatIndex();
                    joinPasswordDialog.setText("");
                    bringToFront(joinPasswordDialog);
                } else {
                    // A null password means no room_password field is sent at all.
                    sendJoinRoom(item.getSeatIndex(), null);
                }
            }
        });
        roomList.O0(item).d(getWidth() * 0.02f);
        rowIndex++;
        // Start a new row after every third item
        if (rowIndex % 3 == 0) {
            rowIndex = 0;
            roomList.f1();
        }
    }

    private void returnToMainMenu() {
        // The main menu opens a different page depending on whether the connection failed
        MainMenu.currentScreen = connectionFailed ? 2 : 4;
        game.goToScreen(ScreenId.MAIN_MENU);
    }

    private void onCreateRoomRequested(boolean turnBased, int playerCount, int timePerTurn, RoomVisibility type) {
        createRoomDialog.onClose();
        pendingRoom = new RoomConfig(turnBased, playerCount, timePerTurn, type);
        // Public rooms are created at once. Private ones wait for the password dialog, which then
        // sends pendingRoom.
        if (type == RoomVisibility.PUBLIC) {
            sendCreateRoom(pendingRoom);
        } else {
            bringToFront(passwordDialog);
        }
    }

    private void handleCreateRoomResponse(x4.c_2 json) {
        try {
            loadingDialog.onClose();
            // A response without a result field counts as a failure.
            String result = json.J("result", "ERROR");
            if (result.equals("OK")) {
                RoomScreen roomScreen = new RoomScreen(game);
                roomScreen.loadRoom(json.i("room_data"));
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

    private void handleJoinRoomResponse(x4.c_2 json) {
        try {
            // Unlike the create path, the loading dialog is hidden here rather than closed.
            loadingDialog.l0(false);
            String result = json.J("result", "ERROR");
            if (result.equals("OK")) {
                RoomScreen roomScreen = new RoomScreen(game);
                roomScreen.loadRoom(json.i("room_data"));
                game.setScreen(roomScreen);
            } else {
                Log2.error("RoomList", "Error al unirse a sala.");
                // 300, 301 and 302 get specific messages. Any other code, including a missing one,
                // falls back to the generic join error.
                switch(json.A("errorcode")) {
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

    private void handleRoomList(x4.c_2 json) {
        loadingIcon.l0(false);
        // The list and the row counter are reset before parsing, so stale rooms disappear even if
        // the JSON turns out to be malformed.
        rowIndex = 0;
        roomList.w0();
        try {
            x4.a_2 rooms = json.h("rooms");
            for (int i = 0; i < rooms.h(); i++) {
                x4.c_2 room = rooms.d(i);
                int roomId = room.g("room_id");
                String password = room.l("room_name");
                int playerCount = room.g("room_maxplayers");
                boolean turnBased = room.e("room_chat");
                int timePerTurn = room.g("room_playtime");
                int betifOut = room.g("room_type");
                x4.a_2 players = room.h("playersinto");
                // Only rooms of the currently selected type are listed
                if (betifOut == roomTypeFilter.getSelectedType()) {
                    addRoomItem(roomId, password, playerCount, turnBased, timePerTurn, betifOut, players);
                }
            }
            if (!roomList.C0()) {
                // The tip is shown or hidden on every list update, so it goes away as soon as
                // rooms appear.
                tipButton.l0(true);
                tipLabel.l0(true);
            } else {
                tipButton.l0(false);
                tipLabel.l0(false);
            }
        } catch (Exception e) {
            Log2.error("RoomList", "Error al procesar lista de salas: " + e.getMessage());
        }
        // The refresh timer does not repeat, so it is restarted only here; the room list is polled
        // again 1.5 s after each list response, even one that failed to parse. Polling stops if no
        // list response ever arrives.
        refreshTimer.start();
    }

    private void sendCreateRoom(RoomConfig config) {
        bringToFront(loadingDialog);
        x4.c_2 request = new x4.c_2();
        request.O("action", ActionType.CREATE_ROOM.name());
        request.M("room_maxplayers", config.maxPlayers);
        request.P("room_chat", config.chatEnabled);
        request.M("room_playtime", config.playtime);
        request.M("room_type", config.visibility.code);
        // Only private rooms carry a password. It is also saved in the config, so the next
        // creation starts with the same text.
        if (config.visibility == RoomVisibility.PRIVATE) {
            request.O("room_password", config.password);
            GameConfig.getInstance().setString("password", config.password);
        }
        NetManager.getInstance().send(request);
    }

    private void sendJoinRoom(int roomId, String password) {
        bringToFront(loadingDialog);
        x4.c_2 request = new x4.c_2();
        request.O("action", ActionType.JOIN_ROOM.name());
        request.M("room_id", roomId);
        if (password != null) {
            request.O("room_password", password);
        }
        NetManager.getInstance().send(request);
    }

    private void requestRooms() {
        x4.c_2 request = MessageFactory.createActionMessage(ActionType.REQ_ROOMS);
        request.M("type", roomTypeFilter.getSelectedType());
        NetManager.getInstance().send(request);
    }

    private void leaveAllAndRequestRooms() {
        x4.c_2 leaveAll = MessageFactory.createActionMessage(ActionType.LEAVEALL);
        NetManager.getInstance().send(leaveAll);
        requestRooms();
    }

    private void handleConnectionError(x4.c_2 json) {
        loadingIcon.l0(false);
        loadingDialog.l0(false);
        // -1 is used when errorcode is missing, so that case ends up in the unknown-error branch.
        int errorCode = json.B("errorcode", -1);
        DialogScreen dialog;
        // Code 700 uses the two-button dialog: update opens the update page and back goes straight
        // to the main menu. Both leave this screen.
        if (errorCode == 700) {
            connectionErrorDialog.setTitle(Localization.get("connection_error_160_title"));
            connectionErrorDialog.setMessage(Localization.get("connection_error_160_text"));
            dialog = connectionErrorDialog;
        } else if (errorCode == 600) {
            // Multiplayer ban: the message shows when the ban ends
            errorDialog.setTitle(Localization.get("ban_multiplayer_title"));
            long timeEnd = Long.parseLong(json.J("time_end", ""));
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
        // This is set after the dialog is shown. returnToMainMenu and onBackPressed read it to
        // choose the menu page and to allow leaving.
        connectionFailed = true;
    }

    private void handleConnectionLost() {
        loadingIcon.l0(false);
        loadingDialog.l0(false);
        errorDialog.setTitle(Localization.get("general_error"));
        errorDialog.setMessage(Localization.get("online_connection_lose"));
        errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {

            @Override
            public void clicked(TextButton button) {
                returnToMainMenu();
            }
        });
        bringToFront(errorDialog);
        // After a dropped connection, pressing OK or back returns to the main menu, because
        // connectionFailed is now true.
        connectionFailed = true;
    }

    @Override
    public void update(float dt) {
        refreshTimer.update(dt);
        // At most one message is handled per frame, and the timer is advanced before it. Actions
        // other than these three are ignored. Parse failures are logged together with the raw
        // message and the frame continues.
        String message = NetManager.getInstance().pollMessage();
        if (message != null) {
            try {
                x4.c_2 json = new x4.c_2(message);
                ActionType action = ActionType.fromName(json.l("action"));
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

    @Override
    public void onBackPressed(DialogScreen dialog) {
        // Backing out of the loading dialog first sends LEAVEALL, so a create or join still in
        // progress is abandoned on the server. While connected, back on any other dialog does
        // nothing.
        if (dialog == loadingDialog) {
            x4.c_2 leaveAll = MessageFactory.createActionMessage(ActionType.LEAVEALL);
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
