/*
 * Content provider over a single "whitelist" table in whitelist.db, opened through
 * WhiteListDbHelper at schema version 2. The URI matcher maps "whitelist" to the whole table and
 * "whitelist/#" to rows selected by their id column. Query, update and delete use the caller's
 * selection only on the table URI; the id URI replaces it with "id = ?". An unmatched URI or a
 * null database gives null or 0.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WhiteListProvider extends ContentProvider {

    private static final int URI_WHITELIST = 0;

    private static final int URI_WHITELIST_ID = 1;

    /**
     * Static and shared by every instance; it is filled once in the static block.
     */
    private static UriMatcher uriMatcher;

    private WhiteListDbHelper dbHelper;

    static {
        // The root code -1 is UriMatcher.NO_MATCH, so a URI that fits neither pattern matches no
        // case below.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.android.bluetooth.ble.whitelistprovider", "whitelist", URI_WHITELIST);
        uriMatcher.addURI("com.android.bluetooth.ble.whitelistprovider", "whitelist/#", URI_WHITELIST_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        } else {
            int rows = 0;
            switch (uriMatcher.match(uri)) {
                case URI_WHITELIST:
                    rows = db.delete("whitelist", selection, selectionArgs);
                    break;
                case URI_WHITELIST_ID:
                    // getPathSegments().get(1) is the number after whitelist, so whitelist/7
                    // deletes rows whose id is "7"; the caller's selection is ignored here.
                    rows = db.delete("whitelist",
                            "id = ?", new String[]{uri.getPathSegments()
                                    .get(1)});
                    break;
            }
            return rows;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        } else {
            Uri newUri = null;
            switch (uriMatcher.match(uri)) {
                case URI_WHITELIST:
                // Both patterns insert into the whole table, and an id in the URI is not used. The
                // returned URI carries the inserted row's id column, which whitelist/<n> looks up,
                // e.g. .../whitelist/12; on an insert error that id is -1. Unmatched URIs return null.
                case URI_WHITELIST_ID:
                    long nid = db.insert("whitelist", null, values);
                    // If values has no id entry, the returned URI ends in the text null.
                    newUri = Uri.parse("content://com.android.bluetooth.ble.whitelistprovider/whitelist/"
                            + (nid == -1 ? nid : values.getAsString("id")));
            }
            return newUri;
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each operation opens the database through
        // getWritableDatabase or getReadableDatabase.
        dbHelper = new WhiteListDbHelper(getContext(), "whitelist.db", null, 2);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The returned cursor passes to the caller, which closes it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        } else {
            Cursor cursor = null;
            switch (uriMatcher.match(uri)) {
                case URI_WHITELIST:
                    // The table URI passes projection, selection, arguments and sort order
                    // straight through, with no grouping or having clause.
                    cursor = db.query("whitelist", projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
                case URI_WHITELIST_ID:
                    cursor = db.query("whitelist", projection, "id = ? ",
                            new String[]{uri.getPathSegments().get(1)}, null, null, sortOrder);
                    break;
            }
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        } else {
            int rows = 0;
            switch (uriMatcher.match(uri)) {
                case URI_WHITELIST:
                    rows = db.update("whitelist", values, selection, selectionArgs);
                    break;
                case URI_WHITELIST_ID:
                    // As in delete, the id form ignores the caller's selection and updates only
                    // the rows whose id matches the path segment.
                    rows = db.update("whitelist", values, "id = ?",
                            new String[]{uri.getPathSegments().get(1)});
                    break;
            }
            return rows;
        }
    }
}
