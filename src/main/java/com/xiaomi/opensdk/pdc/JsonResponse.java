/*
 * Sync result holding a raw JSON body, a has-more flag and a record list, all final and set once
 * by the constructor.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonResponse extends SyncResult {
    private final JSONObject content;
    private final boolean hasMore;
    /**
     * Raw ArrayList, so its element type is not checked here.
     */
    private final ArrayList records;

    public JsonResponse(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp, String syncId, JSONObject content, boolean hasMore, ArrayList records) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.content = content;
        this.hasMore = hasMore;
        this.records = records;
    }
}
