package u1;

import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeKeyframe;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class g_2 {
    /**
     * The three list fields start null until assigned.
     */
    public String a;
    public Array<ModelNodeKeyframe<Vector3>> b;
    public Array<ModelNodeKeyframe<Quaternion>> c;
    public Array<ModelNodeKeyframe<Vector3>> d;
}
