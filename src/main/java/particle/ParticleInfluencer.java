/*
 * Base for influencers, where update, read, write and draw are all empty defaults that subclasses
 * may override.
 */
package particle;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import app.collections.Updatable;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Quaternion;
import geom.Vector3;

public abstract class ParticleInfluencer implements Updatable, Json.Serializable {
    /**
     * These scratch objects are static, so one set is shared by every instance of every subclass.
     * A value left in one cannot be relied on after another influencer runs, and calls from more
     * than one thread at a time would overwrite each other's values.
     */
    protected static final Vector3 tmpVec1 = new Vector3();
    protected static final Vector3 tmpVec2 = new Vector3();
    protected static final Vector3 tmpVec3 = new Vector3();
    protected static final Vector3 tmpVec4 = new Vector3();
    protected static final Vector3 tmpVec5 = new Vector3();
    protected static final Vector3 tmpVec6 = new Vector3();

    protected static final Quaternion tmpQuat1 = new Quaternion();
    protected static final Quaternion tmpQuat2 = new Quaternion();

    protected static final Matrix3 tmpMatrix3 = new Matrix3();

    protected static final Matrix4 tmpMatrix = new Matrix4();

    @Override
    public void update() {
    }

    @Override
    public void read(Json reader, JsonValue context) {
    }

    @Override
    public void write(Json writer) {
    }

    public void draw(AssetManager assetManager, ParticleEffectTemplate template) {
    }
}
