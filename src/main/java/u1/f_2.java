package u1;

import geom.m_2;

public class f_2 {
    /**
     * No field is initialised here, so every one starts null.
     */
    public String a;
    public m_2 b;
    public d2.i_2 c;
    public m_2 d;
    public String e;
    public i_2[] f;
    public f_2[] g;
}
