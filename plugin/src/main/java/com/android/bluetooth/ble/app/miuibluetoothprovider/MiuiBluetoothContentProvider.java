/*
 * Exposes the helper's tables through a content provider. A static UriMatcher maps each path under
 * AUTHORITY to an integer code, and query, insert, update and delete switch on that code to pick a
 * table, passing the caller's projection, selection, arguments and sort order straight to SQLite.
 * One database connection is opened in onCreate and shared by every call. Successful writes to the
 * unsynced table and the unsynced dispatch table go through onChanged, which notifies observers
 * and, unless the caller marks itself as the sync adapter, requests a sync. applyBatch runs a list
 * of operations against these same methods inside one transaction.
 */
package com.android.bluetooth.ble.app.miuibluetoothprovider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

public class MiuiBluetoothContentProvider extends ContentProvider {
    /**
     * Name of a boolean query parameter. Adding ?caller_is_syncadapter=true to a URI stops
     * onChanged from requesting another sync for that write, while observers are still notified.
     */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
    public static final String AUTHORITY = "com.android.bluetooth.ble.app.headsetdata.provider";
    /**
     * Each bare path segment maps to one table. The synceddata, unsynceddata and deviceinfo paths
     * also match when followed by one extra segment.
     */
    public static final String SYNCED_TABLE_MATCH = "synceddata";
    public static final String UNSYNCED_TABLE_MATCH = "unsynceddata";
    public static final String DEVICE_INFO_TABLE_MATCH = "deviceinfo";
    public static final String DEVICE_PLUGIN_INFO_TABLE_MATCH = "deviceplugininfo";
    public static final String GRAY_RELEASE_PLUGIN_INFO_TABLE_MATCH = "grayreleaseplugininfo";
    public static final String BT_DEVICE_PLUGIN_INFO_TABLE_MATCH = "bt_deviceplugininfo";
    public static final String BT_GRAY_RELEASE_PLUGIN_INFO_TABLE_MATCH = "bt_grayreleaseplugininfo";
    public static final String MULTI_DISPATCH_INFO_UNSYNC_TABLE = "multi_dispatch_unsync";
    public static final String MULTI_DISPATCH_INFO_SYNCED_TABLE = "multi_dispatch_sync";
    private static final String TAG = "MiuiBluetoothContentProvider_Plugin";
    /**
     * The DIR and TEXT codes of a pair reach the same table in query, update and delete. The extra
     * segment that yields a TEXT code is never used as a filter, so only the selection limits
     * which rows are affected.
     */
    private static final int URI_DATA_SYNCED_DIR = 0;
    private static final int URI_DATA_SYNCED_TEXT = 1;
    private static final int URI_DATA_UNSYNCED_DIR = 2;
    private static final int URI_DATA_UNSYNCED_TEXT = 3;
    /**
     * The bare deviceinfo path yields code 4 and deviceinfo followed by one segment yields code 5.
     * Only delete handles code 5, where it clears the whole table.
     */
    private static final int URI_DEVICE_INFO_TEXT = 4;
    private static final int URI_DEVICE_INFO_ALL = 5;
    private static final int URI_PLUGIN_DEVICE_INFO = 6;
    private static final int URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO = 7;
    private static final int URI_BT_PLUGIN_DEVICE_INFO = 8;
    private static final int URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO = 9;
    private static final int URI_BT_DISPATCH_UNSYNC_INFO = 10;
    private static final int URI_BT_DISPATCH_SYNCED_INFO = 11;

    /**
     * Passing -1 makes the root code -1, and match returns -1 for any URI not registered below;
     * that value matches no case, so such calls return null or 0.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * A single connection opened in onCreate and used by every method and by applyBatch's
     * transaction.
     */
    private SQLiteDatabase db;
    private SQLiteOpenHelper mDbHelper;
    private Context mContext;

