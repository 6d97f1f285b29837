package model;

import com.badlogic.gdx.utils.Array;

public class ModelAnimation {
    public String id;
    /**
     * nodeAnimations is created with the object but, not being final, may be replaced.
     */
    public Array<ModelNodeAnimation> nodeAnimations = new Array<>();
}
