/*
 * Runs a local dice game screen: it builds the table layout, five die actors, the score sheets,
 * the buttons and the dialogs, then drives turns through TurnManager. Input from buttons and dice,
 * and calls from AiPlayer (which receives this screen), go through rollDice, holdDie, releaseDie
 * and markMove, each of which checks the current player and canAct or isReady first. update is the
 * per-frame hub: once every die stops after a roll it highlights the legal categories, and one
 * second after a move is written it calls nextTurn. Dialogs are shown through bringToFront, which
 * pushes them on a stack that removeDialog and onExitRequested unwind. Local win, loss, streak and
 * abandon counts are stored in GameConfig.
 */
package app.mainmenu;

import app.game.FontUtil;
import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.Localization;
import app.game.SoundManager;
import app.game.SoundManager.SoundEffect;

import app.gameboard.DiceRack;
import app.gameboard.RoundLabel;
import app.gameboard.ScoreView;
import app.gameboard.SidePanel;

import app.ingame.ChatPanel;
import app.ingame.PlayerMarker;

import app.globalchat.OnlineGameScreen;

import app.screens.ConfirmDialog;
import app.screens.DialogScreen;
import app.screens.MessageDialog;
import app.screens.ResultDialog;
import app.screens.StatsDialog;

import game.dice.AiPlayer;
import game.dice.Combination;
import game.dice.DieActor;
import game.dice.DiceTray;
import game.dice.HumanParticipant;
import game.dice.Participant;
import game.dice.ScoreBoard;
import game.dice.TurnManager;

import game.ui.cooldown.CooldownPie;
import game.ui.cooldown.Game;
import game.ui.cooldown.GameCallbacks;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ui.Button;
import ui.CyclingButton;
import ui.TextButton;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import util.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements GameCallbacks so the cooldown Game can call showStats and onExitRequested, and keeps
 * most layout fields protected so code in the same package or a subclass can reach them.
 */
public class GameBoard extends BaseScreen implements GameCallbacks {

    private boolean rollRequested = false; // indica si se ha realizado un tiro, para que se evalue la tirada cuando todos paren
    /**
     * Set when a move is written (commitPendingMove or markMoveInternal), not while dice spin;
     * while true, canAct returns false and update counts rollTimer down to trigger nextTurn.
     */
    private boolean diceRolling = false;
    /**
     * Seconds left before nextTurn; it is set to 1 together with diceRolling and only read while
     * diceRolling is true.
     */
    private float rollTimer = 0;

    /**
     * Set by finishGame and showGeneralaWin; it makes canAct false and stops leaving the game from
     * counting as an abandon.
     */
    private boolean gameOver = false;
    /**
     * True when more than one human plays; then recordResult writes no stats and no human gets the
     * saved nick.
     */
    private boolean multiplayer = false;

    /**
     * Seconds that must pass before canAct allows actions again; resetHeldDice sets it to 0.25 and
     * update subtracts each frame's delta, so it usually sits below zero.
     */
    protected float turnDelay = 0.0f;

    protected TextureRegion sheetTexture;

    protected ArrayList<Participant> players;

    protected ArrayList<DieActor> dice;

    /**
     * Stack of dialogs shown through bringToFront, newest last; bringToFront appends without
     * checking, so the same dialog can appear more than once and removeDialog drops only the first
     * match.
     */
    private ArrayList<DialogScreen> dialogs;

    protected Group playerSheets;
    /**
     * Looked up by centerOnTurn with the current participant as key; while it is empty,
     * centerOnTurn does nothing.
     */
    protected HashMap<Participant, PlayerMarker> playerMarkers;

    /**
     * Ends up as the last human created in createPlayers; finishGame and showGeneralaWin compare
     * the winner against it.
     */
    protected Participant humanPlayer;

    protected ScoreView scoreboard;
    private RoundLabel roundLabel;
    protected ChatPanel chatPanel;
    protected CyclingButton chatButton;

    protected DiceRack diceTray;
    private TextButton rollButton;
    private DiceTray heldDiceBox;
    /**
     * Width and height of one die, both equal to the dice row height, passed to animateMove when
     * dice return to the rack.
     */
    private Vector2 diceRect;

    /**
     * Parent of all five die actors; calling addActor again for a die already inside moves it to
     * the end of the child list, so it draws above the others.
     */
    protected Group heldDice;
    protected Group scoreArea;
    private TurnManager turnManager;

    /**
     * Move and score held between markMoveInternal and the yes button of markMoveDialog, which
     * hands them to commitPendingMove.
     */
    private Combination pendingMove;
    private int pendingScore;
    protected ConfirmDialog markMoveDialog;
    protected ConfirmDialog exitDialog;
    protected MessageDialog resultDialog;
    protected ResultDialog endDialog;
    protected StatsDialog infoDialog;

    /**
     * Square cell size for scorePanel, worked out at the end of the constructor from the score
     * area and the player count.
     */
    protected float cellWidth;
    protected float cellHeight;

    protected float spacing;

    /**
     * Inside the constructor a local SidePanel of the same name shadows this field until it is
     * assigned near the end.
     */
    protected CooldownPie scorePanel;

