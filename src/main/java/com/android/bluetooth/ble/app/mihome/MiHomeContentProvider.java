/*
 * Exposes the single mihome SQLite table through a content provider. The helper created in
 * onCreate opens the database. Every insert, query, update and delete first matches the URI
 * against two patterns: the bare table path (code 0) and the table path plus one segment (code 1).
 * An unmatched URI yields null, null, 0 or -1 depending on the operation.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MiHomeContentProvider extends ContentProvider {

    private MiHomeDbHelper dbHelper;

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Passed to the helper as the schema version; changing it in either direction triggers the
     * helper's drop-and-recreate, which loses the stored rows.
     */
    private static int databaseVersion = 3;

    static {
        uriMatcher.addURI("com.android.bluetooth.ble.app.mihome.provider", "mihome", 0);
        uriMatcher.addURI("com.android.bluetooth.ble.app.mihome.provider", "mihome" + "/*", 1);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MiHomeDbHelper(this, getContext(), "MiHomeClick.db", null, databaseVersion);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 0: {
                // Only the bare path may insert. SQLiteDatabase.insert returns -1 on failure, so
                // the returned URI then ends in "/-1".
                long id = db.insert("mihome", null, values);
                return Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/" + "mihome" + "/" + id);
            }
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {
            case 0:
            case 1: {
                // Both codes query the whole table with the caller's selection; the extra segment
                // of code 1 does not narrow the result here.
                cursor = db.query("mihome", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }
            default: {
                break;
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case 0:
            case 1:
                // As with query, a code 1 URI updates by the caller's selection alone, not by its
                // trailing segment.
                count = db.update("mihome", values, selection, selectionArgs);
                break;

            default:
                break;
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // -1 marks an unmatched URI and stays distinct from 0 rows deleted.
        int count = -1;

        switch (uriMatcher.match(uri)) {
            case 0:
                count = db.delete("mihome", selection, selectionArgs);
                break;
            case 1: {
                // For ".../mihome/7" the segments are ["mihome", "7"], so index 1 is "7", which is
                // bound into the id clause.
                List<String> pathSegments = uri.getPathSegments();
                count = db.delete("mihome", "id = ?" ,
                        new String[] {pathSegments.get(1)});
                break;
            }
        }
        return count;
    }
}
