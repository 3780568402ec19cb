/*
 * Wraps the JSON object that the web view puts under "data" in its answer.
 */
package com.xiaomi.passport.jsb;

import org.json.JSONException;
import org.json.JSONObject;

/** What a bridge method hands back to the page: {"result": true|false} or its own object. */
public class PassportJsbMethodResult {
    public final JSONObject result;

    public PassportJsbMethodResult(boolean success) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", success);
        } catch (JSONException e) {
            // Putting a boolean under a fixed key does not fail, so this path marks an impossible
            // state.
            throw new IllegalStateException(e);
        }
        this.result = json;
    }

    public PassportJsbMethodResult(JSONObject result) {
        this.result = result;
    }
}
