/*
 * Sync result for a download, adding a cursor, a has-more flag, a version number and the
 * downloaded records to the base SyncResult fields.
 */
package com.xiaomi.opensdk.pdc;

import java.util.ArrayList;

public class DownloadResponse extends SyncResult {
    private String cursor;
    private boolean hasMore;
    private ArrayList<SyncRecord> records;
    private long version;

    /**
     * Throws if records is null or the index lies outside 0 to count minus 1, so check
     * getRecordCount first.
     */
    public SyncRecord getRecord(int index) {
        return this.records.get(index);
    }

    /**
     * A null record list counts as zero records, so a loop bounded by this count never reaches
     * getRecord on a null list.
     */
    public int getRecordCount() {
        if (this.records == null) {
            return 0;
        }
        return this.records.size();
    }

    public String getCursor() {
        return this.cursor;
    }

    public long getVersion() {
        return this.version;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    public DownloadResponse(boolean success, String message, Constants.ErrorType error, int errorCode, long localTimestamp, String syncId, long version, String cursor, boolean hasMore, ArrayList<SyncRecord> records) {
        super(success, message, error, errorCode, localTimestamp, syncId);
        this.version = version;
        this.cursor = cursor;
        this.hasMore = hasMore;
        this.records = records;
    }
}
