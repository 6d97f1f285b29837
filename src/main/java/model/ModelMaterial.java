package model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;


public class ModelMaterial {
    public String id;
    public Color ambient, diffuse, specular, emissive;
    public Color reflection;
    public float shininess;
    /**
     * opacity starts at 1 and shininess at 0; textures stays null until assigned.
     */
    public float opacity = 1;
    public Array<ModelTexture> textures;

}
