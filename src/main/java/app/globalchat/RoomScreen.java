package app.globalchat;

import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.ChatMessageView;
import app.game2.ConfirmDialog;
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
import geom.k_2;
import g2.b_2;
import g2.e_2;
import g2.f_2;
import widgets.BackgroundImage;
import widgets.TextLabel;
import p1.l_2;
import p1.m_2;
import ui.Button;
import logging.Log2;
import x4.a_2;
import x4.c_2;

import java.util.ArrayList;

/**
 * Shows the players in a room, follows status changes from the server and hands off to
 * OnlineGameScreen when the game starts.
 */
public class RoomScreen extends BaseScreen implements PlayerClickListener {
	/**
	 * Counts constructed rooms across instances. It only drops back to 0 in exitRoom, once it has
	 * reached 5.
	 */
	public static int instanceCount = 0;

	private boolean connectionLost = false, online = false;
	private RoomStatus status = RoomStatus.WAITING;
	private m_2 avatarStatus;

	private ArrayList<ChatMessageView> players;
	private TextLabel titleLabel, statusLabel;
	private MessageDialog errorDialog;
	private LoadingDialog loadingDialog;
	private StatsDialog playerDialog;
	private ConfirmDialog roomInfo;

	private k_2 slotRect;
	private float slotSpacing;

	private p1.b_2 nameFont;
	private CountdownTimer countdownTimer;
	private e_2 playerGroup;
	private int countdown;

