/*
 * Runs a networked dice game on top of the shared game board. The constructor builds the
 * participants, score markers and a repeating ACTIVE timer from the server's initial JSON. After
 * that, update() polls the network once per frame: chat is shown at once, and every other server
 * action waits in pendingMessages until the board is ready for it. Local moves go the other way:
 * the overridden hold, release, roll and commit methods first let the base board apply the move,
 * and when it is accepted for the local player they send the matching action to the server. The
 * handlers skip server echoes of the local player's own holds, releases and marks, and remote
 * rolls animate only for other players.
 */
package app.globalchat;

import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.NetManager;
import app.game2.ActionType;
import app.game2.CountdownTimer;
import app.game2.MessageFactory;
import app.mainmenu.GameBoard;
import app.mainmenu.MainMenu;

import game.dice.Combination;
import game.dice.DieActor;
import game.dice.HumanParticipant;
import game.dice.Participant;
import game.dice.ScoreBoard;

import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;

import participants.RemoteParticipant;
import app.ingame.PlayerMarker;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import util.Log2;

import json.JsonArray;
import json.JsonObject;

import java.util.ArrayList;

/**
 * OnlineGameScreen.java
 * Instancia una pantalla de juego en linea (online).
 */
public class OnlineGameScreen extends GameBoard {
	
	/**
	 * Server actions waiting to be applied in arrival order; index 0 is always the next one, and
	 * at most one is dispatched per frame.
	 */
	private ArrayList<JsonObject> pendingMessages;
	/**
	 * connectionLost is set by the network listener and, together with spectator, decides which
	 * screen leaveToMenu opens.
	 */
	private boolean connectionLost, spectator, chatEnabled;
	private int maxPlayers, playTime;
	
	/**
	 * @param game			Juego en el que se cambiará de pantalla.
	 * @param initialState	JSON con información necesaria para establecer un estado inicial.
	 * @param isSpectating	Indica si se presencia el juego.
	 */
	public OnlineGameScreen(Game game, JsonObject initialState, boolean isSpectating) {
		// The base board gets the chat flag, which is true when the config has no chat key.
		super(game, initialState.getObject("config").optBoolean("chat", true));
		connectionLost = false;
		pendingMessages = new ArrayList<JsonObject>();
		spectator = isSpectating;
		RoomScreen.instanceCount = 0;
		
		// A missing key or bad value stops the rest of this setup and is only logged with the
		// whole initial JSON; the layout code after the catch still runs with whatever players
		// were added.
		try {
			JsonObject config;
			// One digit per die in dice order. For example, "31526" shows face 3 on die 0 and face
			// 1 on die 1; a string longer than the dice list throws into the catch.
			String start_dices = initialState.getString("start_dices");
			
			int count = 0;
			for (char face : start_dices.toCharArray()) {
				getDice().get(count++).showFace(Integer.valueOf(face + ""));
			}
			
			config = initialState.getObject("config");
			maxPlayers = config.getInt("max_players");
			playTime = config.getInt("play_time");
			chatEnabled = config.getBoolean("chat");
			scorePanel.setSpeed(playTime);

			JsonArray playerData = initialState.getArray("players");
			for (int i = 0; i < playerData.length(); i++) {
				JsonObject player = playerData.get(i);
				
				int id = player.getInt("id");
				String av, nickname;
				av = player.getString("avatar");
				nickname = player.getString("nick");
				
				Participant userPlayer;
				// Only the participant whose id matches the logged-in user becomes humanPlayer and
				// gets the mark listener on its sheet; all others are RemoteParticipant and move
				// only through server actions. Players are added in JSON order.
				if (GameConfig.getInstance().getUserId() == id) {
					userPlayer = new HumanParticipant(id, nickname, av,
						new ScoreBoard(scoreboard, sheetTexture));
					userPlayer.getGame().setListener(createMarkListener());
					humanPlayer = userPlayer;
					playerSheets.addActor(userPlayer.getGame());
					players.add(userPlayer);
				} else {
					userPlayer = new RemoteParticipant(id, nickname, av,
						new ScoreBoard(scoreboard, sheetTexture));
					playerSheets.addActor(userPlayer.getGame());
					players.add(userPlayer);
				}
			}
			
			// Runs after every player is in the list, so the turn manager sees the full roster.
			getTurnManager().refreshCurrentPlayer();
			
			for (int i = 0; i < players.size(); i++) {
				// Only the first player's sheet starts visible.
				players.get(i).getGame().setVisible(i == 0);
			}
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error al leer el JSON inicial: "
					+ ex.getMessage() + " - " + initialState.toString());
		}
		
