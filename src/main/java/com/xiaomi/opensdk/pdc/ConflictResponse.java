/*
 * Sync result for create, update and delete calls, adding the conflict type and the local and
 * server copies of a record to the base SyncResult fields.
 */
package com.xiaomi.opensdk.pdc;

public class ConflictResponse extends SyncResult {
    private final Constants.ConflictType conflictType;
    private final SyncRecord localRecord;
    private final SyncRecord serverRecord;

    /**
     * Only the local record has a getter here; all three added fields are final and set once by
     * the constructor.
     */
    public SyncRecord getLocalRecord() {
        return this.localRecord;
    }

    public ConflictResponse(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp, String syncId, Constants.ConflictType conflictType, SyncRecord localRecord, SyncRecord serverRecord) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.conflictType = conflictType;
        this.localRecord = localRecord;
        this.serverRecord = serverRecord;
    }
}
