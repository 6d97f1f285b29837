package u1;

import o1.Color;

public class c_2 {
    public String a;
    public Color b, c, d, e;
    public Color f;
    public float g;
    /**
     * h starts at 1 and g at 0; i stays null until assigned.
     */
    public float h = 1;
    public k2.a_2<j_2> i;

}
