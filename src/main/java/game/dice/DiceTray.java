package game.dice;

import g2.e_2;

import h2.a_2;

import java.util.ArrayList;

import layout.Area;

import p1.m_2;

public class DiceTray extends e_2 {
    private ArrayList<DiceSlot> slots;

    public DiceTray(Area _parent, m_2 _r) {
        var rec = _parent.bounds;
        V(rec.b, rec.c, rec.d, rec.e);
        slots = new ArrayList<>();
        // slot extent across the tray; the other side keeps the region's aspect ratio
        float slotW = x();
        // The slot keeps the region's c()/b() ratio; e.g. slotW 80 in a 40×60 region gives
        // slotSize 120, spacing 18 and totalH 672.
        float slotSize = _r.c() * (slotW / _r.b());
        // compute spacing as 15% of slot to avoid touching
        float spacing = slotSize * 0.15f;
        // total: 5 slots + 4 paddings
        float totalH = slotSize * 5 + spacing * 4;
        // ensure it fits, else reduce slot size keeping the aspect ratio
        if (totalH > H()) {
            // Spacing stays at its unshrunk value; only the slots shrink to fit.
            slotSize = (H() - spacing * 4) / 5f;
            // Width is rescaled so the shrunk slot keeps the region's ratio.
            slotW = _r.b() * (slotSize / _r.c());
            totalH = slotSize * 5 + spacing * 4;
        }
        // center the block
        float startY = (H() - totalH) / 2f;
        float startX = (x() - slotW) / 2;
        for (int index = 0; index < 5; index++) {
            DiceSlot slot = new DiceSlot(_r);
            slot.V(startY, startX, slotSize, slotW);
            slots.add(slot);
            r0(slot);
            // Slots stack along one axis, each one slot plus one gap after the last.
            startY = startY + slotSize + spacing;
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
        slot.image.f(actor.I(), actor.K(), actor.H(), actor.x());
        slot.setDie(actor);
        actor.setSlot(slot);
        actor.n();
        actor.j(
                a_2.g(
                        // move onto the slot
                        a_2.d(
                                        I() + slot.I(), K() + slot.K(), 1 / 5f),
                        // take the slot's size
                        a_2.p(slot.H(), slot.x(), 1 / 5f)));
    }
}
