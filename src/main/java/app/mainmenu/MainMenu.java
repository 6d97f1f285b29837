package app.mainmenu;

import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.FontUtil;
import app.game.Localization;
import app.game.SoundManager;
import app.screens.ConfirmDialog;
import app.screens.DialogScreen;
import app.screens.LoadingDialog;
import app.screens.LoginDialog;
import app.screens.MessageDialog;
import game.ui.cooldown.Game;
import game.ui.cooldown.ScreenId;
import ui.Button;
import ui.TextButton;
import widgets.BackgroundImage;
import widgets.IconLabel;
import widgets.TextLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

import util.Log2;

/**
 * Title screen made of five sub-screens with ids 1 to 5 that slide sideways into view, plus one
 * back button and the dialogs shared by all of them.
 */
public class MainMenu extends BaseScreen {

	/**
	 * Full-size layer that holds one sub-screen's buttons. It starts hidden and only showScreen
	 * makes it visible and moves it.
	 */
	class SubScreen extends Group {
		public final int screenId;
		
		SubScreen(MainMenu menu, int id) {
			setBounds(0, 0, menu.getWidth(), menu.getHeight());
			setVisible(false);
			screenId = id;
		}
	}

	/**
	 * Static, so it outlives this screen. Each new MainMenu opens on the last sub-screen shown
	 * instead of always on the main one.
	 */
	public static int sCurrentScreen = 1;
	// Configuración de transición de pantallas
	private static final Interpolation sEasing = Interpolation.pow2Out;
	
	/**
	 * Id of the sub-screen now shown. -1 means none yet, which makes the next showScreen place it
	 * without animation.
	 */
	private int mLastScreen = -1;
	private float mTransitionTime = 0;
	// Lista de sub-pantallas
	private ArrayList<SubScreen> mScreens = new ArrayList<SubScreen>();
	// Otros elementos
	private Button mBackButton;
	/**
	 * The back button slides between these two points. The hidden one is a quarter of the screen
	 * height lower, which puts it below the bottom edge.
	 */
	private Vector2 mShownPosition;
	private Vector2 mHiddenPosition;
	
	// Cuadros de diálogo
	private MessageDialog mErrorDialog;	// Se activa si no hay conexión a internet
	private ConfirmDialog mExitDialog;	// Se activa al intentar salir del juego
	private ConfirmDialog mTutorialDialog;	// Se activa al pulsar PLAY por primera vez y ofrece al usuario ver el tutorial del juego.
	private ConfirmDialog mRateDialog;	// se activa cada 12 inicios y ofrece al usuario apoyar el juego.
	private LoadingDialog mLoadingDialog;
	private LoginDialog mLoginDialog;
	// The selector image is this screen's own texture, released with the screen.
	private Texture tf;
	
