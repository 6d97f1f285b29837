/*
 * Button that flips between two textures on a timed sequence. startCycling queues seven toggles
 * half a second apart, and each toggle moves stateIndex between 0 and 1 and shows the matching
 * region. While busy is set, further calls add nothing. A click clears every action, including any
 * hover scaling still running, clears busy and shows the first region again.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class CyclingButton extends Button {
    private boolean busy = false;

    private int stateIndex = 0;
    private Action cycleAction;
    private TextureRegion firstRegion;
    private TextureRegion secondRegion;

    public CyclingButton(TextureRegion normalRegion, TextureRegion pressedRegion) {
        super(normalRegion);

        this.firstRegion = normalRegion;
        this.secondRegion = pressedRegion;
    }

    private Action createToggleAction() {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                // Seven toggles starting from 0 go 1, 0, 1, 0, 1, 0, 1, so a full run ends on the
                // second region.
                stateIndex = (stateIndex + 1) % 2; // ðŸ”„ pÅ™epÃ­nÃ¡ mezi 0 a 1
                setDrawable(
                        new TextureRegionDrawable(stateIndex == 0 ? firstRegion : secondRegion)
                );
            }
        });
    }

    public void startCycling() {
        if (busy) return;

        busy = true;
        // Six 0.5 s delays separate the toggles, so the last toggle comes 3 s after the first.
        cycleAction = Actions.sequence(
                // fÃ¡ze 1 â€“ prvnÃ­ pÅ™epnutÃ­
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 2 â€“ druhÃ©
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 3
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 4
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 5
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 6
                createToggleAction(),
                Actions.delay(0.5f),

                // fÃ¡ze 7 â€“ poslednÃ­
                createToggleAction()

        );
        addAction(cycleAction);



    }

    @Override
    protected void onClick() {
        clearActions();
        busy = false;
        stateIndex = 0;

        setDrawable(
            new TextureRegionDrawable(firstRegion)
        );
    }
}
