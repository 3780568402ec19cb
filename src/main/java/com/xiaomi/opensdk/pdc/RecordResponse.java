/*
 * Sync result that adds a single record, fixed at construction, to the base SyncResult fields.
 */
package com.xiaomi.opensdk.pdc;

public class RecordResponse extends SyncResult {
    private final SyncRecord record;

    public RecordResponse(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp, String syncId, SyncRecord record) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.record = record;
    }
}
