package json;

import org.json.JSONObject;

/**
 * A JSON object, as the server sends and takes them.
 */
public class JsonObject extends JSONObject {
    public JsonObject() {
        super();
    }

    public JsonObject(String source) {
        super(source);
    }

    public JsonObject putString(String key, String value) {
        put(key, value);
        return this;
    }

    public JsonObject putInt(String key, int value) {
        put(key, value);
        return this;
    }

    public JsonObject getObject(String key) {
        return new JsonObject(getJSONObject(key).toString());
    }

    public String getStringOrDefault(String key, String fallback) {
        return optString(key, fallback);
    }
}