		// Agregar imagene para panel de estado:
		TextureAtlas.AtlasRegion tragetImg = ImageLoader.loadImage("gui.atlas").findRegion("icon_bar_no");
		
		// Area de puntajes:
		float lWidth = scoreArea.getHeight(), lHeight = scoreArea.getWidth();
		// Each marker starts as a square with side equal to the area's height, and the gap p is 3%
		// of the area's width, because lHeight holds that width.
		float p = lHeight * 0.03f;
		
		// Ajustar lWidth si se pasa del maximo de altura
		if (players.size() * lWidth + (players.size() - 1) * p > scoreArea.getWidth()) {
			// Shrinks the square widgets so they fit with a gap p of 3% of the area width.
			// Example: width 300, p = 9 and 4 players give (300 - 3*9) / 4 = 68.25.
			lWidth = (scoreArea.getWidth() - (players.size() - 1) * p) / players.size();
		}

		// Asignar posicion inicial
		float totalHeight = players.size() * lWidth + (players.size() - 1) * p;
		// xPos centers the row of markers across the area and yPos centers one marker vertically.
		// For example, width 300 with 4 markers of 68.25 and gaps of 9 fills exactly 300, so xPos
		// is 0.
		float xPos = (scoreArea.getWidth() - totalHeight) / 2, yPos = (scoreArea.getHeight() - lWidth) / 2;
		PlayerMarker ps;
		
