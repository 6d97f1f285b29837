package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array of objects, as the server sends them.
 */
public class JsonArray extends JSONArray {
    public JsonArray(String source) {
        super(source);
    }

    public int size() {
        return length();
    }

    /**
     * The object at index, as a JsonObject.
     */
    @Override
    public JsonObject get(int index) {
        Object value = super.get(index);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JsonArray[" + index + "] is not an object.");
        }
        return new JsonObject(value.toString());
    }
}
