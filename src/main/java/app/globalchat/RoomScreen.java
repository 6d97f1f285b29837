/*
 * Lobby for one room: it shows the room's name, settings and player slots, and follows the
 * server's room messages until the game starts. A caller builds it, calls loadRoom with the room
 * data, and calls setOnline(true) for quick games. loadRoom adds the listed players and asks the
 * server for the room status. Each frame, update advances the countdown timer and handles one
 * polled server message, dispatching enter, leave, status, confirm and game-start actions. The
 * constructor ends with checkConnection, which either shows the connection-lost dialog or starts a
 * repeating keep-alive timer. exitRoom sends a leave-all and picks the next screen from the
 * connectionLost and online flags.
 */
package app.globalchat;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.ChatMessageView;
import app.game2.RoomInfoPanel;
import app.game2.CountdownTimer;
import app.game2.MessageFactory;
import app.game2.RoomStatus;
import app.mainmenu.BaseScreen;
import app.mainmenu.MainMenu;
import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.MessageDialog;
import app.screens.StatsDialog;
import game.ui.cooldown.Game;
import game.ui.cooldown.PlayerClickListener;
import game.ui.cooldown.ScreenId;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import widgets.BackgroundImage;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.Button;
import util.Log2;
import json.JsonArray;
import json.JsonObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;

public class RoomScreen extends BaseScreen implements PlayerClickListener {
	/**
	 * Static counter shared by every RoomScreen. It is incremented on each construction and reset
	 * to 0 in exitRoom only once it has reached 5.
	 */
	public static int instanceCount = 0;

	private boolean connectionLost = false, online = false;
	/**
	 * Last status reported by the server. While it is STARTING, onExitRequested ignores exit
	 * requests.
	 */
	private RoomStatus status = RoomStatus.WAITING;
	private TextureRegion avatarStatus;

	private ArrayList<ChatMessageView> players;
	private TextLabel titleLabel, statusLabel;
	private MessageDialog errorDialog;
	private LoadingDialog loadingDialog;
	private StatsDialog playerDialog;
	private RoomInfoPanel roomInfo;

	/**
	 * Template rectangle for player slots. Its y, width and height are fixed in the constructor,
	 * and its x is re-centred before each new slot is built.
	 */
	private Rectangle slotRect;
	private float slotSpacing;

	private BitmapFont nameFont;
	private CountdownTimer countdownTimer;
	private Group playerGroup;
	/**
	 * Seconds left before start. It is set from the status message and lowered by one on each
	 * timer tick.
	 */
	private int countdown;