		for (Participant pl : players) {
			// Captured as final so each click listener opens the stats of its own player.
			final int slot = pl.getSlot();
			ps = new PlayerMarker(tragetImg, pl.getTag());
			ps.setBounds(xPos, yPos, lWidth, lWidth);
			ps.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					infoDialog.loadStats(slot);
					bringToFront(infoDialog);
				}
			});

			// onPlayerAbandon later finds the marker through this map.
			playerMarkers.put(pl, ps);
			scoreArea.addActor(ps);
			xPos += lWidth + p;
		}

		// Score cells are square and 10% larger than a marker.
		cellWidth = lWidth * 1.1f;
		cellHeight = cellWidth;
		scorePanel.setSize(cellWidth, cellHeight);
		
		centerOnTurn();
		
		// A repeating timer with an interval of 20 is ticked by the screen through addUpdatable
		// and sends an ACTIVE action each time it elapses, for as long as the screen updates.
		CountdownTimer timer = new CountdownTimer(20, new CountdownTimer.TimerListener() {
			@Override
			public void onElapsed(CountdownTimer timer) {
				NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.ACTIVE));
			}
		});
		timer.setRepeating(true);
		timer.start();
		addUpdatable(timer);
		
		// Replaces any earlier network listener. On connection loss it sets the flag that sends
		// leaveToMenu to the main menu and shows the error dialog.
		NetManager.getInstance().setListener(new NetManager.ListenerAdapter() {
			@Override
			public void onConnectionLost() {
				connectionLost = true;
				resultDialog.setTitle(Localization.get("connection_error_title"));
				resultDialog.setMessage(Localization.get("connection_error_loss"));
				bringToFront(resultDialog);
			}
		});
	}

	private void showAbandonResult() {
		resultDialog.setTitle(Localization.get("game_result_title"));
		resultDialog.setMessage(Localization.get("game_result_abandon_text"));
		bringToFront(resultDialog);
	}
	
	private DieActor getDice(int dieId) {
		return dice.get(dieId);
	}
	
	/**
	 * Matches by slot, not by list position, and returns null when no current participant has that
	 * id.
	 */
	private Participant findPlayer(int id) {
		for (Participant p : players)
			if (p.getSlot() == id) return p;
		return null;
	}
	
	/**
	 * Applies another player's hold. The local player's own hold, echoed back by the server, was
	 * already applied and sent when it happened.
	 */
	private void onDiceHold(JsonObject params) {
		try {
			int playerId, diceId;
			Participant p;
			DieActor d;
			
			playerId = params.getInt("player_id");
			diceId = params.getInt("dice_id");
			
			p = findPlayer(playerId);
			d = getDice(diceId);
			
			if (p != humanPlayer)
				holdDie(p, d);
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion DiceHold: " + ex.getMessage());
		}
	}
	
	/**
	 * Mirrors onDiceHold for releases; the echo of the local player's own release is skipped.
	 */
	private void onDiceUnhold(JsonObject params) {
		try {
			int playerId, diceId;
			Participant p;
			DieActor d;
			
			playerId = params.getInt("player_id");
			diceId = params.getInt("dice_id");
			
			p = findPlayer(playerId);
			d = getDice(diceId);
			
			if (p != humanPlayer)
				releaseDie(p, d);
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion DiceUnhold: " + ex.getMessage());
		}
	}
	
	/**
	 * Only the local player's sheet is cleared, which removes the category the server rejected.
	 */
	private void onInvalidMove(JsonObject params) {
		try {
			int playerId, gamemove;
			Participant p;
			Combination m;
			
			playerId = params.getInt("player_id");
			gamemove = params.getInt("gamemove");
			p = findPlayer(playerId);
			m = Combination.fromCode(gamemove);
			
			if (p == humanPlayer) {
				p.getGame().clearCategory(m);
			}
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion InvalidMove: " + ex.getMessage());
		}
	}
	
	/**
	 * The dice first show the faces sent with the move, one digit per die, so every client scores
	 * the same dice. The local player's own mark was already applied in commitPendingMove.
	 */
	private void onMarkMove(JsonObject params) {
		try {
			int playerId, gamemove;
			Participant p;
			Combination m;
			String dices;
			
			playerId = params.getInt("player_id");
			gamemove = params.getInt("gamemove");
			p = findPlayer(playerId);
			m = Combination.fromCode(gamemove);
			
			dices = params.getString("dices");
			int count = 0;
			for (char face : dices.toCharArray()) {
				getDice(count++).showFace(Integer.parseInt(face + ""));
			}
			
			if (p != humanPlayer)
				markMove(p, m);
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion MarkMove: " + ex.getMessage());
		}
	}
	
	/**
	 * The turn is passed on before the abandoning player is removed, so nextTurn still finds that
	 * player in the list. syncCurrentIndex runs after the removal, once the list positions have
	 * shifted. The abandon result is shown when one player remains.
	 */
	private void onPlayerAbandon(JsonObject params) {
		try {
			int playerId;
			Participant p;
			
			playerId = params.getInt("player_id");
			p = findPlayer(playerId);
			
			playerMarkers.get(p).setAbandoned();
			if (getTurnManager().getCurrentPlayer() == p)
				nextTurn();
			players.remove(p);
			getTurnManager().syncCurrentIndex();
			
			if (players.size() == 1)
				showAbandonResult();
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion PlayerAbandon: " + ex.getMessage());
		}
	}
	
	/**
	 * Runs straight from update, skipping the queue; the chat button cycles only while the panel
	 * is closed.
	 */
	private void onPlayerMessage(JsonObject params) {
		if (!chatPanel.isOpen()) {
			chatButton.startCycling();
		}
		chatPanel.addMessage(params);
	}
	
	/**
	 * dices lists the indices of the dice to reroll. For example, "024" releases dice 0, 2 and 4
	 * and holds dice 1 and 3, for the local player as well, so the board matches the server. Only
	 * a remote roll is started here, because a local roll already started in rollDice. Each reroll
	 * entry then gives a die's roll and final number through rollThenShow.
	 */
	private void onReroll(JsonObject params) {
		try {
			int playerId, index, roll, number;
			Participant p;
			String dices;
			JsonArray reroll;
			
			playerId = params.getInt("player_id");
			dices = params.getString("dices");
			reroll = params.getArray("reroll");
			p = findPlayer(playerId);
			ArrayList<DieActor> dlist = new ArrayList<DieActor>();
			
			// Bloquear todos los dados menos aquellos que se relanzarán
			for (char n : dices.toCharArray()) {
				dlist.add(getDice(Integer.parseInt(n + "")));
			}
			
			for (DieActor die : dice) {				
				if (dlist.contains(die)) {
					releaseDie(p, die);
				} else {
					holdDie(p, die);
				}
			}
			
			if (p != humanPlayer)
				rollDice(p);
			
			for (int i = 0; i < reroll.length(); i++) {
				JsonObject entry = reroll.get(i);
				index = entry.getInt("index");
				roll = entry.getInt("roll");
				number = entry.getInt("number");
				
				getDice(index).rollThenShow(roll, number);
			}
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion Reroll: " + ex.getMessage());
		}
	}
	
	/**
	 * Closes an open mark dialog first, so the local choice cannot go on after the server has
	 * chosen the move, then forces that move through markMoveInternal.
	 */
	private void onTimeout(JsonObject params) {
		try {
			int playerId, gamemove;
			Participant p;
			Combination m;
			
			playerId = params.getInt("player_id");
			gamemove = params.getInt("gamemove");
			p = findPlayer(playerId);
			m = Combination.fromCode(gamemove);
			
			if (markMoveDialog.isShowing()) {
				markMoveDialog.onClose();
			}
			markMoveInternal(p, m, true);
		} catch (Exception ex) {
			Log2.error("ScreenOnlineGame", "Error en accion Timeout: " + ex.getMessage());
		}
	}
	
	@Override
	protected void createPlayers(int playerCount, int pisos) { }
	
	@Override
	protected void leaveToMenu() {
		// LEAVEALL is sent in every case. Lost connection and spectating both lead to a MainMenu
		// with different screen numbers; a player who simply leaves returns to the room list after
		// an interstitial.
		NetManager.getInstance().send(MessageFactory.createActionMessage(ActionType.LEAVEALL));
		
		if (connectionLost) {
			maybeShowAd();
			MainMenu.sCurrentScreen = 2;
			game.setScreen(new MainMenu(game));
		} else {
			if (spectator) {
				maybeShowAd();
				MainMenu.sCurrentScreen = 4;
				game.setScreen(new MainMenu(game));
			} else {
				showInterstitial();
				game.setScreen(ScreenId.ONLINE_ROOMLIST);
			}
		}
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		// At most one network message is read per frame.
		String netMessage = NetManager.getInstance().pollMessage();
		if (netMessage != null) {
			try {
				JsonObject params = new JsonObject(netMessage);
				ActionType action = ActionType.fromName(params.getString("action"));

				switch (action) {
				case PLAYER_MESSAGE:
					onPlayerMessage(params);
					break;
				default:
					pendingMessages.add(params);
					break;
				}
			} catch (Exception ex) {
				Log2.error("ScreenOnlineGame", "Error al procesar mensaje: " + ex.getMessage());
			}
		}
		
		// If isReady, the head is removed and dispatched below. If the board cannot act, it waits.
		// Otherwise only a reroll at the head is applied early, and any other action stays queued.
		if (pendingMessages.size() > 0) {
			JsonObject params = pendingMessages.get(0);
			
			if (isReady()) { // Procesar el siguiente mensaje pendiente
				pendingMessages.remove(0);
			} else if (!canAct()) {
				return;
			} else { // Solo se adelantan los relanzamientos
				try {
					ActionType action = ActionType.fromName(params.getString("action"));
					if (action == ActionType.GAME_REROLL) {
						pendingMessages.remove(0);
						onReroll(params);
					}
					// Returns without removing the head, so a non-reroll action is tried again on
					// a later frame.
					return;
				} catch (Exception ex) {
					Log2.error("ScreenOnlineGame", "Error al procesar mensaje: " + ex.getMessage());
					return;
				}
			}
			
			try {
				ActionType action = ActionType.fromName(params.getString("action"));
					
				switch (action) {
				case GAME_DICE_HOLD:
					onDiceHold(params);
					break;
				case GAME_DICE_UNHOLD:
					onDiceUnhold(params);
					break;
				case GAME_ABANDON:
					onPlayerAbandon(params);
					break;
				case GAME_MARK_MOVE:
					onMarkMove(params);
					break;
				case GAME_TIMEOUT:
					onTimeout(params);
					break;
				case GAME_INVALID_MOVE:
					onInvalidMove(params);
					break;
				case GAME_REROLL: onReroll(params);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log2.error("ScreenOnlineGame", "Error al procesar mensaje: " + ex.getMessage());
			}
		}
	}
	
	@Override
	protected Combination commitPendingMove() {
		// The base board commits first. The move code and the current faces, one character per die
		// in dice order, are then sent in the format onMarkMove reads.
		Combination move = super.commitPendingMove();
		
		JsonObject message = MessageFactory.createActionMessage(ActionType.GAME_MARK_MOVE);
		message.put("gamemove", move.code);
		StringBuilder sb = new StringBuilder();
		for (DieActor die : dice) {
			sb.append(die.getFace());
		}
		message.put("dices", sb.toString());
		NetManager.getInstance().send(message);
		
		return move;
	}
	
	@Override
	public boolean holdDie(Participant p, DieActor die) {
		// Sends only when the base board accepted the hold for the local player; holds applied
		// from server messages call this too and are not sent back.
		boolean result = super.holdDie(p, die);
		if (result && p == humanPlayer) {
			JsonObject params = MessageFactory.createActionMessage(ActionType.GAME_DICE_HOLD);
			params.put("dice_id", dice.indexOf(die));
			NetManager.getInstance().send(params);
		}
		return result;
	}
	
	@Override
	public void nextTurn() {
		// Closes the chat when the turn passes to the local player.
		super.nextTurn();
		if (chatPanel.isOpen() && getTurnManager().getCurrentPlayer() == humanPlayer)
			chatPanel.close();
	}
	
	@Override
	public boolean rollDice(Participant p) {
		// After an accepted local roll, every unslotted die starts rolling until the server's
		// reroll reply sets its final number. The message lists those dice's indices, for example
		// "024".
		boolean result = super.rollDice(p);
		if (result && p == humanPlayer) {
			for (DieActor d : dice) {
				if (!d.isSlotted())
					d.beginRoll(-999);
			}
			
			JsonObject message = MessageFactory.createActionMessage(ActionType.GAME_REROLL);
			String dices = "";
			
			for (DieActor d : dice) {
				if (!d.isSlotted())
					dices += dice.indexOf(d);
			}
			
			message.put("dices", dices);
			NetManager.getInstance().send(message);
		}
		return result;
	}
	
	@Override
	public boolean releaseDie(Participant p, DieActor die) {
		// Same rule as holdDie: only an accepted release by the local player is sent.
		boolean result = super.releaseDie(p, die);
		if (result && p == humanPlayer) {
			JsonObject params = MessageFactory.createActionMessage(ActionType.GAME_DICE_UNHOLD);
			params.put("dice_id", dice.indexOf(die));
			NetManager.getInstance().send(params);
		}
		return result;
	}
}
