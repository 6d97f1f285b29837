/*
 * Runs the global chat room screen. The constructor lays out a framed window with a message list,
 * a members list, a text input and a send button. It also prepares the status dialogs, starts a
 * repeating ACTIVE ping and asks NetManager to connect. Connection callbacks either send
 * JOIN_GLOBALCHAT or show an error dialog, while update() polls at most one server message per
 * call and dispatches it by its action to the join, member-join, member-leave and chat-message
 * handlers. Those handlers fill the two VerticalGroups, keep the chat at 40 rows and follow the
 * newest row when the reader is near the bottom. Every way out goes through exitToLobby(), which
 * picks the main menu or the room list from the returnToMainMenu flag that connection failures
 * set.
 */
package app.globalchat;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.game.BanFormatter;
import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.CountdownTimer;
import app.game2.MessageFactory;
import app.mainmenu.BaseScreen;
import app.mainmenu.MainMenu;
import app.screens.DialogScreen;
import app.screens.ConfirmDialog;
import app.screens.LoadingDialog;
import app.screens.MessageDialog;
import app.screens.StatsDialog;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import game.ui.cooldown.Game;
import game.ui.cooldown.GameHolder;
import game.ui.cooldown.ScreenId;
import game.ui.cooldown.StatsLoader;
import com.badlogic.gdx.math.Rectangle;
import ui.text.EditField;
import json.JsonArray;
import json.JsonObject;
import util.Log2;
import ui.Button;
import ui.TextButton;
import ui.game.ActionRow;
import ui.game.TitledItemPanel;
import widgets.BackgroundImage;
import widgets.Keyboard;
import widgets.TextLabel;

public class GlobalChatScreen extends BaseScreen implements StatsLoader {

    /**
     * Distance in pixels, 10% of the window height, within which the message scroll counts as
     * being at the bottom, so that new messages keep it pinned there.
     */
    private float scrollThreshold;
    /**
     * Gap between chat rows, 10% of a row's height; removeFirstMessage() also subtracts it
     * together with a removed row's height when trimming the list.
     */
    private float itemSpacing;
    /**
     * Time in ms when the constructor finished building the screen; exitToLobby() compares it
     * against 60 seconds.
     */
    private long connectTime;
    /**
     * Time in ms of the last accepted outgoing chat message, used for the 1.2 second send limit;
     * it starts at 0, so the first send always passes.
     */
    private long lastMessageTime;

    /**
     * Number of rows in messageList as counted by addMessage() and removeFirstMessage(); it is
     * kept at 40 or less.
     */
    private int chatLineCount = 0;


    /**
     * True while contentPanel is slid up for text entry on non-desktop platforms, so update()
     * knows to slide it back once the keyboard hides.
     */
    private boolean inputPanelShown = false;
    /**
     * Set by connection failures and losses. It makes exitToLobby() go to the main menu instead of
     * the room list, and it lets onBackPressed() exit from any dialog.
     */
    private boolean returnToMainMenu = false;

    /**
     * Atlas region drawn behind each chat row, handed to every ActionRow.
     */
    private TextureRegion chatMessageBody;
    /**
     * Holds the whole chat window and is moved as one unit when the input gains or loses focus;
     * the background, border and back button are added to the stage directly and stay in place.
     */
    private Group contentPanel;
    private EditField chatInput;
    private MessageDialog errorDialog;
    private LoadingDialog loadingDialog;
    /**
     * Dialog filled and shown by loadStats().
     */
    private StatsDialog choiceDialog;
    private ConfirmDialog connectionErrorDialog;
    private VerticalGroup membersList;
    private ScrollPane membersScroll;
    private VerticalGroup messageList;
    private ScrollPane messageScroll;
    /**
     * Size templates: only their width and height are used, as the entry size and the font height
     * for member entries and chat rows.
     */
    private Rectangle memberItemStyle;
    private Rectangle messageItemStyle;