	public RoomScreen(Game game) {
		super(game);

		instanceCount++;
		// Fires on the fifth construction and on every later one until exitRoom resets the
		// counter.
		if (instanceCount >= 5) {
			game.onRoomLimitReached();
		}

		l_2 atlas = ImageLoader.loadImage("gui.atlas");
		l_2.b_2 btnNormal = atlas.h("button_normal");
		l_2.b_2 btnPressed = atlas.h("button_pressed");
		l_2.b_2 gameDialog = atlas.h("dialog_body");
		l_2.b_2 loadingDialog = atlas.h("dialog_body_simple");

		m_2 titleBar = atlas.h("title_bar");
		m_2 iconBack = atlas.h("icon_back");
		l_2.b_2 infoIcon = atlas.h("room_info9");
		l_2.b_2 infoChat = atlas.h("icon_chat");
		l_2.b_2 infoPlayers = atlas.h("icon_players");
		l_2.b_2 infoTime = atlas.h("icon_clock");

		l_2.b_2 smallBtnNormal = atlas.h("button_small_normal");
		l_2.b_2 smallBtnPressed = atlas.h("button_small_pressed");
		l_2.b_2 closeBtn = atlas.h("icon_close");
		atlas = ImageLoader.loadImage("avatar.atlas");
		avatarStatus = atlas.h("avatar_status");

		m_2 valooBack = ImageLoader.loadAnimation("background_green.png");
		m_2 valooBorder = ImageLoader.loadAnimation("background_border.png");

		BackgroundImage valoo = new BackgroundImage(this, valooBack);
		valoo.setOffset(0, 0);
		stage.P(valoo);

		b_2 border = new i2.d_2(valooBorder);
		border.V(0, 0, getWidth(), getHeight());
		stage.P(border);

		players = new ArrayList<>();

		float defaultHeight = getHeight() * 0.1f;
		float titleX = (getWidth() - (titleBar.c() * (defaultHeight / titleBar.b()))) / 2;
		float titleY = getHeight() - defaultHeight;

		b_2 title = new i2.d_2(titleBar);
		title.V(titleX, titleY, (titleBar.c() * (defaultHeight / titleBar.b())), defaultHeight);
		stage.P(title);

		float titleSize = title.x() * 0.4f;
		p1.b_2 fontTitle = FontUtil.loadFont("Oswald", titleSize);

		titleLabel = new TextLabel(fontTitle);
		titleLabel.setAlignment(1);
		titleLabel.setFontSize(titleSize);
		titleLabel.setMaxWidth(title.H());
		titleLabel.X(o1.b_2.e);
		titleLabel.setText(Localization.get("roominto_title"));
		titleLabel.c0(titleX, titleY + (title.x() * 1.25f - titleLabel.x())/2);
		stage.P(titleLabel);

		float topYPos = getHeight() * 0.03f;
		float fontSize = getHeight() * 0.05f;
		p1.b_2 font = FontUtil.loadFont("Oswald", fontSize);

		statusLabel = new TextLabel(font);
		statusLabel.setAlignment(1);
		statusLabel.setFontSize(fontSize);
		statusLabel.setMaxWidth(getWidth());
		statusLabel.X(o1.b_2.e);
		statusLabel.setText(Localization.get("roomlist_netc_text"));
		statusLabel.c0(0, topYPos + (title.x() - statusLabel.x()) / 2);
		stage.P(statusLabel);

		DialogScreen.Skin mSkin = new DialogScreen.Skin();
		mSkin.background = gameDialog;
		mSkin.buttonNormal = btnNormal;
		mSkin.buttonPressed = btnPressed;
		mSkin.smallButtonNormal = smallBtnNormal;
		mSkin.smallButtonPressed = smallBtnPressed;
		mSkin.closeIcon = closeBtn;
		mSkin.titleColor = o1.b_2.e;
		mSkin.messageColor = o1.b_2.e;
		mSkin.buttonColor = o1.b_2.e;

		errorDialog = new MessageDialog(stage, mSkin);
		errorDialog.setCloseOnTap(false);
		errorDialog.setClosable(false);
		errorDialog.getOkButton().l(new j2.c_2() {
			@Override
			public void l(f_2 ev, float x, float y) {
				errorDialog.onClose();
				exitRoom();
			}
		});

		mSkin.background = loadingDialog;
		this.loadingDialog = new LoadingDialog(stage, mSkin);
		this.loadingDialog.setClosable(false);
		this.loadingDialog.setCloseOnTap(false);
		this.loadingDialog.setTitle(Localization.get("roomlist_netc_title"));
		this.loadingDialog.setMessage(Localization.get("roomlist_netc_text"));

		playerDialog = new StatsDialog(stage, mSkin);

		ConfirmDialog.ConfirmDialogImages dImages = new ConfirmDialog.ConfirmDialogImages();
		dImages.background = infoIcon;
		dImages.chatIcon = infoChat;
		dImages.playersIcon = infoPlayers;
		dImages.clockIcon = infoTime;

		float infoImgWidth = getWidth() * 0.11f;
		float infoImgHeight = getHeight() * 0.4f;
		float infoImgX = getWidth() * 0.06f;
		float infoImgY = (getHeight() - infoImgHeight) / 2;
		p1.b_2 infoFont = FontUtil.loadFont("Oswald",
				infoImgHeight * 0.2f);

		dImages.font = infoFont;

		roomInfo = new ConfirmDialog(dImages, new k_2(infoImgX, infoImgY, infoImgWidth, infoImgHeight));
		stage.P(roomInfo);

		if (game.hasBackButton()) {
			float backY = getHeight() * 0.02f;
			float backHeight = getHeight() * 0.13f;
			float backWidth = iconBack.c()
					* (backHeight / iconBack.b());

			// Caps the back button at 9% of the screen width and rescales the height to keep the
			// icon's aspect ratio. For example, a height of 1000 gives 130, so a square icon would
			// be 130 wide; on a 1200-wide screen that is capped to 108, and the height becomes 108
			// too.
			if (backWidth > getWidth() * 0.09f) {
				backWidth = getWidth() * 0.09f;
				backHeight = iconBack.b()
						* (backWidth / iconBack.c());
			}
			// backY doubles as the right margin, so the button sits the same distance from the
			// right edge as from the bottom.
			float backX = getWidth() - backWidth - backY;

			Button back = new Button(iconBack);
			back.V(backX, backY, backWidth, backHeight);
			back.l(new j2.c_2() {
				@Override
				public void l(f_2 ev, float x, float y) {
					onExitRequested();
				}
			});
			stage.P(back);
		}

		float slotWidth = getHeight() * 0.18f;
		float slotHeight = getHeight() * 0.23f;
		float slotY = (getHeight() - slotHeight)/2;
		slotRect = new k_2(0, slotY, slotWidth, slotHeight);
		// The spacing is a quarter of the slot width. For a height of 1000 the slots are 180 by
		// 230 and the spacing is 45.
		slotSpacing = (getHeight() * 0.18f) * 0.25f;

		nameFont = FontUtil.loadFont("Oswald",
				slotRect.e * 0.3f);

		// Ticks once per second and is only started for COUNTING. It is driven by update(), not
		// registered as an updatable.
		countdownTimer = new CountdownTimer(1.0f, new CountdownTimer.TimerListener() {
			@Override
			public void onElapsed(CountdownTimer t) {
				countdown--;
				updateCountdownLabel();
			}
		});
		countdownTimer.setRepeating(true);

		playerGroup = new e_2();
		stage.P(playerGroup);

		checkConnection();
	}

	private void addPlayer(final int id, String avatar, String nick) {
		// The value passed is the x that centres one slot on the screen. layoutPlayers then moves
		// every slot to its final place.
		slotRect.i((getWidth() - slotRect.d)/2);

		ChatMessageView player = new ChatMessageView(avatarStatus, nameFont, id, avatar, nick, slotRect);
		player.l(new j2.c_2() {
			@Override
			public void l(f_2 ev, float x, float y) {
				onPlayerClicked(id);
			}
		});
		player.f0(0);
		player.j(h2.a_2.k(1, 1, 0.2f));

		players.add(player);
		playerGroup.r0(player);
		layoutPlayers();
	}

	private void exitRoom() {
		NetManager.getInstance().send(
				MessageFactory.createActionMessage(ActionType.LEAVEALL));

		// Resetting here clears the limit raised in the constructor.
		if (instanceCount >= 5) {
			instanceCount = 0;
			game.onRoomLimitReset();
		}

		// A lost connection takes precedence over the quick-game flag. A non-quick-game room that
		// is still connected returns to the room list.
		if (connectionLost) {
			MainMenu.currentScreen = 2;
			game.setScreen(new MainMenu(game));
		} else if (online) {
			MainMenu.currentScreen = 4;
			game.setScreen(new MainMenu(game));
		} else
			game.showScreen(ScreenId.ONLINE_ROOMLIST);
	}

