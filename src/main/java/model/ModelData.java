/*
 * Holds a model's id, a two-entry version and lists of its meshes, materials, nodes and
 * animations, each starting empty.
 */
package model;

import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.utils.Array;

public class ModelData {
    public String id;
    /**
     * Always two entries; being final, only its values can change.
     */
    public final short[] version = new short[2];
    public final Array<ModelMesh> meshes = new Array<>();
    public final Array<ModelMaterial> materials = new Array<>();
    public final Array<ModelNode> nodes = new Array<>();
    public final Array<ModelAnimation> animations = new Array<>();
}
