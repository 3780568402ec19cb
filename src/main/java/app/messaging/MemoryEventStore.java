/*
 * Persists track messages as rows of the otpubsub table and deletes them by id, either all the
 * given ones or only those past the expiry age. A lazily created singleton owns the DbHelper, and
 * writes and deletes synchronize on that helper, so one insert or one delete-plus-recount runs at
 * a time. tableEmpty is set false by a successful insert, recomputed from a row count after each
 * delete, and can be overwritten through getAdvertiseObserver. isTableEmpty reads the flag without
 * touching the database.
 */
package app.messaging;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.JsonUtils;
import app.core.Logger;
import app.core.TimeUtils;
import queue.QueuedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queue of track messages (category, action, label and their parameters) kept in the SQLite table
 * "otpubsub". Inserts and deletes lock on dbHelper; tableEmpty is a cached hint kept up to date
 * by them.
 */
public class MemoryEventStore {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long EVENT_EXPIRE_TIME = 24 * 60 * 60 * 1000;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * store.
     */
    private static volatile MemoryEventStore instance;

    final DbHelper dbHelper;
    private volatile boolean tableEmpty = true;

    private MemoryEventStore() {
        dbHelper = new DbHelper(ActivityThread.currentApplication());
    }

    public static MemoryEventStore getInstance() {
        if (instance == null) {
            synchronized (MemoryEventStore.class) {
                if (instance == null) {
                    instance = new MemoryEventStore();
                }
            }
        }
        return instance;
    }

    /** Stores one track message; returns whether a row was written. */
    final boolean storeTrackMessage(String category, String action, String label, Map params, boolean flush) {
        synchronized (dbHelper) {
            try {
                ContentValues values = new ContentValues();
                values.put("category", category);
                values.put("action", action);
                values.put("label", label);
                // The parameter map goes into the attribute column as JsonUtils.toJson renders it.
                values.put("attribute", JsonUtils.toJson(params));
                values.put("flush", flush ? 1 : 0);
                values.put("timestamp", TimeUtils.currentTime());
                long row = dbHelper.getWritableDatabase().insert("otpubsub", null, values);
                // insert returns -1 on failure, so only a real row clears the empty hint.
                if (row != -1) {
                    tableEmpty = false;
                }
                return row != -1;
            } catch (Exception e) {
                Logger.error("MessageManager", "storeTrackMessage exception: ", e);
                return false;
            }
        }
    }

    private int deleteIds(List<QueuedMessage> events, boolean expiredOnly) {
        if (events == null || events.isEmpty()) {
            return 0;
        }
        List<String> ids = new ArrayList<>();
        for (QueuedMessage event : events) {
            // With expiredOnly, an id is taken only when TimeUtils.isExpired(timestamp,
            // EVENT_EXPIRE_TIME) is true; otherwise every message's id is taken.
            if (!expiredOnly || TimeUtils.isExpired(event.getTimestamp(), EVENT_EXPIRE_TIME)) {
                ids.add(String.valueOf(event.getId()));
            }
        }
        if (ids.isEmpty()) {
            return 0;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One ? per id, so three ids give "_id in (?,?,?)" and the ids travel as bound
            // arguments.
            String marks = String.join(",", java.util.Collections.nCopies(ids.size(), "?"));
            int count = db.delete("otpubsub", "_id in (" + marks + ")", ids.toArray(new String[0]));
            // Recounted inside the lock, so no insert can slip in between the delete and the
            // count.
            tableEmpty = getRecordCount() == 0;
            return count;
        }
    }

    public int deleteEvents(List<QueuedMessage> events) {
        return deleteIds(events, false);
    }

    public int deleteExpiredEvents(List<QueuedMessage> events) {
        return deleteIds(events, true);
    }

    public long getRecordCount() {
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "otpubsub");
    }

    /** Takes the result of a cleanup: whether no records remain. */
    void getAdvertiseObserver(boolean empty) {
        tableEmpty = empty;
    }

    public boolean isTableEmpty() {
        return tableEmpty;
    }
}
