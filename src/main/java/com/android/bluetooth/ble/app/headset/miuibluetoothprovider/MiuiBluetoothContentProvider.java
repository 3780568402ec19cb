/*
 * Serves several SQLite tables and two other stores under one authority, routing each request by
 * the code the static UriMatcher gives its path. onCreate opens the writable database once, then
 * query, insert, update and delete switch on that code to pick a table, with codes 14 and 15
 * handed to DeviceClassify and PluginPreferences instead. Writes that change rows in the unsynced
 * tables (codes 2, 3 and 10) notify observers and request an account sync. applyBatch wraps
 * operations in one database transaction, and call answers two named methods for callers that
 * BrideNexHelper.isAppAllowed accepts. Each CRUD method catches its own exceptions and returns
 * null or 0.
 */
package com.android.bluetooth.ble.app.headset.miuibluetoothprovider;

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
import android.util.Log;

import java.util.ArrayList;

import app.devicedb.BluetoothDatabaseHelper;

import miui.accounts.ExtraAccountManager;

import app.bridenex.BrideNexHelper;

import app.bluetooth.plugin.PluginPreferences;

import app.devicedb.DeviceClassify;

public class MiuiBluetoothContentProvider extends ContentProvider {
    /**
     * Built with -1 as the no-match code, so an unknown path hits no case and each method returns
     * its empty result. Each "*" matches one extra segment, e.g. unsynceddata/abc gives 3.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);
    private Context context;
    /**
     * Created in onCreate and never closed here; all request methods and applyBatch's transaction
     * share this one database.
     */
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    static {
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "synceddata", 0);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "synceddata/*", 1);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "unsynceddata", 2);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "unsynceddata/*", 3);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "deviceinfo", 4);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "deviceinfo/*", 5);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "deviceplugininfo", 6);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "grayreleaseplugininfo", 7);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "bt_deviceplugininfo", 8);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "bt_grayreleaseplugininfo", 9);
        // Code 14 is registered only with a trailing segment; insert and query hand it to
        // DeviceClassify, while update and delete have no case for it.
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "device_classify/*", 14);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "multi_dispatch_unsync", 10);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "multi_dispatch_sync", 11);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "mmadeviceinfo", 12);
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "mmadeviceinfo/*", 13);
        // Code 15 is backed by PluginPreferences rather than a table: query, insert and delete
        // call queryKeys, updateValues and clearKeys, and update has no case for it.
        uriMatcher.addURI("com.android.bluetooth.ble.app.headsetdata.provider", "targeted_bt_plugin", 15);
    }

    // Notifies observers and, unless the sync adapter made the change, requests a forced account sync.
    private void notifyChangeAndSync(Uri uri) {
        if (uri != null) {
            try {
                // syncToNetwork is false, so a sync happens only through the explicit request
                // below.
                this.context.getContentResolver().notifyChange(uri, null, false);
                // A URI carrying caller_is_syncadapter=true, e.g.
                // .../unsynceddata?caller_is_syncadapter=true, only notifies, so the sync
                // adapter's own writes do not request another sync.
                if (!uri.getBooleanQueryParameter("caller_is_syncadapter", false)) {
                    Account account = ExtraAccountManager.getXiaomiAccount(this.context);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("force", true);
                    // Without an account no sync is requested, though observers have already been
                    // notified.
                    if (account != null) {
                        ContentResolver.requestSync(account, "com.android.bluetooth.ble.app.headsetdata.provider", bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] contentProviderResultArr = new ContentProviderResult[operations.size()];
        try {
            this.database.beginTransaction();
            for (int i = 0; i < operations.size(); i++) {
                contentProviderResultArr[i] = ((ContentProviderOperation) operations.get(i)).apply(this, contentProviderResultArr, i);
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return contentProviderResultArr;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Log.i("MiuiBluetoothContentProvider", "Calling method " + method + ", caller = " + getCallingPackage());
            // The calling package is checked before any method; refused callers, unknown methods,
            // saveConfigAndEid and any exception all return null.
            if (!BrideNexHelper.isAppAllowed(getCallingPackage(), this.context)) {
                Log.e("MiuiBluetoothContentProvider", "check failed, can't call this");
                return null;
            }
            if ("getSessionKey".equals(method)) {
                Bundle bundle = new Bundle();
                // Index 0 is read as a Long session ID and index 1 as the Base64 public key
                // string; any other layout throws and the caller gets null.
                Object[] sessionData = BrideNexHelper.getOrCreateSession(this.context);
                bundle.putString("publicKeyBase64", (String) sessionData[1]);
                bundle.putLong("sessionId", ((Long) sessionData[0]).longValue());
                return bundle;
            }
            if ("saveConfigAndEid".equals(method)) {
                // arg and extras go to BrideNexHelper.saveEids, and the method still returns null,
                // so callers get no confirmation from the return value.
                BrideNexHelper.saveEids(this.context, arg, extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        try {
            // Returns the removed-row count, or 0 for unmatched codes and on exception.
            switch (uriMatcher.match(uri)) {
                case 0:
                case 1:
                    deleteCount = this.database.delete("bluetooth_synced", selection, selectionArgs);
                    break;
                case 2:
                case 3:
                    deleteCount = this.database.delete("bluetooth_unsynced", selection, selectionArgs);
                    // Only the unsynced tables notify and sync, and only when a row was actually
                    // removed.
                    if (deleteCount > 0) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 4:
                    this.database.delete("bluetooth_device_info", selection, selectionArgs);
                    break;
                case 5:
                    this.database.delete("bluetooth_device_info", null, null);
                    break;
                case 6:
                    deleteCount = this.database.delete("support_bluetooth_device_info", selection, selectionArgs);
                    break;
                case 7:
                    deleteCount = this.database.delete("gray_release_support_info", selection, selectionArgs);
                    break;
                case 8:
                    deleteCount = this.database.delete("bt_support_bluetooth_device_info", selection, selectionArgs);
                    break;
                case 9:
                    deleteCount = this.database.delete("bt_gray_release_support_info", selection, selectionArgs);
                    break;
                case 10:
                    deleteCount = this.database.delete("bt_dispatch_unsync", selection, selectionArgs);
                    if (deleteCount > 0) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 11:
                    deleteCount = this.database.delete("bt_dispatch_sync", selection, selectionArgs);
                    break;
                case 12:
                    deleteCount = this.database.delete("bluetooth_mma_device_info", selection, selectionArgs);
                    break;
                case 13:
                    deleteCount = this.database.delete("bluetooth_mma_device_info", null, null);
                    break;
                case 15:
                    // selectionArgs go straight to PluginPreferences.clearKeys and its count is
                    // returned; selection is not used.
                    deleteCount = PluginPreferences.clearKeys(this.context, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        // The switch has only a default, so every URI, matched or not, gets a null type.
        switch (uriMatcher.match(uri)) {
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // -1 is both SQLiteDatabase.insert's failure value and the value left when no case runs,
        // so paths without an insert case (1, 3, 5, 13, unmatched) return null.
        long insertedId = -1;
        Uri resultUri = null;
        try {
            switch (uriMatcher.match(uri)) {
                case 0:
                    insertedId = this.database.insert("bluetooth_synced", null, values);
                    break;
                case 2:
                    insertedId = this.database.insert("bluetooth_unsynced", null, values);
                    // Codes 2 and 10 notify and sync only after a successful insert.
                    if (insertedId != -1) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 4:
                    insertedId = this.database.insert("bluetooth_device_info", null, values);
                    break;
                case 6:
                    insertedId = this.database.insert("support_bluetooth_device_info", null, values);
                    break;
                case 7:
                    insertedId = this.database.insert("gray_release_support_info", null, values);
                    break;
                case 8:
                    insertedId = this.database.insert("bt_support_bluetooth_device_info", null, values);
                    break;
                case 9:
                    insertedId = this.database.insert("bt_gray_release_support_info", null, values);
                    break;
                case 10:
                    insertedId = this.database.insert("bt_dispatch_unsync", null, values);
                    if (insertedId != -1) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 11:
                    insertedId = this.database.insert("bt_dispatch_sync", null, values);
                    break;
                case 12:
                    insertedId = this.database.insert("bluetooth_mma_device_info", null, values);
                    break;
                case 14:
                    // Results from DeviceClassify and PluginPreferences are treated like row IDs:
                    // -1 means failure, and anything else is appended to the URI.
                    insertedId = DeviceClassify.insert(this.context, values);
                    break;
                case 15:
                    insertedId = PluginPreferences.updateValues(this.context, values);
                    break;
            }
            if (insertedId != -1) {
                // For example, inserting through .../deviceinfo with new row ID 7 returns
                // .../deviceinfo/7.
                resultUri = ContentUris.withAppendedId(uri, insertedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        try {
            // The database is opened eagerly and context is assigned afterwards; if either helper
            // step throws, both stay unset, true is still returned, and query, insert, update and
            // delete then return their empty results.
            dbHelper = new BluetoothDatabaseHelper(getContext());
            database = dbHelper.getWritableDatabase();
            context = getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Codes 1 and 3 query the same tables as 0 and 2 without filtering on the trailing
            // segment; codes 5, 13 and unmatched URIs have no case and return null.
            switch (uriMatcher.match(uri)) {
                case 0:
                case 1:
                    cursor = this.database.query("bluetooth_synced", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 2:
                case 3:
                    cursor = this.database.query("bluetooth_unsynced", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 4:
                    cursor = this.database.query("bluetooth_device_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 6:
                    cursor = this.database.query("support_bluetooth_device_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 7:
                    cursor = this.database.query("gray_release_support_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 8:
                    cursor = this.database.query("bt_support_bluetooth_device_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 9:
                    cursor = this.database.query("bt_gray_release_support_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 10:
                    cursor = this.database.query("bt_dispatch_unsync", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 11:
                    cursor = this.database.query("bt_dispatch_sync", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 12:
                    cursor = this.database.query("bluetooth_mma_device_info", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case 14:
                    // Only this case passes the URI itself along; sortOrder is not forwarded.
                    cursor = DeviceClassify.query(this.context, uri, projection, selection, selectionArgs);
                    break;
                case 15:
                    cursor = PluginPreferences.queryKeys(this.context, projection);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedCount = 0;
        try {
            // Codes 5, 13, 14, 15 and unmatched URIs have no case and return 0, as does any
            // exception.
            switch (uriMatcher.match(uri)) {
                case 0:
                case 1:
                    updatedCount = this.database.update("bluetooth_synced", values, selection, selectionArgs);
                    break;
                case 2:
                case 3:
                    updatedCount = this.database.update("bluetooth_unsynced", values, selection, selectionArgs);
                    // As in delete, only a change that touched rows notifies and requests a sync.
                    if (updatedCount > 0) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 4:
                    updatedCount = this.database.update("bluetooth_device_info", values, selection, selectionArgs);
                    break;
                case 6:
                    updatedCount = this.database.update("support_bluetooth_device_info", values, selection, selectionArgs);
                    break;
                case 7:
                    updatedCount = this.database.update("gray_release_support_info", values, selection, selectionArgs);
                    break;
                case 8:
                    updatedCount = this.database.update("bt_support_bluetooth_device_info", values, selection, selectionArgs);
                    break;
                case 9:
                    updatedCount = this.database.update("bt_gray_release_support_info", values, selection, selectionArgs);
                    break;
                case 10:
                    updatedCount = this.database.update("bt_dispatch_unsync", values, selection, selectionArgs);
                    if (updatedCount > 0) {
                        notifyChangeAndSync(uri);
                        break;
                    }
                    break;
                case 11:
                    updatedCount = this.database.update("bt_dispatch_sync", values, selection, selectionArgs);
                    break;
                case 12:
                    updatedCount = this.database.update("bluetooth_mma_device_info", values, selection, selectionArgs);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedCount;
    }
}
