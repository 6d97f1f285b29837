package u1;

import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.utils.Array;

public class b_2 {
    public String a;
    /**
     * All list fields and the two-slot short array are final, so never null.
     */
    public final short[] b = new short[2];
    public final Array<ModelMesh> c  = new Array<>();
    public final Array<c_2> d  = new Array<>();
    public final Array<f_2> e  = new Array<>();
    public final Array<a_2> f  = new Array<>();
}
