package u1;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;


public class c_2 {
    public String a;
    public Color b, c, d, e;
    public Color f;
    public float g;
    /**
     * h starts at 1 and g at 0; i stays null until assigned.
     */
    public float h = 1;
    public Array<j_2> i;

}
