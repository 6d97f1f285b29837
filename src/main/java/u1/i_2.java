package u1;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;

public class i_2 {
    public String a;
    public String b;
    /**
     * c starts null; nothing here creates the map.
     */
    public ArrayMap<String, Matrix4> c;
}
