package tutorial;

/**
 * What a tutorial step waits for: a tap, the roll of the dice, holding the named dice, marking the
 * named category, or the closing dialog.
 */
public enum StepType {
    TAP_SCREEN,
    REROLL,
    MARK_DICES,
    MARK_MOVE,
    END_TUTORIAL
}
