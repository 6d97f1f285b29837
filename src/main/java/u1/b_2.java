package u1;

public class b_2 {
    public String a;
    /**
     * All list fields and the two-slot short array are final, so never null.
     */
    public final short[] b = new short[2];
    public final k2.a_2<d_2> c  = new k2.a_2<>();
    public final k2.a_2<c_2> d  = new k2.a_2<>();
    public final k2.a_2<f_2> e  = new k2.a_2<>();
    public final k2.a_2<a_2> f  = new k2.a_2<>();
}
