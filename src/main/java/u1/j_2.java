package u1;

import geom.l_2;

public class j_2 {
    /**
     * a through d start null and e starts at zero.
     */
    public String a;
    public String b;
    public l_2 c;
    public l_2 d;
    public int e;
}
