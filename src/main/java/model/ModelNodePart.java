package model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;

public class ModelNodePart {
    public String materialId;
    public String meshPartId;
    /**
     * bones starts null; nothing here creates the map.
     */
    public ArrayMap<String, Matrix4> bones;
}
