/*
 * Plain data for one node of a model tree: transform, mesh reference, parts and child nodes; every
 * field starts null.
 */
package model;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class ModelNode {
    public String id;
    public Vector3 translation;
    public Quaternion rotation;
    public Vector3 scale;
    public String meshId;
    public ModelNodePart[] parts;
    /**
     * Child nodes are the same type, so a node can nest to any depth.
     */
    public ModelNode[] children;
}
