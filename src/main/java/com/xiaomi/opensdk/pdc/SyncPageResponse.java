/*
 * Sync result for one page of a listing: a cursor, a has-more flag and the page's records, all
 * final and set by the constructor next to the base SyncResult fields.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

public class SyncPageResponse extends SyncResult {
    private final String cursor;
    private final boolean hasMore;
    private final ArrayList<SyncRecord> records;

    public SyncPageResponse(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp, String syncId, String cursor, boolean hasMore, ArrayList<SyncRecord> records) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.cursor = cursor;
        this.hasMore = hasMore;
        this.records = records;
    }
}
