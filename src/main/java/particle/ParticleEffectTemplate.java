package particle;

import app.collections.Array;
import app.collections.DataReader;
import app.collections.IntArray;
import app.collections.OpenHashMap;
import app.collections.ReadContext;
import app.collections.SerializationException;
import reflect.Reflection;
import reflect.ReflectionException;

/**
 * Holds named and listed data blocks, the dependency list, and the resource built from the file.
 */
public class ParticleEffectTemplate<T> implements DataReader.Serializable {

    private OpenHashMap<String, TemplateData> dataByName;
    private Array<TemplateData> dataList;
    Array<TemplateAsset> assets;

    private int version = 0;

    public T resource;

    public ParticleEffectTemplate() {
        dataByName = new OpenHashMap<>();
        dataList = new Array<>(true, 3, TemplateData.class);
        assets = new Array<>();
    }

    public Array<TemplateAsset> getAssets() {
        return assets;
    }

    public static class TemplateAsset<T> implements DataReader.Serializable {
        public String filename;
        public Class<T> type;

        @SuppressWarnings("unchecked")
        @Override
        public void read(DataReader reader, ReadContext context) {
            filename = reader.readValue("filename", String.class, context);
            String typeName = reader.readValue("type", String.class, context);
            try {
                // An unknown type name becomes a SerializationException that names the class.
                type = (Class<T>) Reflection.forName(typeName);
            } catch (ReflectionException exception) {
                throw new SerializationException("Class not found: " + typeName, exception);
            }
        }
    }

    public static class TemplateData implements DataReader.Serializable {
        protected ParticleEffectTemplate owner;

        OpenHashMap<String, Object> values;
        IntArray indices;

        private int slot = 0;

        public TemplateData() {
            values = new OpenHashMap<>();
            indices = new IntArray();
        }

        @Override
        public void read(DataReader reader, ReadContext context) {
            // The values map is replaced, while the indices are appended to any already present.
            values = reader.readValue("data", OpenHashMap.class, context);
            indices.addAll(reader.readValue("indices", int[].class, context));
        }
    }

    @Override
    public void read(DataReader reader, ReadContext context) {
        // The read map replaces the constructor's empty one. Owners are linked afterwards because
        // TemplateData.read never sets them.
        dataByName = reader.readValue("unique", OpenHashMap.class, context);
        for (OpenHashMap.Entry<String, TemplateData> entry : dataByName.entries()) {
            entry.value.owner = this;
        }
        // This list is replaced too, so its entries need the same owner link.
        dataList = reader.readArray("data", Array.class, TemplateData.class, context);
        for (TemplateData data : dataList) {
            data.owner = this;
        }
        // Assets are appended rather than replaced.
        assets.addAll(reader.readArray("assets", Array.class, TemplateAsset.class, context));
        // No class is passed, so the resource type has to come from the data itself.
        resource = reader.readValue("resource", null, context);
    }
}