	public MainMenu(Game game) {
		super(game);

		// Cargamos las imágenes necesarias
		TextureRegion logoImg = ImageLoader.loadAnimation("logo.png");
		TextureAtlas guiAtlas = ImageLoader.loadImage("gui.atlas");
		TextureRegion buttonNormalImg = guiAtlas.findRegion("button_normal");
		AtlasRegion buttonPressedImg = guiAtlas.findRegion("button_pressed");
		AtlasRegion dialogBodyImg = guiAtlas.findRegion("dialog_body");
		AtlasRegion dialogBodyBlankImg = guiAtlas.findRegion("dialog_body_simple");
		AtlasRegion backIconImg = guiAtlas.findRegion("icon_back");
		AtlasRegion buttonSmallNormalImg = guiAtlas.findRegion("button_small_normal");
		AtlasRegion buttonSmallPressedImg = guiAtlas.findRegion("button_small_pressed");
		AtlasRegion closeIconImg = guiAtlas.findRegion("icon_close");
		TextureRegion soundOnImg = guiAtlas.findRegion("icon_sound");
		TextureRegion soundOffImg = guiAtlas.findRegion("icon_sound_off");
		AtlasRegion starIconImg = guiAtlas.findRegion("icon_star");
		tf = new Texture("images/selector_number.png");
		TextureRegion avatarImg = new TextureRegion(tf);
		// Linear filtering so the selector image scales smoothly to 11% of the screen height.
		avatarImg.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion backgroundMainImg = ImageLoader.loadAnimation("background_green.png");
		TextureRegion backgroundBorderImg = ImageLoader.loadAnimation("background_border.png");
		
		// imagen de fondo y bordes
		Actor actor = new BackgroundImage(this, backgroundMainImg);
		stage.addActor(actor);
		actor = new Image(backgroundBorderImg);
		actor.setBounds(0, 0, getWidth(), getHeight());
		stage.addActor(actor);
		
		// imagen de logotipo
		float imgHeight = 0.55f*getHeight();					// Siempre ocuparan el 55% del alto de pantalla
		float imgWidth = logoImg.getRegionWidth()*(imgHeight / logoImg.getRegionHeight());
		
		if (imgWidth > 0.9f*getWidth()) {						// Se ajustan los dimensiones al 90% máximo del ancho de pantalla
			imgWidth = 0.9f*getWidth();
			imgHeight = logoImg.getRegionHeight() * (imgWidth / logoImg.getRegionWidth());
		}
		float imageX = (getWidth() - imgWidth) / 2;				// Posición en X
		float imageY = 0.65f*getHeight() - (imgHeight / 2);		// Posición en Y
		actor = new Image(logoImg);
		actor.setBounds(imageX, imageY, imgWidth, imgHeight);
		stage.addActor(actor);

		// parámetros comunes a los siguientes botones
		final float buttonPadding = 0.075f;										// Separación entre los botones, relativa a su ancho
		final float textHeight;													// Tamaño del texto
		final BitmapFont textFont;												// Fuente a utilizar en el texto
		// Botón PLAY
		float buttonWidth, buttonHeight;										// Tamaño de los botones
		buttonHeight = 0.18f*getHeight();										// Siempre ocuparan el 18% del alto de pantalla
		// Width keeps the region's aspect ratio. On 1280x720 with a 200x100 region: height 129.6,
		// width 259.2, under the 288 cap.
		buttonWidth = buttonNormalImg.getRegionWidth()*(buttonHeight / buttonNormalImg.getRegionHeight());
		
		if (buttonWidth > 0.225f*getWidth()) {									// Se ajustan los dimensiones al 22.5% máximo del ancho de pantalla
			buttonWidth = 0.225f*getWidth();
			buttonHeight = buttonNormalImg.getRegionHeight() * (buttonWidth / buttonNormalImg.getRegionWidth());
		}
		float buttonX;															// Posición de los botones
		float buttonY = getHeight() * 0.10f;
		// Three buttons and two gaps of 7.5% of the button width. With the numbers above: 777.6 +
		// 38.88 = 816.48, so buttonX = (1280 - 816.48) / 2 = 231.76.
		float totalWidth = 3 * buttonWidth + 2 * buttonWidth * buttonPadding;	// Ancho total de todos los botones + separación
		buttonX = (getWidth() - totalWidth) / 2;								// Se centran todos los botones en pantalla
		
		textHeight = buttonHeight;												// Se calcula el tamaño de la fuente del texto según la altura de estos
		textFont = FontUtil.loadFont("Special", textHeight);					// Se carga la fuente
		String textValue = Localization.get("mainmenu_play");					// Se obtiene el texto traducido al idioma actual
		Rectangle buttonRect = new Rectangle(buttonX, buttonY, buttonWidth, buttonHeight);// Posición y tamaño real del botón
		
		final TextButton playTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, buttonRect);		// Creación del botón a partir de los datos anteriores
		playTextButton.setLabelColor(Color.WHITE);
		// Se añade un listener para el evento "CLICK" al botón.
		playTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// showScreen itself ignores this while a slide is running.
				showScreen(2);
				// tutorial_ask is saved before the dialog appears, so the offer shows once even if
				// declined. It is skipped entirely once tutorial_played is set.
				if (!GameConfig.getInstance().getBoolean("tutorial_played", false) && 
						!GameConfig.getInstance().getBoolean("tutorial_ask", false)) {
					GameConfig.getInstance().setBoolean("tutorial_ask", true);
					bringToFront(mTutorialDialog);
				}
			}
		});
		

		// Botón RULES
		float button2X = buttonX + buttonWidth + buttonWidth*buttonPadding;						// Se calcula la posición relativa al botón anterior
		textValue = Localization.get("mainmenu_rules");											// El texto es diferente
		buttonRect = new Rectangle(button2X, buttonY, buttonWidth, buttonHeight);				// El tamaño y posición varían
		
		TextButton rulesTextButton;
		rulesTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, buttonRect);	// Creación del botón a partir de los datos anteriores
		rulesTextButton.setLabelColor(Color.WHITE);
		// Se añade un listener para el evento "CLICK" al botón.
		rulesTextButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// No screen change is started while a sub-screen is still sliding.
				if (isTransitioning())
					return;
				game.setScreen(ScreenId.RULES);
			}
		});
		
		// Botón PROFILE
		float button3X = button2X + buttonWidth + buttonWidth*buttonPadding;				// Se calcula la posición relativa al botón anterior
		textValue = Localization.get("mainmenu_profile");									// El texto es diferente
		buttonRect = new Rectangle(button3X, buttonY, buttonWidth, buttonHeight);			// El tamaño y posición varían
		
		final TextButton profileTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, buttonRect);	// Creación del botón a partir de los datos anteriores
		profileTextButton.setLabelColor(Color.WHITE);
		// Se añade un listener para el evento "CLICK" al botón.
		profileTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
		
				if (isTransitioning())
					return;
					
				game.setScreen(ScreenId.PROFILE);
				
			}
		});
		// Botones de sonido y de tienda
		// Sonido abajo a la izquierda y estrellas abajo a la derecha
		float soundWidth, soundHeight;
		float starWidth, starHeight;

		// Botón SONIDO
		soundHeight = 0.13f*getHeight();	// Siempre ocuparan el 13% del alto de pantalla
		// Same rule as the other buttons: 13% of the height, capped at 9% of the width while
		// keeping the aspect ratio.
		soundWidth = soundOnImg.getRegionWidth()*(soundHeight / soundOnImg.getRegionHeight());
		if (soundWidth > 0.09f*getWidth()) {
			soundWidth = 0.09f*getWidth();
			soundHeight = soundOnImg.getRegionHeight() * (soundWidth / soundOnImg.getRegionWidth());
		}
		// Edge gap of 22% of the button width, used on both sides of the screen.
		float padding = 0.22f*soundWidth;	// Distancia con respecto a los bordes de la pantalla para el botón de imagen
		
		// se posiciona el botón en la parte inferior izquierda de la pantalla
		TextureRegion imgTex = SoundManager.getInstance().isEnabled()? soundOnImg : soundOffImg;
		Button soundButton = new Button(imgTex);
		soundButton.setBounds(padding, padding, soundWidth, soundHeight);
		soundButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The new state is the opposite of the current one. The icon is swapped first,
				// then the setting is stored.
				boolean enabled = !SoundManager.getInstance().isEnabled();
				soundButton.setDrawable(new TextureRegionDrawable(enabled ? soundOnImg : soundOffImg));
				SoundManager.getInstance().setEnabled(enabled);
			}
		});
		
		// parámetros comunes a estos botones
		starWidth = soundWidth;
		starHeight = soundHeight;
		// se posiciona el botón en la parte inferior derecha de la pantalla
		float starX = getWidth() - padding - starWidth;
		
		Button starButton = new Button(starIconImg);
		starButton.setBounds(starX, padding, starWidth, starHeight);
		starButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.openStore();
			}
		});

		// Menú principal
		SubScreen mainMenu;
		mainMenu = new SubScreen(this, 1);
		mainMenu.addActor(playTextButton);
		mainMenu.addActor(rulesTextButton);
		mainMenu.addActor(profileTextButton);
		mainMenu.addActor(soundButton);
		mainMenu.addActor(starButton);
		
		stage.addActor(mainMenu);

		// Menú de modos de juego
		// Botón SINGLEPLAYER
		float twoButtonsWidth = buttonWidth * buttonPadding + 2 * buttonWidth;	// Ancho total de dos botones + separación
		
		// Centers two buttons and one gap. It is reused by the multiplayer grid below.
		float offset = (getWidth() - twoButtonsWidth) / 2;
		buttonX = offset;
		
		textValue = Localization.get("mainmenu_singleplayer");
		buttonRect = new Rectangle(buttonX, buttonY, buttonWidth, buttonHeight);
		
		TextButton singlePlayerTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, buttonRect);
		singlePlayerTextButton.setLabelColor(Color.WHITE);
		singlePlayerTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showScreen(3);
			}
		});
		
		// Botón MULTIPLAYER
		button2X = buttonX + buttonWidth + buttonWidth*buttonPadding;
		textValue = Localization.get("mainmenu_multiplayer");
		buttonRect = new Rectangle(button2X, buttonY, buttonWidth, buttonHeight);																	// posición y tamaño real del botón
		TextButton multiPlayerTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, buttonRect);				// creación del botón a partir de los datos anteriores
		multiPlayerTextButton.setLabelColor(Color.WHITE);																								// Color del texto del botón
		multiPlayerTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				// Comprobamos si hay conexión a internet. En caso afirmativo cambiamos al sub-menú multijugador
				// (o pedimos iniciar sesión si no la hay). De lo contrario, mostramos un mensaje de error
				if (game.isOnline()) {
					if (GameConfig.getInstance().isLogged()) {
						showScreen(4);
					}
					else {
						// Not logged in, so the login dialog opens. Its listener below moves on to
						// sub-screen 4 on success.
						mLoginDialog.returnToPrevious();
					}
				}
				else {																				// mostrar mensajito de error.
					// Title and text are set on every use because mErrorDialog is also handed to
					// the login dialog.
					mErrorDialog.setTitle( Localization.get("mainmenu_dialog_nonet_title") );
					mErrorDialog.setMessage( Localization.get("mainmenu_dialog_nonet_text") );
					mErrorDialog.returnToPrevious();
				}
			}
		});

		SubScreen multiPlayer;
		multiPlayer = new SubScreen(this, 2);
		multiPlayer.addActor(singlePlayerTextButton);
		multiPlayer.addActor(multiPlayerTextButton);
		stage.addActor(multiPlayer);


		// Menú de modos de práctica
		float pLevelY = 0.1f*getHeight();
		// Same row width and height as the main menu, so the three difficulty buttons line up with
		// PLAY, RULES and PROFILE.
		float pLevelX = (getWidth() - totalWidth) / 2;
		buttonRect = new Rectangle(pLevelX, pLevelY, buttonWidth, buttonHeight);
		
		TextButton cpu1TextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_singleplayer_cpu1"), buttonRect);
		cpu1TextButton.setLabelColor(Color.WHITE);
		cpu1TextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				startLocalGame(1);
			}
		});
		
		button2X = pLevelX + buttonWidth + buttonWidth*buttonPadding;
		buttonRect = new Rectangle(button2X, pLevelY, buttonWidth, buttonHeight);
		
		TextButton cpu2TextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_singleplayer_cpu2"), buttonRect);
		cpu2TextButton.setLabelColor(Color.WHITE);
		cpu2TextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				startLocalGame(2);
			}
		});
		
		button3X = button2X + buttonWidth + buttonWidth*buttonPadding;
		buttonRect = new Rectangle(button3X, pLevelY, buttonWidth, buttonHeight);
		
		TextButton cpu3TextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_singleplayer_cpu3"), buttonRect);
		cpu3TextButton.setLabelColor(Color.WHITE);
		cpu3TextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				startLocalGame(3);
			}
		});
		
		// Añadimos todo al sub-menú de niveles de práctica	
		SubScreen botGame = new SubScreen(this, 3);
		botGame.addActor(cpu1TextButton);
		botGame.addActor(cpu2TextButton);
		botGame.addActor(cpu3TextButton);
		stage.addActor(botGame);			
		
		// Menú de juego multijugador
		// --------------------------
		// Quick Game, Rooms, Local, Scoreboard
		float top = getHeight();
				
		// Botón QUICK GAME
		float onlineX = (getWidth() - twoButtonsWidth) / 2;
		float onlineY = 0.2f * getHeight();
		buttonRect = new Rectangle(onlineX, onlineY, buttonWidth, buttonHeight);														// posición y tamaño real del botón
		TextButton quickGameTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, Localization.get("mainmenu_multiplayer_quickgame"), buttonRect);		// creación del botón a partir de los datos anteriores
		quickGameTextButton.setLabelColor(Color.WHITE);
		// Se añade un listener para el evento "CLICK" al botón.
		quickGameTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;

				game.setScreen(ScreenId.ONLINE_QUICKGAME);
			}
		});
		onlineX = onlineX + buttonWidth + buttonWidth * buttonPadding;
		
		TextButton friendGameTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_multiplayer_rooms"), new Rectangle(onlineX, onlineY, buttonWidth, buttonHeight));
		friendGameTextButton.setLabelColor(Color.WHITE);
		friendGameTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				game.setScreen(ScreenId.ONLINE_ROOMLIST);
			}
		});
		
		// Second row of the 2x2 grid. The vertical gap is a fifth of the horizontal one. With the
		// numbers above: 144 - 129.6 - 3.888 = 10.512.
		onlineY = onlineY - buttonHeight - buttonWidth * buttonPadding / 5;
		onlineX = (getWidth() - twoButtonsWidth) / 2;
		TextButton hotSeatTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_multiplayer_local"), new Rectangle(onlineX, onlineY, buttonWidth, buttonHeight));
		hotSeatTextButton.setLabelColor(Color.WHITE);
		hotSeatTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				showScreen(5);
			}
		});
		
		onlineX = onlineX + buttonWidth + buttonWidth * buttonPadding;
		TextButton scoreboardTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, 
				Localization.get("mainmenu_multiplayer_scoreboard"), new Rectangle(onlineX, onlineY, buttonWidth, buttonHeight));
		scoreboardTextButton.setLabelColor(Color.WHITE);
		scoreboardTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				game.setScreen(ScreenId.ONLINE_SCOREBOARD);
			}
		});
		
		SubScreen onlineGame = new SubScreen(this, 4);
		onlineGame.addActor(quickGameTextButton);
		onlineGame.addActor(friendGameTextButton);
		onlineGame.addActor(hotSeatTextButton);
		onlineGame.addActor(scoreboardTextButton);
		stage.addActor(onlineGame);	
		
		// menú selector del número de jugadores para la partida local
		// ------------------------------------------------------------
		// Selector y botón de juego
		float selectorHeight = 0.11f*getHeight();	// Siempre ocuparan el 11% del alto de pantalla
		float selectorWidth = avatarImg.getRegionWidth()*(selectorHeight / avatarImg.getRegionHeight());
		float selectorX = (getWidth() - selectorWidth) / 2;
		float selectorY = 0.22f * getHeight();
		BitmapFont selectorFont = FontUtil.loadFont("Oswald", selectorHeight);
		Rectangle selectorRect = new Rectangle(selectorX, selectorY, selectorWidth, selectorHeight);
		// Its value is passed to startHotSeatGame, which clamps it to 2..9.
		final IconLabel selectAvatarIcon = new IconLabel(avatarImg, selectorFont, selectorRect, 2);
		selectAvatarIcon.setLabelColor(Color.WHITE);
		selectAvatarIcon.setIconCell(2, 9);
		
		// label de jugadores
		final float playerLabelPad = 0.03f * getHeight();
		float textY = selectorY + selectorHeight + playerLabelPad;
		BitmapFont labelFont = FontUtil.loadFont("Oswald", selectorHeight);
		TextLabel playerLabel = new TextLabel(labelFont);
		playerLabel.setColor( Color.WHITE );
		playerLabel.setText(Localization.get("game_players"));
		float textX = selectorX + (selectorWidth - playerLabel.getWidth()) / 2;
		playerLabel.setPosition(textX, textY);
		
		// bóton PLAY
		final float bottomButtonPadding = 0.025f * getHeight();
		
		float playHeight, playWidth;
		playHeight = 0.18f*getHeight();	// Siempre ocuparan el 18% del alto de pantalla
		// Unlike the main row, this button's width is not capped to a share of the screen width.
		playWidth = buttonNormalImg.getRegionWidth()*(playHeight / buttonNormalImg.getRegionHeight());
		float playX = (getWidth() - playWidth) / 2;
		float playY = bottomButtonPadding;
		textValue = Localization.get("mainmenu_play");
		Rectangle playerRect = new Rectangle(playX, playY, playWidth, playHeight);
		final TextButton localGameTextButton = new TextButton(buttonNormalImg, buttonPressedImg, textFont, textValue, playerRect);
		localGameTextButton.setLabelColor(Color.WHITE);
		localGameTextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (isTransitioning())
					return;
				
				startHotSeatGame(selectAvatarIcon.getValue());
			}
		});
		SubScreen localGame = new SubScreen(this, 5);
		localGame.addActor(selectAvatarIcon);
		localGame.addActor(playerLabel);
		localGame.addActor(localGameTextButton);
		stage.addActor(localGame);
		
		// añadimos los sub-menús a la lista
		mScreens.add(mainMenu);
		mScreens.add(multiPlayer);
		mScreens.add(botGame);
		mScreens.add(onlineGame);
		mScreens.add(localGame);
		
		// Otros elemntos
		// --------------
		
		// botón VOLVER (mismo tamaño que el de sonido)
		// Posición del botón
		float backPadding = 0.02f*getHeight();	// Siempre a un 2% del alto de pantalla de los bordes
		// This is the same bottom-right corner as the star button. They do not clash because the
		// star only sits on the main menu, where this button is slid away.
		float backX = getWidth() - soundWidth - backPadding;
		float backY = backPadding; 
		mBackButton = new Button(backIconImg);
		mBackButton.setBounds(backX, backY, soundWidth, soundHeight);				// posición y tamaño real del botón.
		mBackButton.addListener(new ClickListener() {								// añadimos listener al botón.
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onExitRequested();
			}
		});
		mShownPosition = new Vector2(backX, backY);
		// backY is only 2% of the height, so moving down by height/4 takes the button fully off
		// screen.
		mHiddenPosition = new Vector2(backX, backY - getHeight() / 4);
		// Starts in the hidden spot. showScreen raises it when it opens a sub-screen other than
		// the main menu.
		mBackButton.setPosition( mHiddenPosition.x, mHiddenPosition.y );
		// When the game cannot go back, the button stays invisible wherever it is moved.
		mBackButton.setVisible( game.hasBackButton() );
		stage.addActor(mBackButton);

		// Cuadros de diálogo del menú
		// ---------------------------
		
		// estilo común
		DialogScreen.Skin skin = new DialogScreen.Skin();
		skin.frameRegion = dialogBodyImg;
		skin.buttonRegion = buttonNormalImg;
		skin.buttonPressedRegion = buttonPressedImg;
		skin.switchOnRegion = buttonSmallNormalImg;
		skin.switchOffRegion = buttonSmallPressedImg;
		skin.switchKnobRegion = closeIconImg;
		skin.titleColor = Color.WHITE;
		skin.messageColor = Color.WHITE;
		skin.accentColor = Color.WHITE;
		
		// Error de conexión
		mErrorDialog = new MessageDialog(stage, skin);
		mErrorDialog.getOkButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mErrorDialog.onClose();
			}
		});

		// salir del juego
		mExitDialog = new ConfirmDialog(stage, skin);
		mExitDialog.setTitle( Localization.get("mainmenu_dialog_exit_title") );
		mExitDialog.setMessage( Localization.get("mainmenu_dialog_exit_text") );
		mExitDialog.getYesButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.exit();
			}
		});
		mExitDialog.getNoButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mExitDialog.onClose();
			}
		});
		
		// tutorial
		mTutorialDialog = new ConfirmDialog(stage, skin);
		mTutorialDialog.setTitle( Localization.get("mainmenu_dialog_tutorial_title") );
		mTutorialDialog.setMessage( Localization.get("mainmenu_dialog_tutorial_text") );
		mTutorialDialog.getYesButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(ScreenId.TUTORIAL);
				mTutorialDialog.onClose();
			}
		});
		mTutorialDialog.getNoButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mTutorialDialog.onClose();
			}
		});
		
		// puntuar el juego
		mRateDialog = new ConfirmDialog(stage, skin);
		mRateDialog.setTitle( Localization.get("mainmenu_dialog_rate_title") );
		mRateDialog.setMessage( Localization.get("mainmenu_dialog_rate_text") );
		mRateDialog.getYesButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameConfig.getInstance().setBoolean("rated", true);
				game.openStore();
				mRateDialog.onClose();
			}
		});
		mRateDialog.getNoButton().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mRateDialog.onClose();
			}
		});
		
		// Counts each time this menu is built, not each app launch, and saves the count right
		// away.
		int counter = GameConfig.getInstance().getInt("counter", 0) + 1;
		GameConfig.getInstance().setInt("counter", counter);
		
		// The rate dialog shows on the 12th, 24th and later builds, unless the game has been rated
		// or rating is unavailable. The counter != 0 test skips a count that has wrapped to 0.
		if (!GameConfig.getInstance().getBoolean("rated", false) && game.canRate && counter != 0
				&& counter % 12 == 0)
			bringToFront(mRateDialog);
		
		// diálogos de inicio de sesión en la cuenta
		// -------------------------------------------------		
		// cargando...
		skin.frameRegion = dialogBodyBlankImg;
		
		// The dialogs built from here on get this skin with the plain body image instead of
		// dialog_body.
		mLoadingDialog = new LoadingDialog(stage, skin);
		
		// inicio de sesión
		mLoginDialog = new LoginDialog(game, stage, skin);
		mLoginDialog.setTitle( Localization.get("dialog_login_title"));
		// The login dialog is given the shared loading and error dialogs.
		mLoginDialog.setDialogs(mLoadingDialog, mErrorDialog);
		mLoginDialog.setContentVisible(true);
		mLoginDialog.setListener(new LoginDialog.LoginListener() {
			@Override
			public void onSuccess() {
				// Goes straight to the multiplayer sub-screen, the place the MULTIPLAYER button
				// leads to when already logged in.
				showScreen(4);
			}
			
			@Override
			public void onFailure() {
			}
		});
		
		// actualizar valores iniciales de los elementos del GUI
		showScreen(sCurrentScreen);
	}

	/**
	 * Switches to sub-screen targetScreen (1 to 5). Ids above the current one slide in from the
	 * right, lower ids from the left. The first call only places the screen, with no animation.
	 */
	private void showScreen(int targetScreen) {
		// Calls while a slide is still running are dropped. This keeps a second click from
		// starting a new slide on top of the current one.
		if ( (targetScreen < 1 || targetScreen > mScreens.size() ) ||
			 mTransitionTime > 0 ) return;

		// Stored in the static field before the lookup, so a rebuilt menu reopens on this id.
		sCurrentScreen = targetScreen;

		// Buscamos la menú seleccionada
		SubScreen next = null;
		// Matched by screenId, not by list index. If nothing matches, the code falls back to the
		// first entry.
		for (SubScreen screen : mScreens) {
			if (screen.screenId == targetScreen) {
				next = screen;
				break;
			}
		}
		// si el menú no existe imprimimos un error y cargamos el menú principal
		if (next == null) {
			Log2.error("MainMenu", "Error al intentar cambiar a la pantalla ID:" + targetScreen +
					". No existe en la lista de Sub-pantallas.");
			next = mScreens.get(0);
		}

		// First call, from the constructor. The back button starts in its hidden spot and only
		// moves up when the starting sub-screen is not the main menu.
		if (mLastScreen == -1) {		// primer inicio
			next.setVisible(true);
			next.setPosition(0, 0);
			// Se oculta el botón de atrás si estamos en el menú principal
			if (targetScreen != 1)
				mBackButton.setPosition(mShownPosition.x, mShownPosition.y);
			
			mLastScreen = targetScreen;
			return;
		}

		// Equal to the slide duration. update() counts it down, and isTransitioning() blocks input
		// until it falls to 0 or below.
		mTransitionTime = 0.3f;
		// Menú actual
		final SubScreen previous = mScreens.get(mLastScreen - 1);

		// Se oculta el botón de atrás si estamos en el menú principal
		if (targetScreen != 1) {
			mBackButton.addAction(Actions.moveTo(mShownPosition.x, mShownPosition.y, 0.15f));
			// Off the main menu, the back button drops to its hidden spot and comes back up: 0.15
			// s + 0.15 s, matching the 0.3 s slide.
			mBackButton.addAction(Actions.sequence(Actions.moveTo(mHiddenPosition.x, mHiddenPosition.y, 0.15f),
					Actions.moveTo(mShownPosition.x, mShownPosition.y, 0.15f)));
		}
		else
			mBackButton.addAction(Actions.moveTo(mHiddenPosition.x, mHiddenPosition.y, 0.15f));

		final int lastScreen = mLastScreen;
		// Cancels any slide still running on these groups so the new moveTo starts from a known
		// position.
		previous.clearActions();
		// Both screens move over 0.3 s, the same time as mTransitionTime. The outgoing one ends
		// one screen width off to the side.
		if (targetScreen > lastScreen) {
			previous.addAction(Actions.sequence(
					Actions.moveTo(-getWidth(), 0, 0.3f, sEasing),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							// Hidden once it is off screen. scene2d skips invisible actors when
							// hit-testing, so only the current sub-screen takes clicks.
							previous.setVisible(false);
						}
					})));
			
			next.clearActions();
			next.setVisible(true);
			next.setPosition(getWidth(), 0);
			next.addAction(Actions.moveTo(0, 0, 0.3f, sEasing));
		}
		else {
			previous.addAction(Actions.sequence(
					Actions.moveTo(getWidth(), 0, 0.3f, sEasing),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							previous.setVisible(false);
						}
					})));
			
			next.clearActions();
			next.setVisible(true);
			next.setPosition(-getWidth(), 0);
			next.addAction(Actions.moveTo(0, 0, 0.3f, sEasing));
		}

		mLastScreen = targetScreen;
	}
	
	private boolean isTransitioning() {
		return mTransitionTime > 0;
	}

	/**
	 * Difficulty is clamped to 1..3, the range of the three practice buttons.
	 */
	private void startLocalGame(int difficulty){
		game.post(new ScreenChange(game, 1, MathUtils.clamp(difficulty, 1, 3), false) );
	}
	
	/**
	 * Any selector value outside 2..9 is clamped before it reaches ScreenChange.
	 */
	private void startHotSeatGame(int humans){
		game.post(new ScreenChange(game, MathUtils.clamp(humans, 2, 9), 0, false));
	}
	
	@Override
	public void update(float delta) {
		// Only the sign matters. The value may go well below zero between transitions, and the
		// next showScreen resets it to 0.3.
		mTransitionTime -= delta;
	}

	/**
	 * The loading dialog blocks the back action. An open error or login dialog closes first.
	 * Otherwise each sub-screen returns to its parent: 2 to 1, 3 and 4 to 2, 5 to 4. On the main
	 * menu it toggles the exit dialog.
	 */
	@Override
	public void onExitRequested() {

		// Mientras el diálogo de "cargando..." está en pantalla no se puede volver atrás.
		if (mLoadingDialog.isShowing()) return;

		// Si el diálogo de error o el de inicio de sesión están en pantalla, se cierra el que esté visible.
		if (mErrorDialog.isShowing() || mLoginDialog.isShowing()) {
			// If both are open, the error dialog closes first and the login dialog stays open.
			DialogScreen dialog = mErrorDialog;
			if (!dialog.isShowing())
				dialog = mLoginDialog;
			dialog.onClose();
			return;
		}
		
		// Uses mLastScreen, which showScreen sets as soon as a slide starts.
		switch (mLastScreen) {
		case 1: 															// menú principal (se pregunta si salir del juego)
			if (mExitDialog.isShowing()) 									// Comprobamos si el cuadro de diálogo de salida está en pantalla.
				mExitDialog.onClose();										// se cierra el diálogo.
			else
				mExitDialog.returnToPrevious();
			return;

		case 2: showScreen(1); return;										// menú de modos de juego
		case 3: showScreen(2); return;										// menú modo en solitario
		case 4: showScreen(2); return;										// menú multijugador
		case 5: showScreen(4); return;										// menú de partida local
		}
		// para cualquier otra pantalla no se hace nada.
	}

	@Override
	public void dispose() {
		super.dispose();
		tf.dispose();
	}
}