    /**
     * Opening eagerly runs the helper's onCreate, onUpgrade or onDowngrade while the provider
     * starts. The method returns true even if opening throws, which leaves db null; each method's
     * own catch then yields its empty result.
     */
    @Override
    public boolean onCreate() {
        try {
            mDbHelper = new MiBluetoothDatabaseHelper(getContext());
            db = mDbHelper.getWritableDatabase();
            mContext = getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            switch (uriMatcher.match(uri)) {
                case URI_DATA_SYNCED_DIR:
                case URI_DATA_SYNCED_TEXT:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_SYNCED, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_DATA_UNSYNCED_DIR:
                case URI_DATA_UNSYNCED_TEXT:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_UNSYNCED, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_DEVICE_INFO_TEXT:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_DEVICE_INFO, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_PLUGIN_DEVICE_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_SUPPORT_DEVICEID, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_GRAY_RELEASE_SUPPORT, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_BT_PLUGIN_DEVICE_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_BT_SUPPORT_DEVICEID, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_BT_GRAY_RELEASE_SUPPORT, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case URI_BT_DISPATCH_UNSYNC_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_DISPATCH_UNSYNC, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case URI_BT_DISPATCH_SYNCED_INFO:
                    cursor = db.query(MiBluetoothDatabaseHelper.TABLE_DISPATCH_SYNC, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        long rowId = -1L;
        try {
            int uriType = uriMatcher.match(uri);

            switch (uriType) {
                case URI_DATA_SYNCED_DIR:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_SYNCED, null, values);
                    break;
                case URI_DATA_UNSYNCED_DIR:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_UNSYNCED, null, values);
                    // Observers are notified and a sync is requested only when a row was actually
                    // added.
                    if (rowId != -1L) {
                        onChanged(uri);
                    }
                    break;
                case URI_DEVICE_INFO_TEXT:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_DEVICE_INFO, null, values);
                    break;
                case URI_PLUGIN_DEVICE_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_SUPPORT_DEVICEID, null, values);
                    break;
                case URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_GRAY_RELEASE_SUPPORT, null, values);
                    break;
                case URI_BT_PLUGIN_DEVICE_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_BT_SUPPORT_DEVICEID, null, values);
                    break;
                case URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_BT_GRAY_RELEASE_SUPPORT, null, values);
                    break;
                case URI_BT_DISPATCH_UNSYNC_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_DISPATCH_UNSYNC, null, values);
                    if (rowId != -1L) {
                        onChanged(uri);
                    }
                    break;
                case URI_BT_DISPATCH_SYNCED_INFO:
                    rowId = db.insert(MiBluetoothDatabaseHelper.TABLE_DISPATCH_SYNC, null, values);
                    break;
            }

            if (rowId != -1L) {
                result = ContentUris.withAppendedId(uri, rowId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case URI_DATA_SYNCED_DIR:
                case URI_DATA_SYNCED_TEXT:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_SYNCED, selection, selectionArgs);
                    break;
                case URI_DATA_UNSYNCED_DIR:
                case URI_DATA_UNSYNCED_TEXT:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_UNSYNCED, selection, selectionArgs);
                    // Notifies observers and requests a sync only when at least one row was
                    // removed, so a delete that matches nothing stays silent.
                    if (deletedRows > 0) {
                        onChanged(uri);
                    }
                    break;
                case URI_DEVICE_INFO_TEXT:
                    db.delete(MiBluetoothDatabaseHelper.TABLE_DEVICE_INFO, selection, selectionArgs);
                    break;
                // The selection and its arguments are ignored here, so the whole device info table
                // is emptied.
                case URI_DEVICE_INFO_ALL:
                    db.delete(MiBluetoothDatabaseHelper.TABLE_DEVICE_INFO, null, null);
                    break;
                case URI_PLUGIN_DEVICE_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_SUPPORT_DEVICEID, selection, selectionArgs);
                    break;
                case URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_GRAY_RELEASE_SUPPORT, selection, selectionArgs);
                    break;
                case URI_BT_PLUGIN_DEVICE_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_BT_SUPPORT_DEVICEID, selection, selectionArgs);
                    break;
                case URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_BT_GRAY_RELEASE_SUPPORT, selection, selectionArgs);
                    break;
                case URI_BT_DISPATCH_UNSYNC_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_DISPATCH_UNSYNC, selection, selectionArgs);
                    if (deletedRows > 0) {
                        onChanged(uri);
                    }
                    break;
                case URI_BT_DISPATCH_SYNCED_INFO:
                    deletedRows = db.delete(MiBluetoothDatabaseHelper.TABLE_DISPATCH_SYNC, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateRows = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case URI_DATA_SYNCED_DIR:
                case URI_DATA_SYNCED_TEXT:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_SYNCED, values, selection, selectionArgs);
                    break;
                case URI_DATA_UNSYNCED_DIR:
                case URI_DATA_UNSYNCED_TEXT:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_UNSYNCED, values, selection, selectionArgs);
                    // Only changes to the unsynced tables reach onChanged; updates to the synced
                    // tables notify no one.
                    if (updateRows > 0) {
                        onChanged(uri);
                    }
                    break;
                case URI_DEVICE_INFO_TEXT:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_DEVICE_INFO, values, selection, selectionArgs);
                    break;
                case URI_PLUGIN_DEVICE_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_SUPPORT_DEVICEID, values, selection, selectionArgs);
                    break;
                case URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_GRAY_RELEASE_SUPPORT, values, selection, selectionArgs);
                    break;
                case URI_BT_PLUGIN_DEVICE_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_BT_SUPPORT_DEVICEID, values, selection, selectionArgs);
                    break;
                case URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_BT_GRAY_RELEASE_SUPPORT, values, selection, selectionArgs);
                    break;
                case URI_BT_DISPATCH_UNSYNC_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_DISPATCH_UNSYNC, values, selection, selectionArgs);
                    if (updateRows > 0) {
                        onChanged(uri);
                    }
                    break;
                case URI_BT_DISPATCH_SYNCED_INFO:
                    updateRows = db.update(MiBluetoothDatabaseHelper.TABLE_DISPATCH_SYNC, values, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateRows;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        try {
            this.db.beginTransaction();
            for (int i = 0; i < operations.size(); i++) {
                // Passing the partly filled results array lets an operation use a back-reference
                // to the URI or count of an earlier operation at a lower index.
                results[i] = operations.get(i).apply(this, results, i);
            }
            this.db.setTransactionSuccessful();
        } finally {
            // Ending the transaction without setTransactionSuccessful having run rolls back every
            // write made in the batch.
            this.db.endTransaction();
        }
        return results;
    }

    /**
     * notifyChange is called with syncToNetwork false so that the notification itself does not
     * trigger an upload; the sync is requested explicitly below instead.
     */
    private void onChanged(Uri uri) {
        if (uri != null) {
            try {
                mContext.getContentResolver().notifyChange(uri, null, false);
                // When the parameter is absent it counts as false, so ordinary callers always lead
                // to a sync request.
                if (!uri.getBooleanQueryParameter(CALLER_IS_SYNCADAPTER, false)) {
                    Account account = ExtraAccountManager.getXiaomiAccount(mContext);
                    Bundle extras = new Bundle();
                    // "force" is the key of ContentResolver.SYNC_EXTRAS_FORCE, a deprecated alias
                    // for requesting a manual sync.
                    extras.putBoolean("force", true);
                    // With no account present, observers have already been notified and only the
                    // sync request is skipped.
                    if (account == null) {
                        return;
                    }
                    // The sync is requested for this provider's own AUTHORITY, so whichever sync
                    // adapter is registered for that authority handles it.
                    ContentResolver.requestSync(account, AUTHORITY, extras);
                }
            } catch (Exception cs) {
                cs.printStackTrace();
            }
        }
    }

    static {
        // Runs once when the class loads. "*" matches exactly one path segment of any text, so a
        // path such as .../synceddata/a/b matches nothing and returns the no-match code -1.
        uriMatcher.addURI(AUTHORITY, SYNCED_TABLE_MATCH, URI_DATA_SYNCED_DIR);
        uriMatcher.addURI(AUTHORITY, SYNCED_TABLE_MATCH + "/*", URI_DATA_SYNCED_TEXT);
        uriMatcher.addURI(AUTHORITY, UNSYNCED_TABLE_MATCH, URI_DATA_UNSYNCED_DIR);
        uriMatcher.addURI(AUTHORITY, UNSYNCED_TABLE_MATCH + "/*", URI_DATA_UNSYNCED_TEXT);
        uriMatcher.addURI(AUTHORITY, DEVICE_INFO_TABLE_MATCH, URI_DEVICE_INFO_TEXT);
        uriMatcher.addURI(AUTHORITY, DEVICE_INFO_TABLE_MATCH + "/*", URI_DEVICE_INFO_ALL);
        uriMatcher.addURI(AUTHORITY, DEVICE_PLUGIN_INFO_TABLE_MATCH, URI_PLUGIN_DEVICE_INFO);
        uriMatcher.addURI(AUTHORITY, GRAY_RELEASE_PLUGIN_INFO_TABLE_MATCH, URI_GRAY_RELEASE_PLUGIN_SUPPORT_INFO);
        uriMatcher.addURI(AUTHORITY, BT_DEVICE_PLUGIN_INFO_TABLE_MATCH, URI_BT_PLUGIN_DEVICE_INFO);
        uriMatcher.addURI(AUTHORITY, BT_GRAY_RELEASE_PLUGIN_INFO_TABLE_MATCH, URI_BT_GRAY_RELEASE_PLUGIN_SUPPORT_INFO);
        uriMatcher.addURI(AUTHORITY, MULTI_DISPATCH_INFO_UNSYNC_TABLE, URI_BT_DISPATCH_UNSYNC_INFO);
        uriMatcher.addURI(AUTHORITY, MULTI_DISPATCH_INFO_SYNCED_TABLE, URI_BT_DISPATCH_SYNCED_INFO);
    }
}
