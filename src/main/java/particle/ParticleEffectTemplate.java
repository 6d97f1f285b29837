/*
 * Data model for a parsed effect file, filled by read. It keeps named entries from the unique key,
 * an ordered list from the data key, the assets to load before the effect, and a resource whose
 * class comes from the JSON. After reading, every TemplateData entry in either collection has its
 * owner set to this template.
 */
package particle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public class ParticleEffectTemplate<T> implements Json.Serializable {

    private ObjectMap<String, TemplateData> dataByName;
    private Array<TemplateData> dataList;
    /**
     * getAssets returns this same array, so changes to its entries, such as a rewritten filename,
     * show in the template.
     */
    Array<TemplateAsset> assets;

    private int version = 0;

    public T resource;

    public ParticleEffectTemplate() {
        dataByName = new ObjectMap<>();
        dataList = new Array<>(true, 3, TemplateData.class);
        assets = new Array<>();
    }

    public Array<TemplateAsset> getAssets() {
        return assets;
    }

    /**
     * One dependency: a path and the class it loads as. The type is read as a fully qualified
     * class name and resolved through libgdx reflection; an unknown name becomes a
     * SerializationException that keeps the cause.
     */
    public static class TemplateAsset<T> implements Json.Serializable {
        public String filename;
        public Class<T> type;

        @SuppressWarnings("unchecked")
        @Override
        public void read(Json reader, JsonValue context) {
            filename = reader.readValue("filename", String.class, context);
            String typeName = reader.readValue("type", String.class, context);
            try {
                type = (Class<T>) ClassReflection.forName(typeName);
            } catch (ReflectionException exception) {
                throw new SerializationException("Class not found: " + typeName, exception);
            }
        }

        @Override
        public void write(Json writer) {
        }
    }

    public static class TemplateData implements Json.Serializable {
        protected ParticleEffectTemplate owner;

        /**
         * read replaces this map with the one under the data key.
         */
        ObjectMap<String, Object> values;
        /**
         * read appends the ints under the indices key to this list.
         */
        IntArray indices;

        private int slot = 0;

        public TemplateData() {
            values = new ObjectMap<>();
            indices = new IntArray();
        }

        @Override
        public void read(Json reader, JsonValue context) {
            values = reader.readValue("data", ObjectMap.class, context);
            indices.addAll(reader.readValue("indices", int[].class, context));
        }

        @Override
        public void write(Json writer) {
        }
    }

    @Override
    public void read(Json reader, JsonValue context) {
        // TemplateData.read does not set owner, so each entry is linked back to this template
        // right after it is read.
        dataByName = reader.readValue("unique", ObjectMap.class, context);
        for (ObjectMap.Entry<String, TemplateData> entry : dataByName.entries()) {
            entry.value.owner = this;
        }
        dataList = reader.readValue("data", Array.class, TemplateData.class, context);
        for (TemplateData data : dataList) {
            data.owner = this;
        }
        assets.addAll(reader.readValue("assets", Array.class, TemplateAsset.class, context));
        // A null type lets Json take the class from the value's own class tag, so the resource can
        // be any type the JSON names.
        resource = reader.readValue("resource", null, context);
    }

    @Override
    public void write(Json writer) {
    }
}
