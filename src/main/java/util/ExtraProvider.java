/*
 * A single-method callback that returns a JSONObject of extra fields.
 */
package util;

import org.json.JSONObject;

/** Adds the client's own fields to every event. */
public interface ExtraProvider {
    JSONObject getExtras();
}
