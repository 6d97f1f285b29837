package u1;

import com.badlogic.gdx.utils.Array;

public class a_2 {
    public String a;
    /**
     * b is created with the object but, not being final, may be replaced.
     */
    public Array<g_2> b = new Array<>();
}
