/*
 * Converts a feature set to JSON array text, and checks such text for one feature. hasFeature
 * walks the array and compares each element by exact, case-sensitive equality.
 */
package continuity.ipc;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Set;

/**
 * Feature lists exchanged with the continuity service, written as a JSON array of names, for
 * example ["channel.CONFIRM_WITH_USER_DATA"].
 */
public final class FeatureJson {
    private FeatureJson() {
    }

    public static String toJson(Set features) {
        return new JSONArray(features).toString();
    }

    /**
     * False for a null or unreadable list.
     */
    public static boolean hasFeature(String json, String feature) {
        if (json == null) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements are read with optString, so non-string elements are compared in their
                // string form. For example, ["a","b"] with feature "b" matches at index 1 and
                // returns true.
                if (feature.equals(array.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
