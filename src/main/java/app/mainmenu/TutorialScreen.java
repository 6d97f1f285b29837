package app.mainmenu;

import app.game.GameConfig;
import app.game.ImageLoader;
import app.game.Localization;
import game.dice.Combination;
import game.dice.DieActor;
import game.dice.Participant;
import game.dice.ScoreBoard;
import game.ui.cooldown.Game;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import tutorial.DieHighlight;
import tutorial.MessageBox;
import tutorial.Overlay;
import tutorial.StepType;
import tutorial.TutorialStep;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;

/**
 * Pantalla del tutorial interactivo.
 *
 * <p>Extiende {@link GameBoard} y restringe sus acciones según el paso actual: muestra mensajes,
 * resalta áreas del tablero y fija de antemano los valores de las tiradas.</p>
 */
public class TutorialScreen extends GameBoard {
    /** Capa que resalta el área indicada por cada paso. */
    private Overlay overlay;
    /** Recuadros sobre los dados que se deben apartar. */
    private ArrayList<DieHighlight> highlights;
    /** Recuadro de texto del tutorial. */
    private MessageBox messageBox;
    /** Lista ordenada de pasos del tutorial. */
    private TutorialStep[] steps;
    /** Paso que el tutorial espera que realice el humano. */
    private TutorialStep currentStep = null;
    /** Indice del paso actual dentro del arreglo de pasos. */
    private int stepIndex = -1;
    /** Indica que se debe avanzar de paso en cuanto el tablero esté listo. */
    private boolean advancePending = false;

