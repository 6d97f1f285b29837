package model;

import com.badlogic.gdx.math.Vector2;

public class ModelTexture {
    /**
     * id through uvScaling start null and usage starts at zero.
     */
    public String id;
    public String fileName;
    public Vector2 uvTranslation;
    public Vector2 uvScaling;
    public int usage;
}
