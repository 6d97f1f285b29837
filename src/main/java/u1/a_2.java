package u1;

public class a_2 {
    public String a;
    /**
     * b is created with the object but, not being final, may be replaced.
     */
    public k2.a_2<g_2> b = new k2.a_2<>();
}
