/*
 * Splits an already parsed rich media answer into its code, description and data parts.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import org.json.JSONException;
import org.json.JSONObject;

/** The common frame of a rich media answer: {"code": n, "description": "...", "data": {...}}. */
class ResponseParameters {
    int mCode;
    String mDescription;
    JSONObject mData;

    static ResponseParameters parseResponse(JSONObject json) throws JSONException {
        ResponseParameters p = new ResponseParameters();
        // getInt throws JSONException when code is missing or not numeric, so a frame without a
        // code never yields an instance. A missing description or data just becomes null.
        p.mCode = json.getInt("code");
        p.mDescription = json.optString("description", null);
        p.mData = json.optJSONObject("data");
        return p;
    }
}
