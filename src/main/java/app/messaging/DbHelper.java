/*
 * Opens the SQLite file that both event stores share and defines its two tables. Both tables are
 * created on first open, and on a version change they are dropped and recreated empty.
 */
package app.messaging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event database: "othbpubsub" holds the encrypted events of DiskEventStore, "otpubsub" the
 * track messages of MemoryEventStore.
 */
class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "onetrack_events.db";
    /**
     * Raising this makes onUpgrade run on the next open, which discards every stored row in both
     * tables.
     */
    private static final int DB_VERSION = 1;

    DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so the ids of deleted rows are not handed out again;
        // MemoryEventStore deletes otpubsub rows by these ids.
        db.execSQL("CREATE TABLE othbpubsub (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, package TEXT,"
                + " event_name TEXT, projectid TEXT, topic TEXT, attribute BLOB, gzipandencrypt INTEGER,"
                + " timestamp INTEGER, data BLOB, priority INTEGER)");
        db.execSQL("CREATE TABLE otpubsub (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, action TEXT,"
                + " label TEXT, attribute BLOB, flush INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS othbpubsub");
        db.execSQL("DROP TABLE IF EXISTS otpubsub");
        onCreate(db);
    }
}
