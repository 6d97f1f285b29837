/*
 * Connects to the game server, asks it for a quick-match room, and then either opens the room
 * screen or shows an error. The constructor builds the backdrop, the title and three dialogs, then
 * calls startMatchmaking, which installs a NetManager listener and connects. Whether the
 * connection is new or already open, requestQuickGame sends a leave-all action followed by a
 * join-quickgame action. The reply comes back through update, which polls one message per frame
 * and sends a JOIN_QUICKGAME action to onJoinResult. Every error path sets the shared failed flag,
 * and goToMainMenu reads it to decide which main-menu value to use.
 */
package app.globalchat;

import app.game.BanFormatter;
import app.game.FontUtil;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.MessageFactory;
import app.mainmenu.BaseScreen;
import app.mainmenu.MainMenu;
import app.screens.ConfirmDialog;
import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.MessageDialog;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import widgets.BackgroundImage;
import widgets.TextLabel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ui.TextButton;
import util.Log2;
import json.JsonObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class QuickGameScreen extends BaseScreen {
	/**
	 * Set by each failure path before its error dialog is shown. goToMainMenu reads it to choose
	 * value 2 instead of 4 for MainMenu.sCurrentScreen.
	 */
	private boolean failed = false;
	private MessageDialog errorDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Two-button dialog used only for server error code 700. Yes opens the update page and then
	 * returns to the menu; no just returns to the menu.
	 */
	private ConfirmDialog connectionDialog;

	public QuickGameScreen(final Game game) {
		super(game);

		TextureAtlas atlas = ImageLoader.loadImage("gui.atlas");
		TextureAtlas.AtlasRegion btnNormal = atlas.findRegion("button_normal");
		TextureAtlas.AtlasRegion btnPressed = atlas.findRegion("button_pressed");
		TextureAtlas.AtlasRegion gameDialog = atlas.findRegion("dialog_body");
		TextureAtlas.AtlasRegion dialogBodySimple = atlas.findRegion("dialog_body_simple");

		TextureRegion titleBar = atlas.findRegion("title_bar");
		TextureRegion valooBack = ImageLoader.loadAnimation("background_green.png");
		TextureRegion valooBorder = ImageLoader.loadAnimation("background_border.png");

		BackgroundImage valoo = new BackgroundImage(this, valooBack);
		valoo.setPosition(0, 0);
		stage.addActor(valoo);

		Actor border = new Image(valooBorder);
		border.setBounds(0, 0, getWidth(), getHeight());
		stage.addActor(border);

		float defaultHeight = getHeight() * 0.1f;
		// The title bar is scaled to 10% of the screen height, keeping its aspect ratio, so its
		// width is regionWidth * (defaultHeight / regionHeight); half of the leftover width
		// centres it. E.g. a 1280x720 screen and a 400x80 region give height 72, width 360 and x
		// 460.
		float titleX = (getWidth() - (titleBar.getRegionWidth() * (defaultHeight / titleBar.getRegionHeight()))) / 2;
		float titleY = getHeight() - defaultHeight;

		Actor title = new Image(titleBar);
		title.setBounds(titleX, titleY, (titleBar.getRegionWidth() * (defaultHeight / titleBar.getRegionHeight())), defaultHeight);
		stage.addActor(title);

		float titleSize = title.getHeight() * 0.4f;
		BitmapFont fontTitle = FontUtil.loadFont("Oswald", titleSize);

		TextLabel titleFont = new TextLabel(fontTitle);
		titleFont.setAlignment(1);
		titleFont.setFontSize(titleSize);
		titleFont.setMaxWidth(title.getWidth());
		titleFont.setColor(Color.WHITE);
		titleFont.setText(Localization.get("quickgame_title"));
		// Centres the label in a box 1.25 bar heights tall that starts at titleY, which lifts the
		// text 0.125 bar heights above the bar's own centre.
		titleFont.setPosition(titleX, titleY + (title.getHeight() * 1.25f - titleFont.getHeight())/2);
		stage.addActor(titleFont);

		// One Skin instance is passed to all three dialogs, with frameRegion changed between
		// constructions. The error and connection dialogs are built with the full dialog body, and
		// the loading dialog with the simple one.
		DialogScreen.Skin mSkin = new DialogScreen.Skin();
		mSkin.frameRegion = gameDialog;
		mSkin.buttonRegion = btnNormal;
		mSkin.buttonPressedRegion = btnPressed;
		mSkin.titleColor = Color.WHITE;
		mSkin.messageColor = Color.WHITE;
		mSkin.accentColor = Color.WHITE;

		errorDialog = new MessageDialog(stage, mSkin);
		// Tapping outside and closing are both turned off. The OK listener closes the dialog and
		// then goes to the main menu.
		errorDialog.setCloseOnTap(false);
		errorDialog.setClosable(false);
		errorDialog.getOkButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float x, float y) {
				errorDialog.onClose();
				goToMainMenu();
			}
		});

		mSkin.frameRegion = dialogBodySimple;
		this.loadingDialog = new LoadingDialog(stage, mSkin);
		this.loadingDialog.setClosable(false);
		this.loadingDialog.setCloseOnTap(false);
		this.loadingDialog.setTitle(Localization.get("quickgame_loading_title"));
		this.loadingDialog.setMessage(Localization.get("quickgame_loading_text"));

		mSkin.frameRegion = gameDialog;
		connectionDialog = new ConfirmDialog(stage, mSkin);
		connectionDialog.setCloseOnTap(false);
		connectionDialog.setClosable(false);
		connectionDialog.getYesButton().setText(
				Localization.get("connection_error_update"));
		connectionDialog.getYesButton().setListener(
				new TextButton.TextButtonListener() {
					@Override
					public void clicked(TextButton button) {
						game.openUpdatePage();
						goToMainMenu();
					}
				});
		connectionDialog.getNoButton().setText(
				Localization.get("connection_error_back"));
		connectionDialog.getNoButton().setListener(
				new TextButton.TextButtonListener() {
					@Override
					public void clicked(TextButton button) {
						goToMainMenu();
					}
				});

		// Called last, after every dialog exists, because the connection callbacks may show any of
		// them.
		startMatchmaking();
	}

	private void goToMainMenu() {
		// Any recorded failure maps to 2 and a normal exit maps to 4; the menu is then opened by
		// its screen id.
		MainMenu.sCurrentScreen = (failed) ? 2 : 4;
		game.setScreen(ScreenId.MAIN_MENU);
	}

	private void startMatchmaking() {
		// The loading dialog stays up until a join reply, a connect failure or a lost connection
		// closes it.
		bringToFront(loadingDialog);

		// Replaces any earlier NetManager listener. A fresh connection and an existing one both
		// lead to requestQuickGame, while connect failures and lost connections go to the error
		// handlers.
		NetManager.getInstance().setListener(new NetManager.Listener() {
			@Override
			public void onConnected() {
				requestQuickGame();
			}

			@Override
			public void onDisconnected() {

			}

			@Override
			public void onConnectFailed(JsonObject reply) {
				onServerError(reply);
			}

			@Override
			public void onConnectionLost() {
				QuickGameScreen.this.onConnectionLost();
			}

			@Override
			public void onAlreadyConnected() {
				requestQuickGame();
			}

			@Override
			public void onAlreadyDisconnected() {

			}
		});

		// connect() runs after setListener so that its callbacks reach this screen's listener.
		NetManager.getInstance().connect();
	}

	private void onJoinResult(JsonObject response) {
		try {
			loadingDialog.onClose();

			// Anything other than the literal "OK" counts as failure, including a missing result
			// field, which defaults to "ERROR".
			if (response.optString("result", "ERROR")
					.equals("OK")) {
				// The room screen receives the room_data object and is marked online, so its exit
				// returns to main-menu value 4 rather than to the room list.
				RoomScreen roomInfo = new RoomScreen(game);
				roomInfo.loadRoom(response.getObject("room_data"));
				roomInfo.setOnline(true);
				game.setScreen(roomInfo);
			} else {
				failed = true;

				errorDialog.setTitle(Localization.get("general_error"));
				errorDialog.setMessage(Localization.get("quickgame_error"));

				bringToFront(errorDialog);
			}
		} catch (Exception e) {
			Log2.error("QuickGame", "Error al procesar mensaje de partida rapida: ["
					+ e.getClass().getSimpleName() + "] " + e.getMessage());
		}
	}

	private void requestQuickGame() {
		try {
			// LEAVEALL is sent first, then the loading text switches to the searching message,
			// then JOIN_QUICKGAME is sent. The server's answer is picked up later in update.
			NetManager.getInstance().send(
					MessageFactory.createActionMessage(ActionType.LEAVEALL));
			loadingDialog.setMessage(Localization.get("quickgame_searching"));
			NetManager.getInstance().send(
					MessageFactory.createActionMessage(ActionType.JOIN_QUICKGAME));
		} catch (Exception e) {
			Log2.error("QuickGame",
					"Error al solicitar ingresar a una sala rapida: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onConnectionLost() {
		try {
			failed = true;
			loadingDialog.onClose();

			errorDialog.setTitle(Localization.get("general_error"));
			errorDialog.setMessage(Localization.get("online_connection_lose"));

			bringToFront(errorDialog);
		} catch (Exception e) {
			Log2.error("QuickGame",
					"Se perdio la conexion con el servidor: ["
							+ e.getClass().getSimpleName() + "] "
							+ e.getMessage());
		}
	}

	private void onServerError(JsonObject reply) {
		try {
			failed = true;
			// A null reply is replaced by an empty object, so the optInt lookup below returns -1
			// and the generic-error branch runs.
			if (reply == null)
				reply = new JsonObject();

			loadingDialog.onClose();

			DialogScreen msg;
			int error = reply.optInt("errorcode", -1);
			// Code 700 fills the two-button connection dialog. Code 600 fills the error dialog
			// with a ban message. Any other code, including -1, shows the unknown-error text.
			if (error == 700) {
				connectionDialog.setTitle(Localization
						.get("connection_error_160_title"));
				connectionDialog.setMessage(Localization
						.get("connection_error_160_text"));
				msg = connectionDialog;
			} else if (error == 600) {
				errorDialog.setTitle(Localization.get("ban_multiplayer_title"));
				// time_end is read as a string and parsed to a long, and BanFormatter then
				// combines it with the localized ban template.
				long banTimeEnd = Long.parseLong(reply.optString("time_end", ""));
				String messageStr = Localization.get("ban_multiplayer_text");
				String formattedMessage = BanFormatter.formatBanMessage(
						messageStr, banTimeEnd);
				errorDialog.setMessage(formattedMessage);
				msg = errorDialog;
			} else {
				errorDialog.setTitle(Localization.get("connection_error_unknown_title"));
				errorDialog.setMessage(Localization.get("connection_error_unknown_text"));
				msg = errorDialog;
			}

			bringToFront(msg);
			Log2.error("QuickGame", "Error Code: " + error);
		} catch (Exception e) {
			Log2.error("QuickGame", "Error conectando al servidor: ["
					+ e.getClass().getSimpleName() + "] " + e.getMessage());
		}
	}

	@Override
	public void update(float delta) {
		// Only one queued message is taken per frame, so later messages wait for later frames.
		String responseMsg = NetManager.getInstance()
				.pollMessage();
		if (responseMsg != null) {
			try {
				JsonObject response = new JsonObject(responseMsg);
				String actionStr = response.getString("action");
				ActionType action = ActionType.fromName(actionStr);

				// Any action other than JOIN_QUICKGAME is only logged as a warning.
				switch (action) {
				case JOIN_QUICKGAME:
					onJoinResult(response);
					break;

				default:
					Log2.warn("QuickGame",
							"No existe un procedimiento para la accion recibida: "
									+ actionStr);
					break;
				}
			} catch (Exception e) {
				Log2.error("QuickGame",
						"Error al procesar mensaje del servidor: ["
								+ e.getClass().getSimpleName() + "] "
								+ e.getMessage());
			}
		}
	}

	@Override
	public void onBackPressed(DialogScreen dialog) {
		// The listener is cleared before disconnecting, so no callback from the disconnect reaches
		// this screen's handlers.
		NetManager.getInstance().setListener(null);
		NetManager.getInstance().disconnect();
		goToMainMenu();
	}

	@Override
	public void onExitRequested() {
		// Unlike the back path, this path leaves the connection and the listener in place.
		goToMainMenu();
	}
}
