/*
 * Exposes one SQLite table, confignet, through content URIs under AUTHORITY, using a database
 * helper built in onCreate. Each operation opens the database again when it is called. The
 * UriMatcher maps the table URI to code 0 and any URI with one more path segment to code 1. A URI
 * matching neither returns -1, skips every switch case and gets the method's default result. Each
 * operation also catches any exception, prints it and returns that same default instead of
 * throwing.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ConfigNetContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.android.bluetooth.ble.app.confignet.provider";
    private static final String CONFIGNET_TABLE = "confignet";
    private static int DATABASE_VERSION = 1;
    private static UriMatcher URI_MATCHER = new UriMatcher(-1);
    private ConfigNetDatabaseHelper dbHelper;

    static {
        URI_MATCHER.addURI(AUTHORITY, CONFIGNET_TABLE, 0);
        // Code 1 accepts one extra segment of any text, for example confignet/42, which delete
        // reads as a row id.
        URI_MATCHER.addURI(AUTHORITY, "confignet/*", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = -1;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            switch (URI_MATCHER.match(uri)) {
                case 0:
                    ret = db.delete(CONFIGNET_TABLE, selection, selectionArgs);
                    break;
                case 1:
                    // For confignet/42 the path segments are confignet and 42, so index 1 supplies
                    // the id that fills the placeholder.
                    ret = db.delete(CONFIGNET_TABLE, "id = ?",
                            new String[]{uri.getPathSegments().get(1)});
                    break;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            switch (URI_MATCHER.match(uri)) {
                case 0:
                    // The returned URI ends in the row id from insert, or in -1 when SQLite
                    // reports the insert failed; code 1 URIs get null.
                    ret = Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet/"
                            + db.insert(CONFIGNET_TABLE, null, values));
                    break;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        Log.d("ConfigNetContentProvider", "onCreate");
        // The helper receives this provider, the context, the database file name, no cursor
        // factory and DATABASE_VERSION, which is 1.
        this.dbHelper = new ConfigNetDatabaseHelper(this, getContext(), "ConfigNetClick.db", null,
                DATABASE_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor ret = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // Both codes run only the caller's selection, so the trailing segment of a code 1 URI
            // does not change which rows are returned.
            switch (URI_MATCHER.match(uri)) {
                case 0:
                case 1:
                    ret = db.query(CONFIGNET_TABLE, projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // Like query, update applies only the caller's selection for both codes and returns
            // the count of changed rows, 0 when nothing matches.
            switch (URI_MATCHER.match(uri)) {
                case 0:
                case 1:
                    ret = db.update(CONFIGNET_TABLE, values, selection, selectionArgs);
                    break;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