	private void refreshPlayers() {
		for (ChatMessageView p : players) {
			p.refresh();
		}
	}

	private void checkConnection() {
		NetManager.getInstance().setListener(new NetManager.ListenerAdapter() {
			@Override
			public void onConnectionLost() {
				showConnectionError();
			}
		});

		// The keep-alive is only started when the connection exists at construction time.
		// Otherwise the error dialog is shown at once.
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
			this.addUpdatable(time);
		}
	}

	private void layoutPlayers() {
		// The row width is n * slot width + (n - 1) * spacing. For example, 3 slots of 180 with
		// spacing 45 gives 630, so on a 1600-wide screen the row starts at 485. With no players
		// the loop does nothing.
		float totalWidth = players.size() * slotRect.d + (players.size() - 1) * this.slotSpacing;

		float currentX = (getWidth() - totalWidth) / 2;

		for (b_2 slot : players) {
			slot.j(h2.a_2.d(currentX, slot.K(), 0.2f));
			currentX += slotRect.d
					+ this.slotSpacing;
		}
	}

	private void onPlayerEnter(c_2 response) {
		try {
			c_2 player = response.i("player");

			addPlayer(player.g("id"),
					player.l("avatar"),
					player.l("nick"));
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje ENTER: ["
							+ e.getClass().getSimpleName() + "] " + e.getMessage());
		}
	}

	private void onPlayerLeave(c_2 response) {
		try {
			c_2 data = response.i("player");
			removePlayer(data.g("id"));
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje LEAVE: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onRoomConfirm(c_2 response) {
		try {
			int playerID = response.g("player_id");

			for (ChatMessageView p : players) {
				// Every slot with a matching id is marked. An unknown id changes nothing.
				if (p.getPlayerId() == playerID) {
					p.setConfirmed(true);
				}
			}
		} catch (Exception e) {
			Log2.error("RoomInto",
					"Error al procesar mensaje ROOMCONFIRM: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onRoomStatus(c_2 response) {
		try {
			int statusCode = response.g("status");
			// A missing "seconds" gives 0, so COUNTING then shows the starting text right away.
			int seconds = response.B("seconds", 0);
			status = RoomStatus.fromCode(statusCode);
			// Every status message cancels the running countdown first. Only COUNTING restarts it,
			// using the server's seconds.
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
				// Earlier confirmations are cleared before this client sends its own ROOM_CONFIRM.
				// Other players are marked again as ROOM_CONFIRM messages arrive.
				for (ChatMessageView p : players)
					p.setConfirmed(false);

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
		// Only the first slot with this id is removed. The row is laid out again even when no slot
		// matched.
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).getPlayerId() == id) {
				players.get(i).S();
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

	private void startGame(c_2 response) {
		game.setScreen(new OnlineGameScreen(game, response, online));
	}

	private void updateCountdownLabel() {
		// The repeating timer keeps decrementing past zero, so at zero and below the label stays
		// on the starting text.
		if (countdown > 0) {
			statusLabel.setText(String.format(Localization.get("roominto_starting_in"), countdown));
		} else {
			statusLabel.setText(Localization.get("roominto_starting"));
		}
	}

	@Override
	public void update(float deltaSeconds) {
		// The countdown only advances through this call.
		countdownTimer.update(deltaSeconds);

		String responseMsg = NetManager.getInstance().pollMessage();

		if (responseMsg != null) {
			try {
				c_2 response = new c_2(responseMsg);
				String actionStr = response.l("action");
				ActionType action = ActionType.fromName(actionStr);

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

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Carga la informacion de la sala especificada.
	 * 
	 * @param info
	 *            Json con los datos.
	 */
	public void loadRoom(c_2 info) {
		try {
			// If any field is missing the rest is skipped: players already added stay, and the
			// ROOM_STATUS request below is not sent.
			String roomName = info.l("room_name");
			int roomMaxplayers = info.g("room_maxplayers");
			boolean roomChat = info.e("room_chat");
			int roomPlaytime = info.g("room_playtime");
			a_2 playersinto = info.h("playersinto");

			titleLabel.setText(roomName);
			roomInfo.setResult(roomChat, roomMaxplayers, roomPlaytime);

			for (int i = 0; i < playersinto.h(); i++) {
				c_2 data = playersinto.d(i);
				addPlayer(data.g("id"), data.l("avatar"),
						data.l("nick"));
			}

			// Asks for the current status so the label and countdown start from the server's
			// state.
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
		// Only backing out of the loading dialog leaves the room. Back on any other dialog is
		// ignored.
		if (dialog == this.loadingDialog) {
			// Al cerrar el loading dialog.
			NetManager.getInstance().setListener(null);
			NetManager.getInstance().disconnect();
			exitRoom();
		}
	}

	@Override
	public void onExitRequested() {
		// Leaving is ignored while the room is in STARTING.
		if (status != RoomStatus.STARTING) {
			exitRoom();
		}
	}
}
