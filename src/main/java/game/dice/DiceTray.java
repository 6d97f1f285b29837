package game.dice;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

import layout.Area;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DiceTray extends Group {
    private ArrayList<DiceSlot> slots;

    public DiceTray(Area _parent, TextureRegion _r) {
        var rec = _parent.bounds;
        setBounds(rec.x, rec.y, rec.width, rec.height);
        slots = new ArrayList<>();
        // slot extent across the tray; the other side keeps the region's aspect ratio
        float slotHeight = getHeight();
        // The slot keeps the region's width/height ratio; e.g. slotHeight 80 in a 40×60 region gives
        // slotSize 120, spacing 18 and totalWidth 672.
        float slotSize = _r.getRegionWidth() * (slotHeight / _r.getRegionHeight());
        // compute spacing as 15% of slot to avoid touching
        float spacing = slotSize * 0.15f;
        // total: 5 slots + 4 paddings
        float totalWidth = slotSize * 5 + spacing * 4;
        // ensure it fits, else reduce slot size keeping the aspect ratio
        if (totalWidth > getWidth()) {
            // Spacing stays at its unshrunk value; only the slots shrink to fit.
            slotSize = (getWidth() - spacing * 4) / 5f;
            // Height is rescaled so the shrunk slot keeps the region's ratio.
            slotHeight = _r.getRegionHeight() * (slotSize / _r.getRegionWidth());
            totalWidth = slotSize * 5 + spacing * 4;
        }
        // center the block
        float slotX = (getWidth() - totalWidth) / 2f;
        float slotY = (getHeight() - slotHeight) / 2;
        for (int index = 0; index < 5; index++) {
            DiceSlot slot = new DiceSlot(_r);
            slot.setBounds(slotX, slotY, slotSize, slotHeight);
            slots.add(slot);
            addActor(slot);
            // Slots stack along one axis, each one slot plus one gap after the last.
            slotX = slotX + slotSize + spacing;
        }
    }

    /**
     * Takes the first empty slot in order, so at least one of the five must be free.
     */
    public void placeDie(DieActor actor) {
        DiceSlot slot = null;
        for (DiceSlot candidate : slots) {
            if (candidate.isEmpty()) {
                slot = candidate;
                break;
            }
        }
        slot.dieBounds.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        slot.setDie(actor);
        actor.setSlot(slot);
        actor.clearActions();
        actor.addAction(
                Actions.parallel(
                        // move onto the slot
                        Actions.moveTo(
                                        getX() + slot.getX(), getY() + slot.getY(), 1 / 5f),
                        // take the slot's size
                        Actions.sizeTo(slot.getWidth(), slot.getHeight(), 1 / 5f)));
    }
}