	public RoomScreen(Game game) {
		super(game);

		instanceCount++;
		// From the fifth construction onward, the game is told that the room limit was reached.
		if (instanceCount >= 5) {
			game.onRoomLimitReached();
		}

		TextureAtlas atlas = ImageLoader.loadImage("gui.atlas");
		TextureAtlas.AtlasRegion btnNormal = atlas.findRegion("button_normal");
		TextureAtlas.AtlasRegion btnPressed = atlas.findRegion("button_pressed");
		TextureAtlas.AtlasRegion gameDialog = atlas.findRegion("dialog_body");
		TextureAtlas.AtlasRegion dialogBodySimple = atlas.findRegion("dialog_body_simple");

		TextureRegion titleBar = atlas.findRegion("title_bar");
		TextureRegion iconBack = atlas.findRegion("icon_back");
		TextureAtlas.AtlasRegion infoIcon = atlas.findRegion("room_info9");
		TextureAtlas.AtlasRegion infoChat = atlas.findRegion("icon_chat");
		TextureAtlas.AtlasRegion infoPlayers = atlas.findRegion("icon_players");
		TextureAtlas.AtlasRegion infoTime = atlas.findRegion("icon_clock");

		TextureAtlas.AtlasRegion smallBtnNormal = atlas.findRegion("button_small_normal");
		TextureAtlas.AtlasRegion smallBtnPressed = atlas.findRegion("button_small_pressed");
		TextureAtlas.AtlasRegion closeBtn = atlas.findRegion("icon_close");
		// atlas is reassigned here, so every gui.atlas region has to be looked up above this line.
		atlas = ImageLoader.loadImage("avatar.atlas");
		avatarStatus = atlas.findRegion("avatar_status");

		TextureRegion valooBack = ImageLoader.loadAnimation("background_green.png");
		TextureRegion valooBorder = ImageLoader.loadAnimation("background_border.png");

		BackgroundImage valoo = new BackgroundImage(this, valooBack);
		valoo.setPosition(0, 0);
		stage.addActor(valoo);

		Actor border = new Image(valooBorder);
		border.setBounds(0, 0, getWidth(), getHeight());
		stage.addActor(border);

		players = new ArrayList<>();

		float defaultHeight = getHeight() * 0.1f;
		float titleX = (getWidth() - (titleBar.getRegionWidth() * (defaultHeight / titleBar.getRegionHeight()))) / 2;
		float titleY = getHeight() - defaultHeight;

		Actor title = new Image(titleBar);
		title.setBounds(titleX, titleY, (titleBar.getRegionWidth() * (defaultHeight / titleBar.getRegionHeight())), defaultHeight);
		stage.addActor(title);

		float titleSize = title.getHeight() * 0.4f;
		BitmapFont fontTitle = FontUtil.loadFont("Oswald", titleSize);

		titleLabel = new TextLabel(fontTitle);
		titleLabel.setAlignment(1);
		titleLabel.setFontSize(titleSize);
		titleLabel.setMaxWidth(title.getWidth());
		titleLabel.setColor(Color.WHITE);
		titleLabel.setText(Localization.get("roominto_title"));
		// Uses the same placement as the title bar: the label is centred in a box 1.25 bar heights
		// tall.
		titleLabel.setPosition(titleX, titleY + (title.getHeight() * 1.25f - titleLabel.getHeight())/2);
		stage.addActor(titleLabel);

		float topYPos = getHeight() * 0.03f;
		float fontSize = getHeight() * 0.05f;
		BitmapFont font = FontUtil.loadFont("Oswald", fontSize);

		statusLabel = new TextLabel(font);
		statusLabel.setAlignment(1);
		statusLabel.setFontSize(fontSize);
		statusLabel.setMaxWidth(getWidth());
		statusLabel.setColor(Color.WHITE);
		statusLabel.setText(Localization.get("roomlist_netc_text"));
		// The status text sits 3% of the height above the bottom, centred in a band as tall as the
		// title bar and spanning the full screen width.
		statusLabel.setPosition(0, topYPos + (title.getHeight() - statusLabel.getHeight()) / 2);
		stage.addActor(statusLabel);

		DialogScreen.Skin mSkin = new DialogScreen.Skin();
		mSkin.frameRegion = gameDialog;
		mSkin.buttonRegion = btnNormal;
		mSkin.buttonPressedRegion = btnPressed;
		mSkin.switchOnRegion = smallBtnNormal;
		mSkin.switchOffRegion = smallBtnPressed;
		mSkin.switchKnobRegion = closeBtn;
		mSkin.titleColor = Color.WHITE;
		mSkin.messageColor = Color.WHITE;
		mSkin.accentColor = Color.WHITE;

		errorDialog = new MessageDialog(stage, mSkin);
		errorDialog.setCloseOnTap(false);
		errorDialog.setClosable(false);
		errorDialog.getOkButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float x, float y) {
				errorDialog.onClose();
				exitRoom();
			}
		});

		// The loading and stats dialogs are built with the simple frame, while the error dialog
		// was built with the full dialog body.
		mSkin.frameRegion = dialogBodySimple;
		this.loadingDialog = new LoadingDialog(stage, mSkin);
		this.loadingDialog.setClosable(false);
		this.loadingDialog.setCloseOnTap(false);
		this.loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
		this.loadingDialog.setMessage(Localization.get("roomlist_netc_text"));

		playerDialog = new StatsDialog(stage, mSkin);

		// The panel's four image fields get the room-info frame and the chat, players and clock
		// icons. Its background field gets a font sized to 20% of the panel height.
		RoomInfoPanel.RoomInfoImages dImages = new RoomInfoPanel.RoomInfoImages();
		dImages.normalImage = infoIcon;
		dImages.hoverImage = infoChat;
		dImages.pressedImage = infoPlayers;
		dImages.disabledImage = infoTime;

		float infoImgWidth = getWidth() * 0.11f;
		float infoImgHeight = getHeight() * 0.4f;
		float infoImgX = getWidth() * 0.06f;
		float infoImgY = (getHeight() - infoImgHeight) / 2;
		BitmapFont infoFont = FontUtil.loadFont("Oswald",
				infoImgHeight * 0.2f);

		dImages.background = infoFont;

		roomInfo = new RoomInfoPanel(dImages, new Rectangle(infoImgX, infoImgY, infoImgWidth, infoImgHeight));
		stage.addActor(roomInfo);

		if (game.hasBackButton()) {
			float backY = getHeight() * 0.02f;
			float backHeight = getHeight() * 0.13f;
			float backWidth = iconBack.getRegionWidth()
					* (backHeight / iconBack.getRegionHeight());

			// Height starts at 13% of the screen, and width follows the icon's ratio; a width
			// above 9% of the screen is capped and the height recomputed. E.g. on 1280x720, a
			// 200x100 icon gives 187.2, which is capped to 115.2 with height 57.6.
			if (backWidth > getWidth() * 0.09f) {
				backWidth = getWidth() * 0.09f;
				backHeight = iconBack.getRegionHeight()
						* (backWidth / iconBack.getRegionWidth());
			}
			// The gap from the right edge is the same as the gap from the bottom (backY).
			float backX = getWidth() - backWidth - backY;

			Button back = new Button(iconBack);
			back.setBounds(backX, backY, backWidth, backHeight);
			back.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent ev, float x, float y) {
					onExitRequested();
				}
			});
			stage.addActor(back);
		}

		float slotWidth = getHeight() * 0.18f;
		float slotHeight = getHeight() * 0.23f;
		float slotY = (getHeight() - slotHeight)/2;
		slotRect = new Rectangle(0, slotY, slotWidth, slotHeight);
		// The gap between slots is a quarter of the slot width, since both come from 18% of the
		// screen height.
		slotSpacing = (getHeight() * 0.18f) * 0.25f;

		nameFont = FontUtil.loadFont("Oswald",
				slotRect.height * 0.3f);

		// Once started, it fires every second, lowering countdown and refreshing the label. It
		// only advances because update calls countdownTimer.update.
		countdownTimer = new CountdownTimer(1.0f, new CountdownTimer.TimerListener() {
			@Override
			public void onElapsed(CountdownTimer t) {
				countdown--;
				updateCountdownLabel();
			}
		});
		countdownTimer.setRepeating(true);

		playerGroup = new Group();
		stage.addActor(playerGroup);

		// Called last, after errorDialog exists, because showConnectionError may display it right
		// away.
		checkConnection();
	}

	private void addPlayer(final int id, String avatar, String nick) {
		// Each new slot starts at the horizontal centre at scale 0 and grows to full size in 0.2
		// s. layoutPlayers then slides every slot to its place in the row.
		slotRect.setX((getWidth() - slotRect.width)/2);

		ChatMessageView player = new ChatMessageView(avatarStatus, nameFont, id, avatar, nick, slotRect);
		player.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float x, float y) {
				onPlayerClicked(id);
			}
		});
		player.setScale(0);
		player.addAction(Actions.scaleTo(1, 1, 0.2f));

		players.add(player);
		playerGroup.addActor(player);
		layoutPlayers();
	}

	private void exitRoom() {
		// LEAVEALL is sent on every exit, before the counter reset and the screen switch.
		NetManager.getInstance().send(
				MessageFactory.createActionMessage(ActionType.LEAVEALL));

		if (instanceCount >= 5) {
			instanceCount = 0;
			game.onRoomLimitReset();
		}

		// connectionLost takes precedence over online. A lost connection goes to main-menu value
		// 2, an online room goes to value 4, and any other room returns to the room list.
		if (connectionLost) {
			MainMenu.sCurrentScreen = 2;
			game.setScreen(new MainMenu(game));
		} else if (online) {
			MainMenu.sCurrentScreen = 4;
			game.setScreen(new MainMenu(game));
		} else
			game.setScreen(ScreenId.ONLINE_ROOMLIST);
	}

	private void refreshPlayers() {
		// Clears every slot's indicator. It runs when the room goes back to waiting or counting.
		for (ChatMessageView p : players) {
			p.hideIndicator();
		}
	}

	private void checkConnection() {
		NetManager.getInstance().setListener(new NetManager.ListenerAdapter() {
			@Override
			public void onConnectionLost() {
				showConnectionError();
			}
		});

		// When there is no connection, the error shows at once and no keep-alive timer is started.
		if (!NetManager.getInstance().isConnected()) {
			showConnectionError();
		} else {
			// keep-alive sent to the server every 20 seconds
			CountdownTimer time = new CountdownTimer(20,
					new CountdownTimer.TimerListener() {
						@Override
						public void onElapsed(CountdownTimer timer) {
							NetManager
									.getInstance()
									.send(MessageFactory.createActionMessage(ActionType.ACTIVE));
						}
					});
			time.setRepeating(true);
			time.start();
			// Registered with addUpdatable, whereas countdownTimer is advanced by hand in update.
			this.addUpdatable(time);
		}
	}

	private void layoutPlayers() {
		// The row is n slots plus n-1 gaps wide, centred on screen. E.g. on 1280x720 the slot is
		// 129.6 and the gap 32.4, so three players span 453.6 and start at 413.2, 575.2 and 737.2.
		// With no players the loop does nothing.
		float totalWidth = players.size() * slotRect.width + (players.size() - 1) * this.slotSpacing;

		float currentX = (getWidth() - totalWidth) / 2;

		for (Actor slot : players) {
			// Only x is animated; each slot keeps the y it got from slotRect.
			slot.addAction(Actions.moveTo(currentX, slot.getY(), 0.2f));
			currentX += slotRect.width
					+ this.slotSpacing;
		}
	}

	private void onPlayerEnter(JsonObject response) {
		try {
			JsonObject player = response.getObject("player");

			addPlayer(player.getInt("id"),
					player.getString("avatar"),
					player.getString("nick"));
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje ENTER: ["
							+ e.getClass().getSimpleName() + "] " + e.getMessage());
		}
	}

	private void onPlayerLeave(JsonObject response) {
		try {
			JsonObject data = response.getObject("player");
			removePlayer(data.getInt("id"));
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje LEAVE: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onRoomConfirm(JsonObject response) {
		try {
			// Every slot whose index equals player_id has its indicator turned on; the other slots
			// are left unchanged.
			int playerID = response.getInt("player_id");

			for (ChatMessageView p : players) {
				if (p.getIndex() == playerID) {
					p.setIndicator(true);
				}
			}
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje ROOMCONFIRM: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onRoomStatus(JsonObject response) {
		try {
			int statusCode = response.getInt("status");
			// seconds defaults to 0, which makes updateCountdownLabel show the plain starting
			// text.
			int seconds = response.optInt("seconds", 0);
			status = RoomStatus.fromCode(statusCode);
			// Every status message stops the countdown timer, and only COUNTING starts it again.
			countdownTimer.stop();

			switch (status) {
			case WAITING:
				statusLabel.setText(Localization.get("roominto_waiting"));
				refreshPlayers();
				break;
			case COUNTING:
				countdown = seconds;
				updateCountdownLabel();
				countdownTimer.start();
				refreshPlayers();
				break;
			case STARTING:
				// STARTING clears all indicators and replies with ROOM_CONFIRM. Later ROOM_CONFIRM
				// messages from the server then light the indicator of each confirmed player.
				for (ChatMessageView p : players)
					p.setIndicator(false);

				statusLabel.setText(Localization.get("roominto_confirming"));
				sendRoomConfirm();
				break;
			case STARTED:
				statusLabel.setText(Localization.get("roominto_started"));
				break;
			}
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje STATUS: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void removePlayer(int id) {
		// Removes the first slot with a matching id from both the stage and the list. An unknown
		// id changes nothing except the relayout.
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).getIndex() == id) {
				players.get(i).remove();
				players.remove(i);
				break;
			}
		}

		layoutPlayers();
	}

	private void sendRoomConfirm() {
		NetManager.getInstance().send(
				MessageFactory.createActionMessage(ActionType.ROOM_CONFIRM));
	}

	private void showConnectionError() {
		try {
			// Setting connectionLost sends the later exitRoom to main-menu value 2.
			connectionLost = true;

			String title = Localization.get("connection_error_title");
			String message = Localization.get("connection_error_loss");

			errorDialog.setTitle(title);
			errorDialog.setMessage(message);

			bringToFront(errorDialog);
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Se perdio la conexion con el servidor: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void startGame(JsonObject response) {
		// The whole game-start message and the online flag are passed to the game screen.
		game.setScreen(new OnlineGameScreen(game, response, online));
	}

	private void updateCountdownLabel() {
		// E.g. a countdown of 3 is formatted into the starting_in template; at 0 or below the
		// plain starting text is shown.
		if (countdown > 0) {
			statusLabel.setText(String.format(Localization.get("roominto_starting_in"), countdown));
		} else {
			statusLabel.setText(Localization.get("roominto_starting"));
		}
	}

	@Override
	public void update(float deltaSeconds) {
		countdownTimer.update(deltaSeconds);

		// One queued message is handled per frame, after the countdown has advanced.
		String responseMsg = NetManager.getInstance().pollMessage();

		if (responseMsg != null) {
			try {
				JsonObject response = new JsonObject(responseMsg);
				String actionStr = response.getString("action");
				ActionType action = ActionType.fromName(actionStr);

				// Actions other than these five are ignored without logging.
				switch (action) {
				case ROOM_ENTER:
					onPlayerEnter(response);
					break;
				case ROOM_LEAVE:
					onPlayerLeave(response);
					break;
				case ROOM_STATUS:
					onRoomStatus(response);
					break;
				case ROOM_CONFIRM:
					onRoomConfirm(response);
					break;
				case GAME_START:
					startGame(response);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log2.error("RoomInto", "Error al leer mensaje recibido: ["
						+ responseMsg + "] " + e.getMessage());
			}
		}
	}

	/**
	 * Set by the caller; it decides where exitRoom goes while the connection is still up.
	 */
	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Carga la informacion de la sala especificada.
	 * 
	 * @param info
	 *            Json con los datos.
	 */
	public void loadRoom(JsonObject info) {
		// All five fields are read before any UI change, so a missing field leaves the title,
		// panel and slots untouched. Players are added in array order, and the ROOM_STATUS request
		// is sent last.
		try {
			String roomName = info.getString("room_name");
			int roomMaxplayers = info.getInt("room_maxplayers");
			boolean roomChat = info.getBoolean("room_chat");
			int roomPlaytime = info.getInt("room_playtime");
			JsonArray playersinto = info.getArray("playersinto");

			titleLabel.setText(roomName);
			roomInfo.setResult(roomChat, roomMaxplayers, roomPlaytime);

			for (int i = 0; i < playersinto.size(); i++) {
				JsonObject data = playersinto.get(i);
				addPlayer(data.getInt("id"), data.getString("avatar"),
						data.getString("nick"));
			}

			NetManager.getInstance().send(
					MessageFactory.createActionMessage(ActionType.ROOM_STATUS));
		} catch (Exception e) {
			Log2.error("RoomInto", "Error al cargar datos de sala.");
		}
	}

	@Override
	public void onPlayerClicked(int playerID) {
		playerDialog.loadStats(playerID);
		bringToFront(playerDialog);
	}

	@Override
	public void onBackPressed(DialogScreen dialog) {
		// Only closing the loading dialog leaves the room: the listener is cleared, the connection
		// dropped and exitRoom run. Back on any other dialog does nothing here.
		if (dialog == this.loadingDialog) {
			// Al cerrar el loading dialog.
			NetManager.getInstance().setListener(null);
			NetManager.getInstance().disconnect();
			exitRoom();
		}
	}

	@Override
	public void onExitRequested() {
		// Exit requests are ignored while the room is confirming the start.
		if (status != RoomStatus.STARTING) {
			exitRoom();
		}
	}
}