    /**
     * All positions below are fractions of the window image's size, and that image is scaled from
     * the screen height, so the layout follows the screen size.
     */
    public GlobalChatScreen(Game holder) {
        super(holder);

        TextureAtlas menuAtlas = ImageLoader.loadImage("gui.atlas");

        TextureRegion buttonNormal   = menuAtlas.findRegion("button_normal");
        AtlasRegion buttonPressed    = menuAtlas.findRegion("button_pressed");
        AtlasRegion dialogBody       = menuAtlas.findRegion("dialog_body");
        AtlasRegion dialogBodySimple = menuAtlas.findRegion("dialog_body_simple");
        TextureRegion windowEmpty    = menuAtlas.findRegion("window_empty");
        AtlasRegion scrollBar        = menuAtlas.findRegion("scroll_bar");
        AtlasRegion chatLineH        = menuAtlas.findRegion("chat_line_h");
        AtlasRegion chatLineV        = menuAtlas.findRegion("chat_line_v");
        AtlasRegion inputBackground  = menuAtlas.findRegion("textfield9");
        AtlasRegion inputCursor      = menuAtlas.findRegion("textfield_indicator");
        AtlasRegion smallButtonNormal = menuAtlas.findRegion("button_small_normal");
        AtlasRegion smallButtonPressed = menuAtlas.findRegion("button_small_pressed");
        AtlasRegion icClose          = menuAtlas.findRegion("icon_close");
        TextureRegion icBack         = menuAtlas.findRegion("icon_back");
        chatMessageBody = menuAtlas.findRegion("chat_message_body");

        // The background and border are added straight to the stage, outside contentPanel, so they
        // do not move when the panel slides.
        TextureRegion mbgToStage = ImageLoader.loadAnimation("background_green.png");
        TextureRegion mbgBorder  = ImageLoader.loadAnimation("background_border.png");
        BackgroundImage mainBackground = new BackgroundImage(this, mbgToStage);
        mainBackground.setPosition(0f, 0f);
        stage.addActor(mainBackground);
        Actor mainBorder = new Image(mbgBorder);
        mainBorder.setBounds(0f, 0f, getWidth(), getHeight());
        stage.addActor(mainBorder);

        contentPanel = new Group();
        contentPanel.setBounds(0f, 0f, getWidth(), getHeight());
        // With transform off, the group is drawn by offsetting its children, without rotation or
        // scale; the slide animations only change its position, which this allows.
        contentPanel.setTransform(false);

        // The window takes 90% of the screen height, keeps the region's aspect ratio and is
        // centred; e.g. a 1280x720 screen and an 800x600 region give h = 648, w = 800 * 648 / 600
        // = 864 and x = (1280 - 864) / 2 = 208.
        float h = getHeight() * 0.9f;
        float w = windowEmpty.getRegionWidth() * (h / windowEmpty.getRegionHeight());
        float x = (getWidth() - w) / 2f;
        float y = (getHeight() - h) / 2f;
        Actor windowEmptyImage = new Image(windowEmpty);
        windowEmptyImage.setBounds(x, y, w, h);
        contentPanel.addActor(windowEmptyImage);

        float labelSize = h * 0.04f;
        // The title's reference point is at 88% of the window height, and the label's y is set one
        // label height below that point.
        float labelY = windowEmptyImage.getY()+(windowEmptyImage.getHeight() * 0.88f) - labelSize;
        TextLabel titleLabel = new TextLabel(FontUtil.loadFont("Oswald", labelSize));
        titleLabel.setFontSize(labelSize);
        titleLabel.setPosition(x, labelY);
        titleLabel.setText(Localization.get("globalchat_title"));
        titleLabel.setWidth(w*0.7f);
        titleLabel.setAlignment(1);
        contentPanel.addActor(titleLabel);

        // The separator is 90% of the window wide and centred, with its bottom at 22% and a
        // thickness of 3% of the window height; its top edge is therefore at 25%, where both lists
        // and the vertical line begin.
        float horzLineH = windowEmptyImage.getHeight() * 0.03f;
        float horzLineW = windowEmptyImage.getWidth() * 0.9f;
        float horzLineX = windowEmptyImage.getX() + ((windowEmptyImage.getWidth() - horzLineW) / 2f);
        float horzLineY = windowEmptyImage.getY() + (windowEmptyImage.getHeight() * 0.22f);
        Actor horzLine = new Image(chatLineH);
        horzLine.setBounds(horzLineX, horzLineY, horzLineW, horzLineH);
        contentPanel.addActor(horzLine);

        float vertLineH = windowEmptyImage.getHeight() * 0.68f;
        float vertLineW = horzLineH; // Notar que deberia ser igual al height original antes de escalar (horzLineH = windowEmptyImage.getHeight() * 0.03f).
        // The divider at 70% of the window width separates the message area (10% to 70%) from the
        // members area, which starts at 73.5%; it runs from 25% up to 93% of the window height.
        float vertLineX = windowEmptyImage.getX()+(windowEmptyImage.getWidth()*0.7f);
        float vertLineY = horzLine.getY()+horzLine.getHeight();
        Actor vertLine = new Image(chatLineV);
        vertLine.setBounds(vertLineX, vertLineY, vertLineW, vertLineH);
        contentPanel.addActor(vertLine);

        // The input is 9% of the window high and half its width, starting 15% from the left and
        // 12% from the bottom, just under the separator.
        float inputSize = windowEmptyImage.getHeight() * 0.09f;
        float inputW = windowEmptyImage.getWidth() * 0.5f;
        float inputX = windowEmptyImage.getX()+(windowEmptyImage.getWidth() * 0.15f);
        float inputY = windowEmptyImage.getY() + (windowEmptyImage.getHeight() * 0.12f);
        EditField.Style inputStyle = new EditField.Style();
        inputStyle.font = FontUtil.loadFont("Oswald", inputSize);
        inputStyle.background = inputBackground;
        inputStyle.cursorRegion = inputCursor;
        Rectangle inputRect = new Rectangle(inputX, inputY, inputW, inputSize);
        chatInput = new EditField(inputStyle, inputRect);
        // Text is capped at 170 characters, and focus stays after Enter so several messages can be
        // typed in a row.
        chatInput.setMaxLength(170);
        chatInput.setUnfocusOnEnter(false);
        chatInput.setListener(new EditField.TextFieldListener() {
            @Override
            public void onFocusGained() {
                // On desktop the panel never moves. Elsewhere it slides up by half the screen
                // height over 0.15 s so the input stays clear of the keyboard, and inputPanelShown
                // records that it is up.
                if (Gdx.app.getType() == ApplicationType.Desktop) {
                    return;
                }
                contentPanel.addAction(
                        sequence(
                                moveTo(0f, getHeight() * 0.5f, 0.15f)));
                inputPanelShown = true;
            }

            @Override
            public void onFocusLost() {
                if (Gdx.app.getType() == ApplicationType.Desktop) {
                    return;
                }
                contentPanel.addAction(
                        sequence(
                                moveTo(0f, 0f, 0.15f)));
                inputPanelShown = false;
            }

            @Override
            public void onEnter() {
                // Enter and the send button both go through sendMessage(), so the empty check and
                // the rate limit apply to either.
                sendMessage(chatInput);
            }
        });
        contentPanel.addActor(chatInput);

        // The send button is 1.3 times the input height, with a width taken from the region's
        // aspect ratio. It sits 3% of the input width to the right of the input and drops by 14%
        // of its own height to line up with it.
        float buttonSize = chatInput.getHeight() * 1.3f;
        float buttonW = buttonNormal.getRegionWidth() * (buttonSize / buttonNormal.getRegionHeight());
        float buttonX = chatInput.getX() + chatInput.getWidth() + chatInput.getWidth() * 0.03f;
        float buttonY = chatInput.getY() - buttonSize * 0.14f;
        Rectangle buttonRect = new Rectangle(buttonX, buttonY, buttonW, buttonSize);
        TextButton sendButton = new TextButton(buttonNormal, buttonPressed, FontUtil.loadFont("Special", buttonSize),Localization.get("globalchat_send"), buttonRect);
        sendButton.setLabelColor(Color.WHITE);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendMessage(chatInput);
            }
        });
        contentPanel.addActor(sendButton);

        // contentPanel is added after the background and border, so it is drawn over them.
        stage.addActor(contentPanel);

        // DIALOGS
        DialogScreen.Skin skin = new DialogScreen.Skin();
        // One Skin object is used for every dialog below; before a dialog that needs the plain
        // body instead of the framed one, only frameRegion is switched.
        skin.frameRegion        = dialogBody;
        skin.buttonRegion      = buttonNormal;
        skin.buttonPressedRegion = buttonPressed;
        skin.switchOnRegion = smallButtonNormal;
        skin.switchOffRegion = smallButtonPressed;
        skin.switchKnobRegion  = icClose;
        skin.titleColor        = Color.WHITE;
        skin.messageColor      = Color.WHITE;
        skin.accentColor       = Color.WHITE;

        // This dialog can't be closed by tapping or by the close control; the only way out is its
        // OK button, whose listener each error path sets before showing it.
        errorDialog = new MessageDialog(stage, skin);
        errorDialog.setCloseOnTap(false);
        errorDialog.setClosable(false);

        skin.frameRegion = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, skin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("globalchat_netc_title"));
        loadingDialog.setMessage(Localization.get("globalchat_netc_text"));

        // The stats dialog is built with the same skin and shown by loadStats().
        choiceDialog = new StatsDialog(stage, skin);

        skin.frameRegion = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, skin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
        loadingDialog.setMessage(Localization.get("roomlist_netc_text"));

        skin.frameRegion = dialogBodySimple;
        loadingDialog = new LoadingDialog(stage, skin);
        loadingDialog.setClosable(false);
        loadingDialog.setCloseOnTap(false);
        loadingDialog.setTitle(Localization.get("globalchat_netc_title"));
        loadingDialog.setMessage(Localization.get("globalchat_netc_text"));

        skin.frameRegion = dialogBody;
        connectionErrorDialog = new ConfirmDialog(stage, skin);
        connectionErrorDialog.setCloseOnTap(false);
        connectionErrorDialog.setClosable(false);
        // This is the dialog shown for error code 700. Yes opens the store and then leaves; No
        // just leaves.
        connectionErrorDialog.getYesButton().setText(Localization.get("connection_error_update"));
        connectionErrorDialog.getYesButton().setListener(new TextButton.TextButtonListener() {
            @Override
            public void clicked(TextButton button) {
                game.openStore();
                exitToLobby();
            }
        });
        connectionErrorDialog.getNoButton().setText(Localization.get("connection_error_back"));
        connectionErrorDialog.getNoButton().setListener(new TextButton.TextButtonListener() {
            @Override
            public void clicked(TextButton button) {
                exitToLobby();
            }
        });

        // The loading dialog is shown only if there is no live connection yet;
        // handleJoinGlobalChat() and the error handlers close it.
        if (!NetManager.getInstance().isConnected()) {
            bringToFront(loadingDialog);
        }

        // Sends an ACTIVE action every 20 seconds, repeating; it is registered with
        // addUpdatable(), so the screen holds it for as long as it lives.
        CountdownTimer activeTimer = new CountdownTimer(20f, new CountdownTimer.TimerListener() {
            @Override
            public void onElapsed(CountdownTimer timer) {
                NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.ACTIVE));
            }
        });
        activeTimer.setRepeating(true);
        activeTimer.start();
        addUpdatable(activeTimer);

        // The members header shares the x of the members list, 73.5% of the window width, and sits
        // at 82% of its height.
        float memberLabelX = windowEmptyImage.getX() + (windowEmptyImage.getWidth() * 0.735f);
        float memberLabelY = windowEmptyImage.getY() + (windowEmptyImage.getHeight() * 0.82f);
        float memberLabelSize = windowEmptyImage.getHeight() * 0.04f;
        TextLabel memberLabel = new TextLabel(FontUtil.loadFont("Oswald", memberLabelSize));
        memberLabel.setText(Localization.get("globalchat_members"));
        memberLabel.setAlignment(8);
        memberLabel.setFontSize(memberLabelSize);
        memberLabel.setPosition(memberLabelX, memberLabelY);
        contentPanel.addActor(memberLabel);

        // Both scroll panes share this style, which only sets a vertical knob; horizontal
        // scrolling is turned off on each, so rows only scroll vertically.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        scrollStyle.vScrollKnob = new TextureRegionDrawable(scrollBar);
        float membersListH = windowEmptyImage.getHeight() * 0.55f;
        float membersListW = windowEmptyImage.getWidth() * 0.18f;
        membersList = new VerticalGroup();
        membersList.pad(getHeight() * 0.028f);
        membersList.setBounds(0f, 0f, membersListW, membersListH);
        // In libGDX, 10 is top-left alignment, so member entries stack from the top along the left
        // edge; the message list uses 2, which is top and centred horizontally.
        membersList.align(10);
        float menbersListX = windowEmptyImage.getX() + (windowEmptyImage.getWidth() * 0.735f);
        float menbersListY = windowEmptyImage.getY() + (windowEmptyImage.getHeight() * 0.25f);
        membersScroll = new ScrollPane(membersList, scrollStyle);
        // The pane takes the size given to the group, 18% by 55% of the window, placed 73.5%
        // across and 25% up.
        membersScroll.setBounds(menbersListX, menbersListY, membersList.getWidth(), membersList.getHeight());
        membersScroll.setScrollingDisabled(true, false);
        contentPanel.addActor(membersScroll);

        float messagesListH = windowEmptyImage.getHeight() * 0.55f;
        float messagesListW = windowEmptyImage.getWidth() * 0.6f;
        messageList = new VerticalGroup();
        messageList.pad(getHeight() * 0.028f);
        messageList.setBounds(0f, 0f, messagesListW, messagesListH);
        messageList.align(2);
        float messagesListX = windowEmptyImage.getX() + (windowEmptyImage.getWidth() * 0.1f);
        float messagesListY = windowEmptyImage.getY() + (windowEmptyImage.getHeight() * 0.25f);
        messageScroll = new ScrollPane(messageList, scrollStyle);
        messageScroll.setBounds(messagesListX, messagesListY, messageList.getWidth(), messageList.getHeight());
        messageScroll.setScrollingDisabled(true, false);
        contentPanel.addActor(messageScroll);

        // Member entries are as wide as the members list and 5% of the window high; chat rows are
        // as wide as the message list and 15% high.
        memberItemStyle = new Rectangle(0f, 0f, membersList.getWidth(), windowEmptyImage.getHeight() * 0.05f);
        messageItemStyle = new Rectangle(0f, 0f, messageList.getWidth(), windowEmptyImage.getHeight() * 0.15f);

        // For example, with a 648 px window a chat row is 97.2 px, the spacing is 9.72 px and the
        // follow threshold is 64.8 px.
        itemSpacing = messageItemStyle.getHeight() * 0.1f;
        scrollThreshold = windowEmptyImage.getHeight() * 0.1f;
        messageList.space(itemSpacing);

        holder.prepare();
        // Marks when the screen was built; leaving more than 60 s after this makes exitToLobby()
        // call game.onTimeout() first.
        connectTime = System.currentTimeMillis();

        if (holder.hasBackButton()) {
            // The back icon is 13% of the screen high and sits in the bottom-right corner with a
            // 2% margin. If its aspect ratio would make it wider than 9% of the screen, the width
            // is clamped and the height recomputed; e.g. a 200x100 icon on a 1280x720 screen first
            // gives 187.2 x 93.6, which is clamped to 115.2 x 57.6.
            float backMargin = getHeight() * 0.02f;
            float backIconH = getHeight() * 0.13f;
            float backIconW = icBack.getRegionWidth() * (backIconH / icBack.getRegionHeight());
            if (backIconW > getWidth() * 0.09f) {
                backIconW = getWidth() * 0.09f;
                backIconH = backIconW / icBack.getRegionWidth() * icBack.getRegionHeight();
            }
            float backX = getWidth() - backIconW - backMargin;
            float backY = backMargin;
            Button backButton = new Button(icBack);
            backButton.setBounds(backX, backY, backIconW, backIconH);
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onExitRequested();
                }
            });
            stage.addActor(backButton);
        }

        // onConnected and onAlreadyConnected both request the chat join, while failure and loss
        // switch the screen into error mode; the plain disconnect callbacks do nothing here.
        NetManager.getInstance().setListener(new NetManager.Listener() {
            @Override
            public void onConnected() {
                joinGlobalChat();
            }

            @Override
            public void onConnectionLost() {
                handleConnectionLost();
            }

            @Override
            public void onAlreadyConnected() {
                joinGlobalChat();
            }

            @Override
            public void onAlreadyDisconnected() {
            }

            @Override
            public void onConnectFailed(JsonObject message) {
                handleConnectionError(message);
            }

            @Override
            public void onDisconnected() {
            }

        });
        // The connection is started only after the listener is in place.
        NetManager.getInstance().connect();
    }

    /**
     * Each call first keeps the input panel in step with the keyboard and then handles at most one
     * queued server message, so a burst of messages is spread over several updates.
     */
    @Override
    public void update(float delta) {
        //verifica que el teclado sea visible
        if (!Keyboard.isShown() && inputPanelShown) {
            contentPanel.addAction(sequence(moveTo(0f, 0f, 0.15f)));
            inputPanelShown = false;
        }
        //keyboard button gone
        if (!Keyboard.isShown()) {
            chatInput.setFocused(false);
        }

        String msg = NetManager.getInstance().pollMessage();
        if (msg != null) {
            try {
                // The action name is mapped to an ActionType. Anything that fails to parse or map
                // lands in the catch below and is only logged, so one bad message does not stop
                // later ones.
                JsonObject message = new JsonObject(msg);
                String actionName = message.getString("action");
                ActionType action = ActionType.fromName(actionName);
                switch (action) {

                    case JOIN_GLOBALCHAT:
                        handleJoinGlobalChat(message);
                        break;

                    case GLOBALCHAT_JOIN:
                        handlePlayerJoin(message);
                        break;

                    case GLOBALCHAT_LEAVE:
                        handlePlayerLeave(message);
                        break;

                    case PLAYER_MESSAGE:
                        handleChatMessage(message);
                        break;

                    default:
                        Log2.warn("GlobalChat", "No existe un procedimiento para la accion recibida: " + actionName);
                        break;
                }
            } catch (Exception ex) {
                Log2.error("GlobalChat", "Error al procesar mensaje del servidor: [" + ex.getClass().getSimpleName() + "] " + ex.getMessage());
            }
        }
    }

    /**
     * Appends one member entry at the bottom of the list, with a font as tall as the entry.
     */
    private void addMember(int id, String avatar, String nick) {
        Actor member = new TitledItemPanel(
                FontUtil.loadFont("Oswald", memberItemStyle.height),
                id,
                avatar,
                nick,
                memberItemStyle);

        membersList.addActor(member);
    }

    /**
     * The counter is raised before the check, so the 41st row first removes the oldest and brings
     * the count back to 40, and only then is the new row added. History loaded in
     * handleJoinGlobalChat() also goes through here, so only the last 40 rows of it remain.
     */
    private void addMessage(int id, String avatar, String nick, String message) {
        chatLineCount++;

        if (chatLineCount > 40) {
            removeFirstMessage();
        }

        // The row receives this screen, which is the StatsLoader whose loadStats() opens a
        // player's stats.
        Actor messageActor = new ActionRow(
                this,
                id,
                avatar,
                nick,
                message,
                chatMessageBody,
                FontUtil.loadFont("Oswald", messageItemStyle.height),
                messageItemStyle);

        messageList.addActor(messageActor);
    }

    /**
     * Leaving more than 60000 ms after connectTime first reports a timeout to game. Then
     * returnToMainMenu picks the target: either the main menu, after sending LEAVEALL and setting
     * MainMenu.sCurrentScreen, or the online room list.
     */
    private void exitToLobby() {
        if (System.currentTimeMillis() - connectTime > 60000L) {
            game.onTimeout();
        }
        // PUNTO DE VUELTA AL LOBBY
        if (returnToMainMenu) {
            NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.LEAVEALL));
            MainMenu.sCurrentScreen = 2;
            game.setScreen(ScreenId.MAIN_MENU);
        } else {
            game.setScreen(ScreenId.ONLINE_ROOMLIST);
        }
    }

    /**
     * A missing result counts as OK here, unlike the join reply, where it defaults to ERROR.
     */
    private void handleChatMessage(JsonObject message) {
        try {
            String result = message.optString("result", "OK");
            if (result.equals("OK")) {
                String content = message.getString("message");
                JsonObject player = message.getObject("player");
                int playerId = player.getInt("id");
                String avatar = player.getString("avatar");
                String nick = player.getString("nick");

                // Whether the view is within scrollThreshold of the bottom is measured before the
                // row is added. For example, maxY 500 and scrollY 460 with a threshold of 64.8
                // give 40 <= 64.8, so the view follows; scrollY 300 gives 200 and leaves the view
                // where the reader is.
                boolean up = messageScroll.getMaxY() - messageScroll.getScrollY() <= scrollThreshold;
                addMessage(playerId, avatar, nick, content);

                // layout() is needed so that getMaxY() includes the new row before the view
                // scrolls to it.
                messageScroll.layout();
                if (up) {
                    messageScroll.setScrollY(messageScroll.getMaxY());
                }
            } else {
                // Failure replies carry an errorcode, and only 601 is acted on: it shows the chat
                // ban notice with the end time from time_end, or 0 if that is absent. Other codes
                // show nothing.
                int error = message.optInt("errorcode", -1);
                if (error == 601) {
                    long banTimeEnd = message.optLong("time_end", 0L);
                    BanFormatter.showBanMessage(Localization.get("ban_chat_notification_text"), banTimeEnd);
                }
            }
        } catch (Exception ex) {
            Log2.error("GlobalChat", "Error al procesar mensaje ChatMessage: (" + ex.getClass().getSimpleName() + ") " + ex.getMessage());
        }
    }

    /**
     * Handles the reply to JOIN_GLOBALCHAT, and the loading dialog closes whatever the result. On
     * OK, members and recent messages are loaded and the scroll jumps to the newest row;
     * updateVisualScroll() makes that jump immediate instead of animated.
     */
    private void handleJoinGlobalChat(JsonObject message) {
        try {
            loadingDialog.onClose();
            if (message.optString("result", "ERROR").equals("OK")) {

                JsonArray members = message.getArray("members");
                JsonArray messages = message.getArray("messages");

                for (int i = 0; i < members.size(); ++i) {
                    JsonObject jm = members.get(i);
                    addMember(jm.getInt("id"), jm.getString("avatar"), jm.getString("nick"));
                }

                for (int i = 0; i < messages.size(); ++i) {
                    JsonObject jm = messages.get(i);
                    JsonObject player = jm.getObject("player");
                    addMessage(player.getInt("id"), player.getString("avatar"), player.getString("nick"), jm.getString("message"));
                }

                messageScroll.layout();
                messageScroll.setScrollY(messageScroll.getMaxY());
                messageScroll.updateVisualScroll();
            } else {
                errorDialog.setTitle(Localization.get("general_error"));

                // Error code 500 gets the chat-full text, and any other code, or none, gets the
                // generic unknown-error text. Either way the only choice is OK, which leaves the
                // screen.
                if (message.optInt("errorcode", -1) != 500) {
                    errorDialog.setMessage(Localization.get("general_error_unknown"));
                } else {
                    errorDialog.setMessage(Localization.get("globalchat_filled"));
                }

                errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {
                    @Override
                    public void clicked(TextButton button) {
                        exitToLobby();
                    }
                });
                bringToFront(errorDialog);
            }
        } catch (Exception ex) {
            Log2.error("GlobalChat", "Error al procesar mensaje inicial: (" + ex.getClass().getSimpleName() + ") " + ex.getMessage());
        }
    }

    /**
     * Adds the joining player from the player object; if id, avatar or nick is missing, no entry
     * is added and the error is logged.
     */
    private void handlePlayerJoin(JsonObject message) {
        try {
            JsonObject player = message.getObject("player");
            addMember(player.getInt("id"), player.getString("avatar"), player.getString("nick"));
        } catch (Exception ex) {
            Log2.error("GlobalChat", "Error al procesar mensaje PlayerJoin: (" + ex.getClass().getSimpleName() + ") " + ex.getMessage());
        }
    }

    /**
     * Only the members entry is removed; rows the player already posted stay in the chat.
     */
    private void handlePlayerLeave(JsonObject message) {
        try {
            removePlayerMessages(message.getInt("player_id"));
        } catch (Exception ex) {
            Log2.error("GlobalChat", "Error al procesar mensaje PlayerLeave: (" + ex.getClass().getSimpleName() + ") " + ex.getMessage());
        }
    }

    /**
     * Removes the oldest chat row and lowers scrollY by that row's height plus the spacing, so the
     * rows on screen keep their place when the content above them shrinks. It is called only when
     * the count exceeds 40, so the list has a first child here.
     */
    private void removeFirstMessage() {
        Actor firstMessage = (ActionRow) messageList.getChildren().first();
        messageList.removeActor(firstMessage);
        messageList.invalidate();
        messageScroll.setScrollY(messageScroll.getScrollY() - (firstMessage.getHeight() + itemSpacing));
        messageScroll.updateVisualScroll();
        chatLineCount--;
    }

    // Removes the member entry with the given player id from the members list
    private void removePlayerMessages(int id) {
        Array<Actor> children = membersList.getChildren();
        // The search stops at the first entry whose index equals the id; children that are not
        // TitledItemPanel are skipped.
        for (int i = 0; i < children.size; i++) {

            if (children.get(i) instanceof TitledItemPanel) {
                TitledItemPanel member = (TitledItemPanel) children.get(i);
                if (member.index == id) {
                    membersList.removeActor(member);
                    membersList.invalidate();
                    return;
                }
            }
        }
    }

    /**
     * Trimmed text that is empty is ignored and left in the field. Otherwise the field is cleared
     * before the rate check, so a message sent within 1200 ms of the last accepted one is dropped
     * with a toast instead of being kept. Only accepted sends update lastMessageTime, so repeated
     * fast attempts do not extend the wait.
     */
    private void sendMessage(EditField textInput) {
        String message = textInput.getText().trim();
        if (message.isEmpty()) {
            return;
        }
        textInput.setText("");
        if (System.currentTimeMillis() - lastMessageTime < 1200L) {
            GameHolder.getInstance().showToast(Localization.get("globalchat_very_fast"));
            return;
        }
        lastMessageTime = System.currentTimeMillis();
        JsonObject jobj = new JsonObject();
        jobj.put("action", ActionType.PLAYER_MESSAGE);
        jobj.put("message", message);
        NetManager.getInstance().send(jobj);
    }

    /**
     * Sent from both the connected and the already-connected callbacks; the reply arrives through
     * update() and is handled by handleJoinGlobalChat().
     */
    private void joinGlobalChat() {
        NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.JOIN_GLOBALCHAT));
    }

    /**
     * Marks the screen for return to the main menu and closes the loading dialog, then picks a
     * dialog by errorcode: 700 gets the store-or-back confirmation, 600 the multiplayer ban
     * message, and anything else the unknown connection error. The ban and unknown dialogs both
     * leave through their OK button.
     */
    private void handleConnectionError(JsonObject message) {
        try {
            returnToMainMenu = true;
            loadingDialog.onClose();
            int code = message.optInt("errorcode", -1);
            if (code == 700) {
                connectionErrorDialog.setTitle(Localization.get("connection_error_160_title"));
                connectionErrorDialog.setMessage(Localization.get("connection_error_160_text"));
                bringToFront(connectionErrorDialog);
            } else if (code == 600) {
                errorDialog.setTitle(Localization.get("ban_multiplayer_title"));
                // time_end is read as a string and parsed to a long; if it is missing or not a
                // number, parsing throws and the catch below ends the method before this dialog is
                // shown.
                long timeEnd = Long.parseLong(message.optString("time_end", ""));
                errorDialog.setMessage(BanFormatter.formatBanMessage(Localization.get("ban_multiplayer_text"), timeEnd));
                errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {
                    @Override
                    public void clicked(TextButton button) {
                        exitToLobby();
                    }
                });
                bringToFront(errorDialog);
            } else {
                errorDialog.setTitle(Localization.get("connection_error_unknown_title"));
                errorDialog.setMessage(Localization.get("connection_error_unknown_text"));
                errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {
                    @Override
                    public void clicked(TextButton button) {
                        exitToLobby();
                    }
                });
                bringToFront(errorDialog);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Like the error path, this sets returnToMainMenu, so the OK button leads to the main menu
     * rather than the room list.
     */
    private void handleConnectionLost() {
        returnToMainMenu = true;
        loadingDialog.onClose();
        errorDialog.setTitle(Localization.get("general_error"));
        errorDialog.setMessage(Localization.get("online_connection_lose"));
        errorDialog.getOkButton().setListener(new TextButton.TextButtonListener() {
            @Override
            public void clicked(TextButton button) {
                exitToLobby();
            }
        });
        bringToFront(errorDialog);
    }

    /**
     * Characters go to the chat input first. When it takes one, the method returns false without
     * calling the base screen; otherwise the base screen handles the character.
     */
    @Override
    public boolean keyTyped(char c) {
        if (chatInput.keyTyped(c)) {
            return false;
        }
        return super.keyTyped(c);
    }

    /**
     * Key releases are passed to the input's keyDown(); when it handles the key, the base screen's
     * keyUp() is not called.
     */
    @Override
    public boolean keyUp(int keycode) {
        if (chatInput.keyDown(keycode)) {
            return false;
        }
        return super.keyUp(keycode);
    }

    /**
     * StatsLoader callback: loads the player's stats into choiceDialog and puts that dialog on
     * top.
     */
    @Override
    public void loadStats(int playerId) {
        choiceDialog.loadStats(playerId);
        bringToFront(choiceDialog);
    }

    /**
     * Back from the loading dialog always leaves. From any other dialog it leaves only after a
     * connection failure or loss; otherwise the press is ignored.
     */
    @Override
    public void onBackPressed(DialogScreen dialog) {
        if (dialog == loadingDialog) {
            exitToLobby();
            return;
        }
        if (returnToMainMenu) {
            exitToLobby();
        }
    }

    /**
     * The back button and any other exit request take the same path as the error dialogs' buttons.
     */
    @Override
    public void onExitRequested() {
        exitToLobby();
    }
}
