package u1;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class f_2 {
    /**
     * No field is initialised here, so every one starts null.
     */
    public String a;
    public Vector3 b;
    public Quaternion c;
    public Vector3 d;
    public String e;
    public i_2[] f;
    public f_2[] g;
}
