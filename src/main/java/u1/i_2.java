package u1;

import com.badlogic.gdx.math.Matrix4;

public class i_2 {
    public String a;
    public String b;
    /**
     * c starts null; nothing here creates the map.
     */
    public k2.b_2<String, Matrix4> c;
}
