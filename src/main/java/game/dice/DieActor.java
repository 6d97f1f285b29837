/*
 * A die image that shows one of six face regions and animates a roll by swapping in random faces
 * every 75 ms in act. beginRoll starts a counted roll, or an endless one when the count is -999.
 * rollThenShow also sets the face to settle on when the count runs out. The die also remembers its
 * tray slot and can tween to a new position and size.
 */
package game.dice;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DieActor extends Image {
    /**
     * Stays -1 until showFace first runs; shown faces are 1 to 6.
     */
    private int face = -1;
    private boolean slotted = false;
    private int pendingFace = -1;
    private TextureRegion[] faces;
    private DiceSlot slot;
    private float timer;
    private boolean rolling = false;
    private int rollsLeft = 0;

    public DieActor(TextureRegion[] _faces) {
        faces = _faces;
    }



    public void beginRoll(int _rolls) {
        rolling = true;
        // Zero timer makes the very next act call show a random face.
        timer = 0;
        rollsLeft = _rolls;
    }

    public void showFace(int _face) {
        face = _face;
        // Face 1 maps to faces[0], so rollRandom needs at least six regions.
        setDrawable(new TextureRegionDrawable(faces[_face - 1]));
    }

    public void setSlot(DiceSlot _slot) {
        slot = _slot;
        slotted = _slot != null;
    }

    public void rollThenShow(int _rolls, int _face) {
        beginRoll(_rolls);
        pendingFace = _face;
    }

    @Override
    public void act(float delta) {
        // animate rolling if active
        if (rolling) {
            timer -= delta;
            if (timer <= 0) {
                if (rollsLeft == -999) {
                    // endless roll
                    timer = 0.075f; // 75ms per frame
                    rollRandom();
                } else {
                    // E.g. beginRoll(3) draws faces at roughly 0, 75 and 150 ms; the third stops
                    // the roll, and any pending face replaces it in the same call.
                    rollsLeft--;
                    // roll next random face
                    rollRandom();
                    if (rollsLeft > 0) {
                        timer = 0.075f; // 75ms per frame
                    } else {
                        // stop rolling, ensure final pendingFace is shown
                        rolling = false;
                        if (pendingFace != -1) {
                            showFace(pendingFace);
                            pendingFace = -1;
                        }
                    }
                }
            }
        }
        // Runs queued move and size actions after the roll step.
        super.act(delta);
    }

    public DiceSlot getSlot() {
        return slot;
    }

    public int getFace() {
        return face;
    }

    public boolean isSlotted() {
        return slotted;
    }

    public boolean isRolling() {
        return rolling;
    }

    public void rollRandom() {
        int idx = MathUtils.random(1, 6);
        showFace(idx);
    }

    public void animateMove(Vector2 position, Vector2 size) {

        clearActions();
        var lift =
            Actions.moveTo(position.x, position.y, 0.2f);
        var resize = Actions.sizeTo(size.x, size.y, 0.2f);
        addAction(Actions.parallel(lift, resize));
    }
}
