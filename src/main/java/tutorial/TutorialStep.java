package tutorial;

import com.badlogic.gdx.math.Rectangle;

/**
 * One tutorial step: its kind, its message, its codes (the forced faces of a roll, the faces to
 * hold or the code of the category to mark) and the area of the screen left undimmed.
 */
public class TutorialStep {
    public final StepType type;
    public final String text;
    public final String codes;
    public final Rectangle area;

    public TutorialStep(StepType type, String text, String codes, Rectangle area) {
        this.type = type;
        this.text = text;
        this.codes = codes;
        this.area = area;
    }

    /**
     * A step with an empty area, which dims the whole screen.
     */
    public TutorialStep(StepType type, String text, String codes) {
        this(type, text, codes, new Rectangle());
    }
}
