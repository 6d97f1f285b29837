package particle;

import com.badlogic.gdx.math.Matrix4;

import app.collections.DataReader;
import app.collections.ReadContext;
import app.collections.Updatable;
import assets.AssetManager;
import geom.Axis;
import geom.Quaternion;
import geom.Vector3;

/**
 * Base class whose update, read and draw do nothing; subclasses override only what they need.
 */
public abstract class ParticleInfluencer implements Updatable, DataReader.Serializable {
    /**
     * These scratch objects are static and shared by every instance. Values never survive between
     * calls, and two threads using them would overwrite each other.
     */
    protected static final Vector3 tmpVec1 = new Vector3();
    protected static final Vector3 tmpVec2 = new Vector3();
    protected static final Vector3 tmpVec3 = new Vector3();
    protected static final Vector3 tmpVec4 = new Vector3();
    protected static final Vector3 tmpVec5 = new Vector3();
    protected static final Vector3 tmpVec6 = new Vector3();

    protected static final Quaternion tmpQuat1 = new Quaternion();
    protected static final Quaternion tmpQuat2 = new Quaternion();

    protected static final Axis tmpAxis = new Axis();

    protected static final Matrix4 tmpMatrix = new Matrix4();

    @Override
    public void update() {
    }

    @Override
    public void read(DataReader reader, ReadContext context) {
    }

    public void draw(AssetManager assetManager, ParticleEffectTemplate template) {
    }
}
