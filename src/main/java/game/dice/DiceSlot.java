package game.dice;

import geom.k_2;

import i2.d_2;

import p1.m_2;

public class DiceSlot extends d_2 {
    public k_2 image = new k_2();
    private DieActor die;

    public DiceSlot(m_2 _r) {
        super(_r);
    }

    /**
     * A null die marks the slot free; setDie(null) frees it again.
     */
    public boolean isEmpty() {
        return die == null;
    }

    public void setDie(DieActor _die) {
        die = _die;
    }
}