    public TutorialScreen(Game game) {
        super(game, 1, 0, false);
        // The tutorial is marked as played as soon as the screen is created, not when it is
        // finished.
        GameConfig.getInstance().setBoolean("tutorial_played", true);

        float x = getWidth() * .05f;
        float w = getWidth() * .5f;
        float h = getHeight() * .2f;
        // The top edge of the message box sits at 96% of the screen height. With a height of 1000,
        // h is 200 and y is 760.
        float y = getHeight() * .96f - h;
        /*
         * Pasos del tutorial. La cadena de códigos fija los valores de los dados de cada tirada,
         * los valores que se deben apartar o la jugada que se debe marcar.
         */
        steps = new TutorialStep[]{
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_1"), null, new Rectangle()),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_2"), null, new Rectangle()),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_3"), null, new Rectangle(humanPlayer.getGame().getX() + humanPlayer.getGame().getWidth() * .05f,
                        humanPlayer.getGame().getY() + humanPlayer.getGame().getHeight() * .18f,
                        humanPlayer.getGame().getWidth() * .46f,
                        humanPlayer.getGame().getHeight() * .68f)),

                new TutorialStep(StepType.REROLL, Localization.get("tutorial_roll_dices"), "5;1;5;2;3"),
                new TutorialStep(StepType.MARK_DICES, Localization.get("tutorial_4"), "5", new Rectangle(diceTray.getX(), diceTray.getY(), diceTray.getWidth(), diceTray.getHeight())),

                new TutorialStep(StepType.REROLL, Localization.get("tutorial_reroll_dices"), "1;3;2;0;0"),
                new TutorialStep(StepType.REROLL, Localization.get("tutorial_5"), "5;4;2;0;0"),
                new TutorialStep(StepType.MARK_MOVE, Localization.get("tutorial_6"), "" + (Combination.DICE_FIVE).code, getDiceBounds(Combination.DICE_FIVE)),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_7"), null, new Rectangle(humanPlayer.getGame().getX() + humanPlayer.getGame().getWidth() * .5f, humanPlayer.getGame().getY() + humanPlayer.getGame().getHeight() * .18f,
                        humanPlayer.getGame().getWidth() * .46f,
                        humanPlayer.getGame().getHeight() * .68f)),

                new TutorialStep(StepType.REROLL, Localization.get("tutorial_reroll_dices"), "2;2;5;4;2"),
                new TutorialStep(StepType.MARK_DICES, Localization.get("tutorial_8"), "2", new Rectangle(diceTray.getX(), diceTray.getY(), diceTray.getWidth(), diceTray.getHeight())),
                new TutorialStep(StepType.REROLL, Localization.get("tutorial_reroll_dices"), "3;2;0;0;0"),
                new TutorialStep(StepType.MARK_MOVE, Localization.get("tutorial_9"), "" + (Combination.POKER).code, getDiceBounds(Combination.POKER)),

                new TutorialStep(StepType.REROLL, Localization.get("tutorial_reroll_dices"), "4;1;1;1;4"),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_10"), null, new Rectangle()),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_11"), null, new Rectangle()),
                new TutorialStep(StepType.MARK_MOVE, Localization.get("tutorial_12"), "" + (Combination.FULL).code, getDiceBounds(Combination.FULL)),

                new TutorialStep(StepType.REROLL, Localization.get("tutorial_reroll_dices"), "5;5;5;5;5"),
                new TutorialStep(StepType.TAP_SCREEN, Localization.get("tutorial_13"), null, new Rectangle()),
                new TutorialStep(StepType.END_TUTORIAL, Localization.get("tutorial_14"), null),
        };

        /*
         * Capa sobre el tablero que resalta el área indicada por cada paso.
         */
        overlay = new Overlay(this);
        stage.addActor(overlay);

        /*
         * El recuadro del texto se agrega después del overlay para quedar por encima.
         */
        TextureAtlas atlas = ImageLoader.loadImage("game.atlas");
        TextureAtlas.AtlasRegion tutorialBody = atlas.findRegion("tutorial_body");
        messageBox = new MessageBox(tutorialBody, new Rectangle(x, y, w, h));
        stage.addActor(messageBox);

        /*
         * Los recuadros se colocan directamente sobre cada dado. En cada paso se muestran los
         * indicadores de los dados cuyo valor el paso pide apartar.
         */
        TextureAtlas.AtlasRegion diceBorder = atlas.findRegion("dice_border");
        // Each frame is square and 6% taller than the die. For a 100 by 100 die, the border is 106
        // and the frame is offset by 3 on each side to stay centred.
        float border = (dice.get(0).getHeight() * 1.06f);
        highlights = new ArrayList<>();
        for (DieActor die : dice) {
            DieHighlight dieHighlight = new DieHighlight(diceBorder, die);
            dieHighlight.setBounds(die.getX() - (border - die.getWidth()) / 2, die.getY() - (border - die.getHeight()) / 2, border, border);
            dieHighlight.setVisible(false);
            // Placing the frame before its die draws it underneath, so only the outer edge shows
            // around the die.
            heldDice.addActorBefore(die, dieHighlight);
            highlights.add(dieHighlight);
        }
        // Shows the first step, or defers it until the board is ready.
        advanceStep();
    }

    /**
     * Calcula el área que se debe resaltar para una fila de puntaje.
     */
    private Rectangle getDiceBounds(Combination move) {
        // The highlighted area grows by off on every side. With a height of 800, off is 10, so the
        // area is 20 wider and 20 taller than the row.
        final float off = getHeight() * .0125f;
        for (ScoreBoard.ScoreRow row : humanPlayer.getGame().getRows()) {
            if (row.getCategory() == move) {
                return new Rectangle(humanPlayer.getGame().getX() + row.getX() + row.getBackground().getX() - off, humanPlayer.getGame().getY() + row.getY() + row.getBackground().getY() - off,
                        (row.getWidth()) + off * 2, (row.getHeight()) + off * 2);
            }
        }
        // If no row has that category, the step gets an empty area.
        return new Rectangle();
    }

    /**
     * Pasa al siguiente mensaje o efecto del tutorial.
     */
    private void advanceStep() {
        //Se espera hasta que el tablero se encuentre en un estado compatible con el siguiente paso.
        final boolean ready = isReady();
        // While the board is not ready, the message is hidden and the advance is retried from
        // update on every frame until isReady returns true.
        if (!ready) {
            advancePending = true;
            messageBox.setVisible(false);
            return;
        }

        //La caja de texto solo recibe toques en los pasos que se avanzan tocando la pantalla.
        messageBox.setTapEnabled(false);

        // stepIndex starts at -1, so the first call shows steps[0]. Each call consumes exactly one
        // step, and the steps run strictly in array order.
        final TutorialStep step = steps[++stepIndex];

        this.currentStep = step;

        if (step.type == StepType.END_TUTORIAL) {
            messageBox.setVisible(false);
            resultDialog.setTitle("Tutorial");
            resultDialog.setMessage(step.text);
            resultDialog.returnToPrevious();
            return;
        }

        if (step.type == StepType.TAP_SCREEN) {
            // Tapping the message box is enabled only for TAP_SCREEN steps, since it was disabled
            // just above for all others.
            messageBox.setTapEnabled(true);
        }
        messageBox.setVisible(true);
        messageBox.setText(step.text);
        overlay.setArea(step.area);

        if (step.type == StepType.MARK_DICES) {
            // Solo se muestran los recuadros de los valores que se deben apartar.
            for (DieHighlight h : highlights) {
                h.setVisible(false);
                // A die is highlighted when its face digit appears anywhere in the codes string,
                // for example face 5 with codes "5".
                if (currentStep.codes.contains(String.valueOf(h.die.getFace()))) {
                    h.setVisible(true);
                }
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (advancePending) {
            // The flag is cleared before retrying because advanceStep sets it again if the board
            // is still not ready.
            advancePending = false;
            advanceStep();
        }
    }

    @Override
    protected void leaveToMenu() {
        game.setScreen(new MainMenu(game));
    }

    @Override
    protected Combination commitPendingMove() {
        Combination result = super.commitPendingMove();
        // The step advances only after the base class has committed the move.
        advanceStep();
        return result;
    }

    /**
     * No hace nada durante el tutorial.
     */
    @Override
    public void showGeneralaWin(Participant p) {

    }

    @Override
    public boolean rollDice(Participant participant) {
        // Rolls are refused outside REROLL steps.
        if (currentStep.type != StepType.REROLL) {
            return false;
        }
        boolean ret = super.rollDice(participant);
        if (ret) {
            /*
             * La tirada está predeterminada: la cadena tiene cinco valores separados por punto y coma,
             * que se asignan en orden a los dados que no están apartados.
             */
            String[] numbers = currentStep.codes.split(";");
            // The string must always have five values, even when fewer dice are free.
            if (numbers.length != 5) {
                throw new RuntimeException("Tutorial error: La orden de ReRoll debe tener exactamente 5 valores. Uno para cada dado. [" + currentStep.codes + "]");
            }
            int die = 0;
            for (int i = 0; i < dice.size(); i++) {
                DieActor dieActor = dice.get(i);
                if (!dieActor.isSlotted()) {
                    // Values are taken in order and only by dice that are not slotted. The
                    // trailing zeros in a string like "1;3;2;0;0" are padding. With the two fives
                    // held, the three free dice get 1, 3 and 2, and the zeros are never read.
                    dieActor.rollThenShow(MathUtils.random(8, 14), Integer.valueOf(numbers[die++]));
                }
            }
            // This advance usually arrives while the dice are still rolling, so it is normally
            // deferred to update.
            advanceStep();
        }
        return ret;
    }

    @Override
    public boolean releaseDie(Participant p, DieActor die) {
        // Held dice can be released only during MARK_DICES steps.
        if (currentStep.type != StepType.MARK_DICES) {
            return false;
        }
        return super.releaseDie(p, die);
    }

    @Override
    public boolean onTouchDown(int x, int y, int pointer, int button) {
        //Al tocar en cualquier parte por fuera de las ventanas modales se avanza el tutorial.
        if (!exitDialog.isShowing() && !markMoveDialog.isShowing() && currentStep.type == StepType.TAP_SCREEN) {
            advanceStep();
        }
        return super.onTouchDown(x, y, pointer, button);
    }

    @Override
    public void markMoveInternal(Participant p, Combination move, boolean reset) {
        // Outside MARK_MOVE steps, marking a move is ignored.
        if (currentStep.type != StepType.MARK_MOVE) {
            return;
        }
        // For MARK_MOVE steps, codes holds the Combination code as a decimal string. Any other
        // move is silently ignored.
        final Combination desired = Combination.fromCode(Integer.valueOf(currentStep.codes));
        if (move == desired) {
            super.markMoveInternal(p, move, reset);
        }
    }

    @Override
    public boolean holdDie(Participant participant, DieActor die) {
        if (currentStep.type != StepType.MARK_DICES) {
            return false;
        }
        // Dice whose face is not requested cannot be held during this step.
        if (currentStep.codes.contains(String.valueOf(die.getFace()))) {
            boolean ret = super.holdDie(participant, die);
            /*
             * Se oculta el recuadro del dado apartado y se avanza cuando no queda ningún dado
             * pedido sin apartar.
             */
            for (DieHighlight h : highlights) {
                if (h.die == die) {
                    h.setVisible(false);
                    break;
                }
            }
            boolean completed = true;
            for (DieActor d : dice) {
                // The step completes once every die whose face appears in codes is slotted. After
                // "2;2;5;4;2" with codes "2", it advances only after the third 2 is held.
                if (currentStep.codes.contains(String.valueOf(d.getFace())) && !d.isSlotted()) {
                    completed = false;
                    break;
                }
            }
            if (completed) {
                advanceStep();
            }
            return ret;
        } else {
            return false;
        }
    }
}
