package u1;

import geom.m_2;

public class g_2 {
    /**
     * The three list fields start null until assigned.
     */
    public String a;
    public k2.a_2<h_2<m_2>> b;
    public k2.a_2<h_2<d2.i_2>> c;
    public k2.a_2<h_2<m_2>> d;
}
