/*
 * Sync result that adds a list of records, stored as the reference given to the constructor, to
 * the base SyncResult fields.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

public class SyncListResult extends SyncResult {
    private ArrayList<SyncRecord> records;

    public SyncListResult(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp,
            String syncId, ArrayList<SyncRecord> records) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.records = records;
    }
}
