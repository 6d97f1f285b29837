package u1;

import com.badlogic.gdx.math.Vector2;

public class j_2 {
    /**
     * a through d start null and e starts at zero.
     */
    public String a;
    public String b;
    public Vector2 c;
    public Vector2 d;
    public int e;
}