    /**
     * Shortcut for one human against one CPU.
     */
    public GameBoard(Game game, boolean isChatEnable) {
        this(game, 1, 1, isChatEnable);
    }

    public GameBoard(Game game, int humans, int cpus, boolean isChatEnable) {
        super(game);
        this.multiplayer = (humans > 1);

        // Ads are preloaded first so leaveToMenu can show an interstitial when the player leaves.
        preloadAds();

        TextureAtlas backgroundAtlas = ImageLoader.loadImage("gui.atlas");
        TextureAtlas gameAtlas = ImageLoader.loadImage("game.atlas");

        TextureRegion background = ImageLoader.loadAnimation("background_red.png");
        TextureRegion normalButton = backgroundAtlas.findRegion("button_normal");
        TextureAtlas.AtlasRegion pressedButton = backgroundAtlas.findRegion("button_pressed");
        TextureAtlas.AtlasRegion disabledButton = backgroundAtlas.findRegion("button_disable");
        TextureAtlas.AtlasRegion backButton = backgroundAtlas.findRegion("icon_back");
        TextureAtlas.AtlasRegion dialogBackground = backgroundAtlas.findRegion("dialog_body");
        TextureAtlas.AtlasRegion simpleBoxBody = backgroundAtlas.findRegion("dialog_body_simple");
        TextureAtlas.AtlasRegion smallButtonNormal = backgroundAtlas.findRegion("button_small_normal");
        TextureAtlas.AtlasRegion smallButtonPressed = backgroundAtlas.findRegion("button_small_pressed");
        TextureAtlas.AtlasRegion iconClose = backgroundAtlas.findRegion("icon_close");
        TextureAtlas.AtlasRegion currentTurn = gameAtlas.findRegion("game_bar_current_turn");
        TextureRegion chatButtonTexture = gameAtlas.findRegion("game_icon_chat");
        TextureAtlas.AtlasRegion writingButtonTexture = gameAtlas.findRegion("game_icon_chat_message");
        sheetTexture = gameAtlas.findRegion("game_sheet");
        TextureAtlas.AtlasRegion dieTray = gameAtlas.findRegion("game_table");
        TextureAtlas.AtlasRegion scoreImpostor = gameAtlas.findRegion("game_separator_dice");

        // Six face regions from the atlas entries named dice with indexes 1 to 6, so slot i holds
        // face i+1; this local array shadows the dice field inside the constructor.
        TextureRegion[] dice = new TextureRegion[6];
        for (int i = 0; i < dice.length; i++) dice[i] = gameAtlas.findRegion("dice", i + 1);

        this.players = new ArrayList<>();
        this.dice = new ArrayList<>();
        this.dialogs = new ArrayList<>();

        this.playerSheets = new Group();
        this.playerSheets.setTransform(true);
        this.playerMarkers = new HashMap<>();

        // Fondo
        Image backgroundImage = new Image(background);
        backgroundImage.setBounds(0, 0, getWidth(), getHeight());
        stage.addActor(backgroundImage);

        // Tabla de puntuacion
        float scorePanelHeight = getHeight() * 0.85f;
        float scorePanelWidth = getWidth() * 0.55f;
        float scoreboardHeight = scorePanelHeight;
        float scoreboardWidth = scorePanelWidth;
        SidePanel scorePanel = new SidePanel();
        scorePanel.setBounds(0, 0, scoreboardWidth, scoreboardHeight);
        stage.addActor(scorePanel);

        // The score view fills the rest of the width beside the panel, about 576 wide on 1280x720.
        float scoreViewX = scorePanel.getX() + scorePanel.getWidth();
        float scoreViewWidth = getWidth() - scoreViewX;
        this.scoreboard = new ScoreView();
        this.scoreboard.setBounds(scoreViewX, 0, scoreViewWidth, scoreboardHeight);
        stage.addActor(this.scoreboard);

        // The round label takes the strip above the panel, 108 high on a 720-high screen, and its
        // font is sized to that height.
        float currentPlayerHeight = getHeight() - scorePanel.getHeight();
        float currentPlayerWidth = scorePanel.getWidth();
        float currentPlayerY = scorePanel.getHeight();
        this.roundLabel = new RoundLabel(currentTurn, FontUtil.loadFont("Special", currentPlayerHeight), new Rectangle(0, currentPlayerY, currentPlayerWidth, currentPlayerHeight));
        stage.addActor(this.roundLabel);

        this.chatPanel = new ChatPanel(this);

        // Boton de chat
        float buttonSize = getHeight() * 0.12f;
        float chatSize = buttonSize;
        float chatWidth = chatButtonTexture.getRegionWidth() * (chatSize / chatButtonTexture.getRegionHeight());
        float chatMargin = getWidth() * 0.02f;
        float backPadding = getHeight() * 0.03f;
        // X where the chat button starts: right edge minus its width minus a 2% margin, so 1280 -
        // 86.4 - 25.6 = 1168 for a square icon on 1280x720.
        float backRight = getWidth() - chatWidth - chatMargin;
        float backY = getHeight() - buttonSize - backPadding / 2;

        if (isChatEnable) {
            this.chatButton = new CyclingButton(chatButtonTexture, writingButtonTexture);
            this.chatButton.setBounds(backRight, backY, chatWidth, chatSize);
            this.chatButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    chatPanel.toggle();
                }
            });
            this.stage.addActor(chatButton);
        }

        // With chat enabled, the back button sits one button width plus one margin to the left of
        // the chat button (1056 in the example above); otherwise it takes the chat button's spot.
        float leftPosition = isChatEnable ? backRight - chatWidth - chatMargin : backRight;

        // Boton volver
        Button backActor = new Button(backButton);
        backActor.setBounds(leftPosition, backY, chatWidth, chatSize);
        backActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onExitRequested();
            }
        });
        stage.addActor(backActor);

        this.diceTray = new DiceRack(scorePanel, dieTray);
        stage.addActor(diceTray);

        // The roll button fills the height of the panel's controlRect, keeps the texture's aspect
        // ratio and is centred horizontally in that rect.
        Rectangle buttonRect = scorePanel.controlRect;
        // Boton de tirar
        float btnHeight = buttonRect.height;
        float btnWidth = normalButton.getRegionWidth() * (btnHeight / normalButton.getRegionHeight());
        float btnX = buttonRect.x + (buttonRect.width - btnWidth) / 2f;
        float btnY = buttonRect.y;

        this.rollButton = new TextButton(normalButton, pressedButton, FontUtil.loadFont("Special", btnHeight), Localization.get("game_button_roll"), new Rectangle(btnX, btnY, btnWidth, btnHeight));
        this.rollButton.setLabelColor(Color.WHITE);
        this.rollButton.setDisabledRegion(disabledButton);
        this.rollButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks during a non-human turn only log a warning, so a human cannot roll for
                // the CPU.
                if (!(turnManager.getCurrentPlayer() instanceof HumanParticipant)) {
                    Log2.warn("BOTON TIRAR", "No es tu turno, no puedes tirar.");
                    return;
                }
                rollDice(turnManager.getCurrentPlayer());
            }
        });
        stage.addActor(rollButton);

        this.heldDiceBox = new DiceTray(scorePanel, scoreImpostor);
        stage.addActor(heldDiceBox);

        // Tamano de los dados
        float min = scorePanel.dieRect.height;
        this.diceRect = new Vector2(min, min);

        this.heldDice = new Group();
        this.heldDice.setTransform(true);

        // Creates the five dice, each taking the next free rack slot, showing a random face and
        // added to heldDice.
        for (int i = 0; i < 5; i++) {
            final DiceRack.TraySlot slot = diceTray.takeSlot();
            final DieActor die = new DieActor(dice);
            die.setBounds(slot.getPosition().x, slot.getPosition().y, min, min);
            die.rollRandom();
            die.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!(turnManager.getCurrentPlayer() instanceof HumanParticipant)) {
                        Log2.warn("DADO", "No es tu turno, no puedes marcar el dado.");
                        return;
                    }
                    // One click toggles the die: if isSlotted() is false it goes to holdDie,
                    // otherwise to releaseDie; both refuse while dice roll or before the first
                    // roll of the turn.
                    if (!die.isSlotted()) {
                        holdDie(turnManager.getCurrentPlayer(), die);
                    } else {
                        releaseDie(turnManager.getCurrentPlayer(), die);
                    }
                }
            });
            this.dice.add(die);
            slot.occupy(die);
            heldDice.addActor(die);
        }
        stage.addActor(heldDice);

        // Barra de puntuacion
        float scoreAreaW = 0.32f * getWidth();
        float scoreAreaH = 0.11f * getHeight();
        float scoreAreaX = 0.48f * getWidth();
        float scoreAreaY = getHeight() - scoreAreaH - 0.01f * getHeight();

        // verifica si se pasa del boton de volver y lo acomoda de forma dinamica
        float marginBtn = 0.1f * backActor.getWidth();
        float rightEdge = scoreAreaX + scoreAreaW;
        if (rightEdge > (backActor.getX() - marginBtn)) {
            float excess = rightEdge - (backActor.getX() - marginBtn);
            scoreAreaW -= excess;
        }

        this.scoreArea = new Group();
        this.scoreArea.setTransform(false);
        this.scoreArea.setBounds(scoreAreaX, scoreAreaY, scoreAreaW, scoreAreaH);
        stage.addActor(this.scoreArea);

        // Created before createPlayers fills the players list; refreshCurrentPlayer is only called
        // after the players exist.
        this.turnManager = new TurnManager(players);

        // Dialogos

        // dialgos comunes
        DialogScreen.Skin dialogSkin = new DialogScreen.Skin();
        dialogSkin.frameRegion = dialogBackground;
        dialogSkin.buttonRegion = normalButton;
        dialogSkin.buttonPressedRegion = pressedButton;
        dialogSkin.switchOnRegion = smallButtonNormal;
        dialogSkin.switchOffRegion = smallButtonPressed;
        dialogSkin.switchKnobRegion = iconClose;
        dialogSkin.titleColor = Color.WHITE;
        dialogSkin.messageColor = Color.WHITE;

        this.markMoveDialog = new ConfirmDialog(stage, dialogSkin);
        this.markMoveDialog.setTitle(Localization.get("game_mark_move_title"));
        this.markMoveDialog.getYesButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores clicks that arrive while the dialog is not shown.
                if (!markMoveDialog.isShowing()) return;
                removeDialog(markMoveDialog);
                // The dialog is removed before the move is written, and commitPendingMove then
                // starts the one-second wait for nextTurn.
                commitPendingMove();
            }
        });
        this.markMoveDialog.getNoButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!markMoveDialog.isShowing()) return;
                removeDialog(markMoveDialog);
            }
        });

        this.exitDialog = new ConfirmDialog(stage, dialogSkin);
        this.exitDialog.setTitle(Localization.get("game_exit_title"));
        this.exitDialog.setMessage(Localization.get("game_exit_text"));
        this.exitDialog.getYesButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                removeDialog(exitDialog);

                // Leaving before the game ends counts as an abandon and resets the current streak;
                // after finishGame or showGeneralaWin nothing is recorded here.
                if (!gameOver) {
                    GameConfig.getInstance().setInt("statabandon", GameConfig.getInstance().getInt("statabandon", 0) + 1);
                    GameConfig.getInstance().setInt("statcurrentstreak", 0);
                }

                leaveToMenu();
            }
        });
        this.exitDialog.getNoButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                removeDialog(exitDialog);
            }
        });

        this.resultDialog = new MessageDialog(stage, dialogSkin);
        // The OK button of the generala result goes straight to a new MainMenu, without the
        // maybeShowAd step that leaveToMenu adds.
        this.resultDialog.getOkButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(new MainMenu(game));
            }
        });

        dialogSkin.frameRegion = simpleBoxBody;

        this.endDialog = new ResultDialog(stage, dialogSkin);
        this.endDialog.getOkButton().setListener(new TextButton.TextButtonListener() {
            @Override
            public void clicked(TextButton btn) {
                leaveToMenu();
            }
        });

        this.infoDialog = new StatsDialog(stage, dialogSkin);

        // Sheets and the chat panel are added last so they draw above the table, dice and buttons.
        stage.addActor(this.playerSheets);
        stage.addActor(this.chatPanel);

        // Players must exist before the cell size below, which divides by players.size().
        createPlayers(humans, cpus);
        turnManager.refreshCurrentPlayer();

        // calcula el tamano adecuado de las celdas segun la cantidad de jugadores
        float desired = scoreArea.getHeight();
        float total = desired * players.size() + (players.size() * (scoreArea.getWidth() * 0.03f) - 1);

        float area = scoreArea.getWidth();

        if (total > area)
            desired = (area - (players.size() - 1) * (scoreArea.getWidth() * 0.03f)) / players.size();

        // Cells are made 10% bigger than the slot computed above, so 79.2 becomes 87.12.
        this.cellWidth = (this.cellHeight = desired * 1.1f);
        this.spacing = scoreArea.getWidth() * 0.03f;

        this.scorePanel = new CooldownPie(game, null);
        this.scorePanel.setSize(cellWidth, cellHeight);

        scoreArea.addActor(this.scorePanel);

        // The score area is kept visible only for OnlineGameScreen instances and is hidden
        // everywhere else.
        if (!(this instanceof OnlineGameScreen)) {
            scoreArea.setVisible(false);
        }
    }

    /**
     * Updates the saved single-player stats; a win adds to statwin and the current streak and
     * raises statstreak to the larger of the two, so current 2 and best 2 become 3 and 3, while a
     * loss adds to statlose and resets the streak to 0.
     */
    private void recordResult(boolean isWinner) {
        if (multiplayer) {
            return;
        }

        if (isWinner) {
            GameConfig.getInstance().setInt("statwin", GameConfig.getInstance().getInt("statwin", 0) + 1);
            int currentStreak = GameConfig.getInstance().getInt("statcurrentstreak", 0) + 1;
            GameConfig.getInstance().setInt("statcurrentstreak", currentStreak);
            int bestStreak = GameConfig.getInstance().getInt("statstreak", 0);
            GameConfig.getInstance().setInt("statstreak", Math.max(currentStreak, bestStreak));
        } else {
            GameConfig.getInstance().setInt("statlose", GameConfig.getInstance().getInt("statlose", 0) + 1);
            GameConfig.getInstance().setInt("statcurrentstreak", 0);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        this.turnDelay -= delta;


        // Both texts are formatted with Locale.US from localized patterns that take the rolls left
        // and the round number.
        this.rollButton.setText(String.format(Locale.US, Localization.get("game_button_roll_number"), turnManager.getRollsLeft()));
        this.roundLabel.setText(String.format(Locale.US, Localization.get("game_round"), turnManager.getRound()));

        boolean rolling = anyDiceRolling();
        // The roll button is enabled only while no die rolls, rolls remain and the current player
        // is human; rollDice disables it right away and this line turns it back on once those
        // hold.
        rollButton.setEnabled(!rolling && (turnManager.getRollsLeft() != 0) && (this.turnManager.getCurrentPlayer() instanceof HumanParticipant));

        // rollRequested is set by rollDice and cleared here, so the legal categories are computed
        // only once, on the first frame where every die has stopped.
        if (rollRequested && !rolling) {
            final ArrayList<Combination> allowedMoves = Combination.filterAvailable(dice, this.turnManager.getCurrentPlayer());
            this.turnManager.getCurrentPlayer().getGame().highlightCategories(allowedMoves);
            rollRequested = false;

            // Two rolls left means the first roll of the turn (the same test as isFirstRoll); a
            // generala or double generala there ends the game at once through showGeneralaWin.
            if (this.turnManager.getRollsLeft() == 2) {
                if (allowedMoves.contains(Combination.GENERALA) || allowedMoves.contains(Combination.GENERALA_D)) {
                    showGeneralaWin(turnManager.getCurrentPlayer());
                }
            }
        }

        for (Participant player : this.players) {
            player.update(delta);
        }
        // Se espera un momento antes de avanzar al siguiente turno
        if (diceRolling) {
            rollTimer -= delta;
            if (rollTimer < 0) {
                diceRolling = false;
                nextTurn();
            }
        }
    }

    /**
     * In both branches it ends by calling showInterstitial, and when the rated flag is false the
     * saved counter plus one decides it: stored 5 gives 6, a multiple of six, so no ad; stored 0
     * gives 1, so an ad is shown.
     */
    protected void maybeShowAd() {
        if (!GameConfig.getInstance().getBoolean("rated", false)) {
            int count = GameConfig.getInstance().getInt("counter", 0);
            count++;
            if (count == 0 || count % 6 != 0) {
                showInterstitial();
            }
        } else {
            showInterstitial();
        }
    }

    /**
     * Drops the first matching entry from the dialog stack and then closes the dialog.
     */
    public void removeDialog(DialogScreen dialog) {
        this.dialogs.remove(dialog);
        dialog.onClose();
    }

    @Override
    public boolean keyTyped(char keyCode) {
        if (!this.chatPanel.handleCharTyped(keyCode)) return super.keyTyped(keyCode);
        else return false;
    }

    protected void leaveToMenu() {
        maybeShowAd();
        game.setScreen(new MainMenu(game));
    }

    /**
     * Writes the pending move with its pending score to the current player's sheet and starts the
     * one-second wait that ends in nextTurn; returns the move written.
     */
    protected Combination commitPendingMove() {
        SoundManager.getInstance().play(SoundEffect.WRITING);
        turnManager.getCurrentPlayer().getGame().addScore(pendingMove, pendingScore);
        diceRolling = true;
        rollTimer = 1f;
        return pendingMove;
    }

    /**
     * Humans get ids from 0 up and CPUs continue the count; only humans get a mark listener, so
     * only their sheets can start markMove from a click.
     */
    protected void createPlayers(int humanPlayers, int cpuPlayers) {
        int playerId = 0;

        for (int i = 0; i < humanPlayers; i++) {
            String name;

            // Only in a game with one human does the first human take the saved nick; otherwise
            // humans are numbered from 1.
            if (i == 0 && !multiplayer) {
                name = GameConfig.getInstance().getNick();
            } else {
                name = Localization.get("game_player_name_human") + " " + (i + 1);
            }

            Participant player = new HumanParticipant(playerId++, name, GameConfig.getInstance().getAvatar(), new ScoreBoard(scoreboard, sheetTexture));
            player.getGame().setListener(createMarkListener());
            humanPlayer = player;
            this.playerSheets.addActor(player.getGame());
            players.add(player);
        }

        for (int i = 0; i < cpuPlayers; i++) {
            Participant player = new AiPlayer(this, playerId++, String.format(Localization.get("game_player_name_cpu"), (i + 1)), "local_robot", new ScoreBoard(scoreboard, sheetTexture));
            this.playerSheets.addActor(player.getGame());
            players.add(player);
        }

        // Only the first participant's sheet starts visible, and nextTurn swaps visibility as
        // turns pass.
        for (int i = 0; i < players.size(); i++) {
            players.get(i).getGame().setVisible(i == 0);
        }
    }

    /**
     * Ends the game, finds every participant tied for the top total, fills and shows the end
     * dialog, and records a win, draw or loss for the human.
     */
    public void finishGame() {
        gameOver = true;

        // compara los resultados para mostrar al ganador
        ArrayList<Participant> winners = new ArrayList<>();
        // maxScore starts at 0, so a total of 0 ties with it and is added; totals 30, 45, 45 leave
        // the two 45s as winners.
        int maxScore = 0;
        for (Participant p : players) {
            if (p.getGame().getTotal() > maxScore) {
                maxScore = p.getGame().getTotal();
                winners.clear();
                winners.add(p);
            } else if (p.getGame().getTotal() == maxScore) {
                winners.add(p);
            }
        }

        endDialog.populateResults(this.players, maxScore);
        bringToFront(endDialog);

        // A draw shown to the human is recorded as a win.
        if (winners.contains(this.humanPlayer)) {
            if (winners.size() > 1) this.endDialog.setTitle("Empate!");
            else this.endDialog.setTitle("Ganaste!");
            recordResult(true);
        } else {
            this.endDialog.setTitle("Perdiste!");
            recordResult(false);
        }
    }

    /**
     * Ends the game for a generala on the first roll and records a win only when the given player
     * is humanPlayer.
     */
    public void showGeneralaWin(Participant player) {
        gameOver = true;

        resultDialog.setTitle(Localization.get("game_result_title"));
        resultDialog.setMessage(String.format(Localization.get("game_result_generala_text"), player.getName()));
        bringToFront(resultDialog);
        recordResult(humanPlayer == player);
    }

    public TurnManager getTurnManager() {
        return this.turnManager;
    }

    public ArrayList<DieActor> getDice() {
        return this.dice;
    }

    /**
     * The key is game_move_ plus the move's label in lower case, for example a label FULL gives
     * game_move_full.
     */
    public String getMoveName(Combination move) {
        return Localization.get("game_move_" + move.label.toLowerCase());
    }

    protected ScoreBoard.ScoreListener createMarkListener() {
        return new ScoreBoard.ScoreListener() {
            @Override
            public void onCategoryChosen(Combination move) {
                // Clicks on a sheet during a non-human turn only log a warning.
                if (!(turnManager.getCurrentPlayer() instanceof HumanParticipant)) {
                    Log2.warn("MARCAR", "No es tu turno, no puedes marcar ninguna jugada.");
                    return;
                }
                markMove(turnManager.getCurrentPlayer(), move);
            }
        };
    }

    /**
     * Scores the current dice for one category without writing anything; categories with no case
     * below return 0.
     */
    public int scoreFor(Combination move) {
        final ArrayList<Combination> moves = Combination.filterAvailable(dice, this.turnManager.getCurrentPlayer());
        int score = 0;
        int i;

        // Number categories add up each matching face, so faces 3,3,5,3,1 give 9 for DICE_THREE;
        // the other categories score only if filterAvailable lists them for the current player,
        // and then take Combination.scoreFor with the first-roll flag, or 0 otherwise.
        switch (move) {
            case DICE_ONE:
                for (DieActor die : dice) {
                    if (die.getFace() == 1) score += 1;
                }
                break;
            case DICE_TWO:
                for (DieActor die : dice) {
                    if (die.getFace() == 2) score += 2;
                }
                break;
            case DICE_THREE:
                for (DieActor die : dice) {
                    if (die.getFace() == 3) score += 3;
                }
                break;
            case DICE_FOUR:
                for (DieActor die : dice) {
                    if (die.getFace() == 4) score += 4;
                }
                break;
            case DICE_FIVE:
                for (DieActor die : dice) {
                    if (die.getFace() == 5) score += 5;
                }
                break;
            case DICE_SIX:
                for (DieActor die : dice) {
                    if (die.getFace() == 6) score += 6;
                }
                break;
            case ESCALERA:
                for (i = 0; i < moves.size(); i++) {
                    if (moves.get(i) == Combination.ESCALERA)
                        score = Combination.ESCALERA.scoreFor(isFirstRoll());
                }
                break;
            case FULL:
                for (i = 0; i < moves.size(); i++) {
                    if (moves.get(i) == Combination.FULL) score = Combination.FULL.scoreFor(isFirstRoll());
                }
                break;
            case POKER:
                for (i = 0; i < moves.size(); i++) {
                    if (moves.get(i) == Combination.POKER)
                        score = Combination.POKER.scoreFor(isFirstRoll());
                }
                break;
            case GENERALA:
                for (i = 0; i < moves.size(); i++) {
                    if (moves.get(i) == Combination.GENERALA)
                        score = Combination.GENERALA.scoreFor(isFirstRoll());
                }
                break;
            case GENERALA_D:
                for (i = 0; i < moves.size(); i++) {
                    if (moves.get(i) == Combination.GENERALA_D)
                        score = Combination.GENERALA_D.scoreFor(isFirstRoll());
                }
                break;
        }
        return score;
    }

    /**
     * Moves a die whose isSlotted() is false into heldDiceBox and frees its rack slot; it refuses
     * when the caller is not the current player, the game is not ready or no roll has been made
     * this turn.
     */
    public boolean holdDie(Participant player, DieActor die) {
        if (turnManager.getCurrentPlayer() != player) {
            Log2.debug("HOLD-DICE", String.format("Es el turno de {%s} no de {%s}. No puedes marcar los dados.", turnManager.getCurrentPlayer().getName(), player.getName()));
            return false;
        }
        if (!isReady()) {
            Log2.warn("MARK-MOVE", "El juego no esta listo.");
            return false;
        }
        if (anyDiceRolling()) {
            return false;
        }
        if (!turnManager.hasRolledThisTurn()) {
            Log2.warn("HOLD-DICE", "No puedes marcar ningun dado. Posiblemente tengas que hacer el primer lanzamiento.");
            return false;
        }

        if (!die.isSlotted()) {
            this.heldDiceBox.placeDie(die);
            this.diceTray.releaseSlot(die);
            heldDice.addActor(die);
            SoundManager.getInstance().play(SoundEffect.CLICK_3);
            return true;
        }
        return false;
    }

    /**
     * True while at least one of the five dice still has isRolling() set.
     */
    public boolean anyDiceRolling() {
        for (DieActor die : this.dice) {
            if (die.isRolling()) return true;
        }
        return false;
    }

    /**
     * Adds the moving-dice test to canAct; the move, hold and roll methods use this as their main
     * gate.
     */
    public boolean isReady() {
        return !anyDiceRolling() && canAct();
    }

    /**
     * False during the wait after a move, after the game ends and while turnDelay is above zero.
     */
    public boolean canAct() {
        return !diceRolling && !gameOver && turnDelay <= 0.0f;
    }

    protected void preloadAds() {
        game.preloadAds();
    }

    /**
     * Used for both human clicks and other callers; the dialog-or-direct choice is made in
     * markMoveInternal.
     */
    public void markMove(Participant player, Combination move) {
        this.markMoveInternal(player, move, false);
    }

    /**
     * Checks the turn, the dice, readiness, that a roll was made and that the category is still
     * open, then either writes the score at once or asks the human to confirm.
     */
    public void markMoveInternal(Participant player, Combination move, boolean computedMove) {
        int score;
        if (this.turnManager.getCurrentPlayer() != player) {
            Log2.warn("MARK-MOVE", String.format("Es el turno de {%s} no de {%s}. No puedes marcar una jugada.", this.turnManager.getCurrentPlayer().getName(), player.getName()));
            return;
        }

        if (anyDiceRolling()) {
            Log2.warn("MARK-MOVE", "Espera a que todos los dados esten quietos antes de marcar una jugada.");
            return;
        }

        if (!isReady()) {
            Log2.warn("MARK-MOVE", "El juego no esta listo.");
            return;
        }

        // A computed move may be written before any roll; every other move needs at least one
        // roll.
        if (!computedMove && !this.turnManager.hasRolled()) {
            Log2.warn("MARK-MOVE", "No puedes marcar ninguna jugada hasta que al menos tires los dados una vez.");
            return;
        }

        if (!player.getGame().isAvailable(move)) {
            Log2.warn("MARK-MOVE", String.format(Locale.US, "No se puede marcar el movimiento indicado, ya esta marcado. [" + move.label + "]"));
            return;
        }

        // A computed move always writes 0, so it fills the category without scoring the current
        // dice.
        if (computedMove) {
            score = 0;
        } else {
            score = scoreFor(move);
        }

        // Computed moves and non-human players write at once and start the one-second wait; humans
        // only reach the confirm dialog below.
        if (computedMove || !(player instanceof HumanParticipant)) {
            SoundManager.getInstance().play(SoundManager.SoundEffect.WRITING);
            player.getGame().addScore(move, score);
            diceRolling = true;
            rollTimer = 1f;
            return;
        }

        // The score shown in the dialog is the one commitPendingMove writes if the player says
        // yes.
        this.pendingMove = move;
        this.pendingScore = score;
        this.markMoveDialog.setMessage(String.format(Locale.US, Localization.get("game_mark_move_text"), score, getMoveName(move)));
        bringToFront(this.markMoveDialog);
    }

    /**
     * Returns dice to the rack, clears highlights, hides the old sheet, advances TurnManager and
     * shows the new current sheet.
     */
    public void nextTurn() {
        resetHeldDice();
        clearMarks(this.turnManager.getCurrentPlayer().getGame());

        this.turnManager.getCurrentPlayer().getGame().setVisible(false);
        this.turnManager.nextPlayer();
        this.turnManager.getCurrentPlayer().getGame().setVisible(true);
        // The game ends when the next player has no open category left; otherwise scorePanel is
        // reset and moved over the new player's marker.
        if (this.turnManager.getCurrentPlayer().getGame().getAvailableCategories().isEmpty()) {
            finishGame();
        } else {
            scorePanel.reset();
            centerOnTurn();
        }
    }

    protected void showInterstitial() {
        game.showInterstitialAd();
    }

    /**
     * Rolls every die whose isSlotted() is false and returns true; it returns false, without
     * rolling, when dice still move, the game is not ready, it is not the caller's turn, no rolls
     * remain or every die is slotted.
     */
    public boolean rollDice(Participant player) {
        if (anyDiceRolling()) {
            Log2.warn("RE-ROLL", "No se puede volver a tirar hasta que todos los dados esten quietos.");
            return false;
        }

        if (!isReady()) {
            Log2.warn("MARK-MOVE", "El juego no esta listo.");
            return false;
        }

        if (this.turnManager.getCurrentPlayer() != player) {
            Log2.debug("RE-ROLL", String.format("Es el turno de {%s} no de {%s}. No puedes tirar los dados.", this.turnManager.getCurrentPlayer().getName(), player.getName()));
            return false;
        }

        if (!this.turnManager.canRoll()) {
            Log2.warn("RE-ROLL", "No puedes volver a tirar, se acabaron los tiros. Debes marcar una jugada.");
            return false;
        }

        boolean anyFree = false;
        for (DieActor die : this.dice) {
            if (!die.isSlotted()) {
                anyFree = true;
                break;
            }
        }

        if (!anyFree) {
            Log2.warn("RE-ROLL", "No hay dados en la mesa para tirar.");
            return false;
        }

        SoundManager.getInstance().play(SoundEffect.DICES_THROW);
        // Tells update to evaluate the dice once they all stop.
        this.rollRequested = true;

        // Disabled at once so the button cannot be pressed again before update sees the dice
        // rolling.
        rollButton.setEnabled(false);

        // Only dice whose isSlotted() is false are rolled; the others keep their faces. Each
        // rolling die gets its own duration from MathUtils.random(8, 14).
        for (DieActor die : this.dice) {
            if (!die.isSlotted()) {
                die.beginRoll(MathUtils.random(8, 14));
            }
        }
        // The roll is counted when it starts, so getRollsLeft already drops while the dice spin.
        this.turnManager.registerRoll();
        return true;
    }

    @Override
    public void showStats(int userId) {
        infoDialog.loadStats(userId);
        bringToFront(this.infoDialog);
    }

    /**
     * Starts the 0.25 second turnDelay and moves every die whose isSlotted() is true back to a
     * free rack slot with an animation.
     */
    public void resetHeldDice() {
        this.turnDelay = 0.25f;
        final ArrayList<DieActor> diceOnSlots = this.dice;
        for (DieActor die : diceOnSlots) {
            // Dice already on the rack keep their slots; only slotted dice are moved.
            if (!die.isSlotted()) continue;
            die.getSlot().setDie(null);
            die.setSlot(null);
            final DiceRack.TraySlot slot = this.diceTray.takeSlot();
            die.animateMove(slot.getPosition(), this.diceRect);
            slot.occupy(die);
        }
    }

    /**
     * Passing null to highlightCategories is how a sheet's highlights are cleared here.
     */
    public void clearMarks(ScoreBoard playerSheet) {
        playerSheet.highlightCategories(null);
    }

    /**
     * Undoes holdDie: a die whose isSlotted() is true leaves its slot, animates to a free rack
     * slot and is raised to the top of heldDice; it uses the same guards as holdDie.
     */
    public boolean releaseDie(Participant player, DieActor die) {
        if (this.turnManager.getCurrentPlayer() != player) {
            Log2.debug("HOLD-DICE", String.format("Es el turno de {%s} no de {%s}. No puedes marcar los dados.", this.turnManager.getCurrentPlayer().getName(), player.getName()));
            return false;
        }
        if (!isReady()) {
            Log2.warn("MARK-MOVE", "El juego no esta listo.");
            return false;
        }
        if (anyDiceRolling()) {
            return false;
        }
        if (!this.turnManager.hasRolledThisTurn()) {
            Log2.warn("HOLD-DICE", "No puedes marcar ningun dado. Posiblemente tengas que hacer el primer lanzamiento.");
            return false;
        }

        if (die.isSlotted()) {
            die.getSlot().setDie(null);
            die.setSlot(null);
            final DiceRack.TraySlot slot = this.diceTray.takeSlot();
            die.animateMove(slot.getPosition(), this.diceRect);
            slot.occupy(die);

            this.heldDice.addActor(die);
            return true;
        }
        return false;
    }

    /**
     * Centres scorePanel over the current player's marker.
     */
    public void centerOnTurn() {
        if (playerMarkers.isEmpty()) {
            return;
        }

        PlayerMarker activeMarker = playerMarkers.get(this.turnManager.getCurrentPlayer());
        // Marker at x 100 and 80 wide with a 60-wide panel gives 100 + (80 - 60) / 2 = 110.
        float targetX = activeMarker.getX() + (activeMarker.getWidth() - scorePanel.getWidth()) / 2.0f;
        float targetY = activeMarker.getY() + (activeMarker.getHeight() - scorePanel.getHeight()) / 2.0f;
        scorePanel.setPosition(targetX, targetY);
    }

    /**
     * Two rolls left is taken to mean exactly one roll has been made this turn; scoreFor passes
     * this flag to Combination.scoreFor.
     */
    public boolean isFirstRoll() {
        return this.turnManager.getRollsLeft() == 2;
    }

    /**
     * Back handling in priority order: close the newest showing dialog, else close the chat, else
     * ask to exit.
     */
    @Override
    public void onExitRequested() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                // The generala result cannot be dismissed with back; the method still returns, so
                // the press does nothing more.
                if (dialogs.get(i) != resultDialog) {
                    dialogs.get(i).onClose();
                    dialogs.remove(i);
                }
                return;
            }
        }

        if (this.chatPanel.isOpen()) {
            chatPanel.close();
            return;
        }

        bringToFront(exitDialog);
    }

    @Override
    public boolean keyUp(int key) {
        // Key releases the chat panel handles are consumed here and return false.
        if (!this.chatPanel.handleKeyUp(key)) return super.keyUp(key);
        else return false;
    }

    /**
     * Pushes the dialog on the stack used by onExitRequested and removeDialog, then calls
     * returnToPrevious on it.
     */
    @Override
    public void bringToFront(DialogScreen dialog) {
        dialogs.add(dialog);
        dialog.returnToPrevious();
    }
}
