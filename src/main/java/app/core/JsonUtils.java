/*
 * Turns an attribute map into UTF-8 JSON object bytes and back. The round trip does not keep
 * types, since every value comes back as a string in a HashMap returned as Object.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The event stores keep attribute maps as JSON object text in a blob column.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** The map as UTF-8 JSON object text; null for a null map. */
    public static byte[] toJson(Map map) {
        return map == null ? null : new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A Map of the JSON object text; null for null or unreadable bytes. */
    public static Object fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            // Only top-level keys are read; a nested object or array is kept as its JSON text.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into a string. For example, {"n":1} reads back as n
                // → "1".
                map.put(key, object.optString(key));
            }
            return map;
        } catch (JSONException e) {
            // Unreadable bytes, or text that is not a JSON object, give null instead of an
            // exception.
            return null;
        }
    }
}
