/*
 * Process-wide SQLite helper for the settings table in miuible.db, which holds one value for each
 * (device, setting) pair. Callers get the helper from getInstance and then use querySettings,
 * insertSetting and deleteSettings. The two write methods notify observers of CONTENT_URI only
 * when a row actually changed. Any change of schema version, up or down, drops the table and all
 * its data.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SettingsDbHelper extends SQLiteOpenHelper {
    static final Uri CONTENT_URI = BleSettingsProvider.CONTENT_URI;
    private static SettingsDbHelper instance = null;
    private Context context;

    /**
     * The context of the first caller creates the only instance, and contexts passed by later
     * callers are ignored.
     */
    public static synchronized SettingsDbHelper getInstance(Context context) {
        SettingsDbHelper settingsDbHelper;
        synchronized (SettingsDbHelper.class) {
            if (instance == null) {
                instance = new SettingsDbHelper(context);
            }
            settingsDbHelper = instance;
        }
        return settingsDbHelper;
    }

    /**
     * The helper and the change notifier both use the application context, so the singleton does
     * not keep the caller's context alive.
     */
    private SettingsDbHelper(Context context) {
        super(context.getApplicationContext(), "miuible.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key lets each (device, setting) pair appear only once, and
        // insertSetting depends on this to replace a row instead of adding a duplicate.
        db.execSQL("create table settings(device text not null, setting text not null, value text, PRIMARY KEY (device, setting));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored setting and then creates the table again, empty.
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }

    /**
     * selection and selectionArgs use normal SQLite placeholder binding, and no grouping is
     * applied. The caller must close the returned cursor.
     */
    public Cursor querySettings(boolean distinct, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("settings");
        builder.setDistinct(distinct);
        return builder.query(getReadableDatabase(), columns, selection, selectionArgs, null, null, sortOrder);
    }

    public int deleteSettings(String selection, String[] selectionArgs) {
        int count = getWritableDatabase().delete("settings", selection, selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            this.context.getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    public long insertSetting(ContentValues values) {
        // conflict algorithm 5 replaces an existing row with the same key
        long rowId = getWritableDatabase().insertWithOnConflict("settings", null, values, 5);
        // insertWithOnConflict returns -1 on failure, so a failed write sends no notification.
        if (rowId > 0) {
            this.context.getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return rowId;
    }
}
