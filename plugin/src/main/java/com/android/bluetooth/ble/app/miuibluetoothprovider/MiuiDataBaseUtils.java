/*
 * Keeps a per-address record in two content-provider tables: a synced table with the current row
 * and an unsynced table that logs each change with a status code (add, update, delete) and a
 * timestamp. Writes go to the synced table first and are then mirrored into the unsynced table, so
 * a delete leaves a status-delete row there that queryData filters out when it merges both tables.
 * Static helpers decide whether a plugin version is allowed for a device: they resolve a device
 * id, scan two plugin-info tables whose rows hold comma-separated device ids and versions, and
 * compare versions shaped like prefix_major.minor. Cursors are released through closeQuietly, and
 * most provider failures are logged and swallowed, so callers get an empty list, false or an empty
 * string instead of an exception.
 */
package com.android.bluetooth.ble.app.miuibluetoothprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.Constants;
import com.android.bluetooth.ble.app.utils.MiuiSharedPreferencesUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiuiDataBaseUtils {
    public static final String TAG = "MiuiDataBaseUtils_Plugin";
    /**
     * Holds the current record for each mac; the unsynced table below keeps the change log.
     */
    private static final Uri URI_SYNCED = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    private static final Uri URI_UNSYNCED = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/unsynceddata");
    /**
     * Values written to the unsynced table's "status" column; queryData hides rows holding the
     * delete code.
     */
    public static final int HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_DELETE = 1;
    public static final int HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_UPDATE = 2;
    public static final int HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_ADD = 3;
    /**
     * Prefixes the Settings.Global key read by checkPluginForMoreSettings, giving a key of the
     * form "<value>#bt_plugin_settings_qigsaw".
     */
    public static final int PROC_USER_ID = android.os.Process.myUserHandle().hashCode();

    /**
     * Preferences file and key prefix for getDeviceId: address "AA:BB:CC:DD:EE:FF" is looked up
     * under key "savedAA:BB:CC:DD:EE:FF".
     */
    private static final String HEADSET_DEVICE_INFO = "DeviceIdCached";
    private static final String KEY_SAVED = "saved";


    /**
     * Both plugin tables are read for their "pluginversion" and "deviceid" columns, each holding a
     * comma-separated list.
     */
    private static final Uri URI_GRAY_RELEASE_PLUGIN_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/grayreleaseplugininfo");
    private static final Uri URI_DEVICE_PLUGIN_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceplugininfo");

    /**
     * Obtained once in the constructor and shared by the instance methods; the static helpers take
     * a resolver or context as a parameter instead.
     */
    private ContentResolver mResolver;
    private Context mContext;

    public MiuiDataBaseUtils(Context context){
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    // Returns the records of both tables, skipping unsynced rows marked as deleted
    public List<ContentValues> queryData() {
        Log.d(TAG , "query BtData in datebase");
        // Rows already added stay in the result if a later step throws, so a failure mid-scan
        // returns a partial list rather than nothing.
        List<ContentValues> contentValuesList = new ArrayList<>();
        Cursor localTable = null;
        Cursor unsyncedTable = null;
        try {
            localTable = mResolver.query(URI_SYNCED, null, null, null, null,null);
            unsyncedTable = mResolver.query(URI_UNSYNCED, null, null, null, null,null);
            // A null cursor (provider absent or query refused) or an empty one simply contributes
            // no rows.
            if (localTable != null && localTable.getCount() > 0){
                while (localTable.moveToNext()){
                    // Synced rows are added unconditionally, whatever columns they hold.
                    ContentValues value = MiuiParseData.getRecordFromLocalTable(localTable);
                    contentValuesList.add(value);
                }
            }
            if (unsyncedTable != null && unsyncedTable.getCount() > 0){
                while (unsyncedTable.moveToNext()){
                    ContentValues unsyncedValue = MiuiParseData.getRecordFromLocalTable(unsyncedTable);
                    // Rows without a status column default to 0 and are therefore kept.
                    int status = 0;
                    if(unsyncedValue.containsKey("status")) {
                        status = unsyncedValue.getAsInteger("status");
                    }
                    // Only the delete code is skipped, so a mac with a synced row and an unsynced
                    // row of status 2 or 3 appears twice in the result, once from each table.
                    if(status != HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_DELETE)
                    contentValuesList.add(unsyncedValue);
                }
            }
        } catch (Exception e) {
            Log.d(TAG , "query operation is abnormal" + e.toString());
        } finally {
            // Both cursors are closed here even when the second query threw before being assigned.
            closeQuietly(localTable);
            closeQuietly(unsyncedTable);
        }
        return contentValuesList;
    }

    /**
     * The mac must be non-null, as checkValidity passes it straight to the regex matcher; an
     * ill-formed mac returns without any write or log.
     */
    public void creatAndUpdateData(String mac , String accountKey) {
        if (!checkValidity(mac)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mac" , mac);
        values.put("accountKey" , accountKey);
        creatAndUpdateData(values);
    }

    public void creatAndUpdateData(ContentValues values) {
        Log.d(TAG, "create or update BtData of datebase");
        Cursor cursorSync = null;
        Cursor cursorQuery = null;
        // The mac is not validated in this overload; whatever string the caller put under "mac"
        // becomes the selection argument.
        String[] whereArgs = new String[1];
        whereArgs[0] = values.getAsString("mac");
        // These puts modify the caller's ContentValues object, which is then written to both
        // tables.
        values.put("timestamp" , System.currentTimeMillis());
        values.put("devId" , values.getAsString("mac"));
        values.put("devType" , "miuibluetooth.tws");
        try {
            // Both tables are queried before any write, so the unsynced add-or-update choice
            // reflects the state before this call.
            cursorSync = mResolver.query(URI_SYNCED, null, "mac = ? ", whereArgs,null,null);
            cursorQuery = mResolver.query(URI_UNSYNCED, null, "mac = ? ", whereArgs, null,null);
            if (cursorSync != null) {
                if (cursorSync.moveToFirst()) {
                    // An existing synced row is updated in place, matched on mac.
                    if (mResolver.update(URI_SYNCED, values, "mac = ? ",whereArgs) > 0){
                        Log.d(TAG, "update bt data to synced-table success");
                    }

                    // The row is re-read after the update so values holds the full stored record,
                    // including columns the caller did not supply; that full record is what the
                    // unsynced table receives. If the re-query fails, values stays as the caller's
                    // data.
                    closeQuietly(cursorSync);
                    cursorSync = mResolver.query(URI_SYNCED, null, "mac = ? ", whereArgs, null,null);
                    if (cursorSync != null && cursorSync.moveToFirst()){
                        values = MiuiParseData.getRecordFromLocalTable(cursorSync);
                    }
                } else {
                    // No synced row yet, so the record is inserted; a null Uri from insert means
                    // the provider rejected it.
                    if (mResolver.insert(URI_SYNCED, values) == null) {
                        Log.e(TAG, "insert synced error");
                    } else {
                        Log.d(TAG, "insert bt data to synced-table success");
                    }
                }
            }
            // The unsynced write runs whether or not the synced write succeeded, as long as its
            // cursor is non-null.
            if (cursorQuery != null) {
                // Update is assumed first and overwritten with add below when no row exists.
                // Trace: first call for a new mac inserts a synced row and an unsynced row with
                // status 3; a second call updates both, and the unsynced status becomes 2,
                // replacing 3 or even a previous delete code 1.
                values.put("status", HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_UPDATE);
                if (cursorQuery.getCount() > 0) {
                    if (mResolver.update(URI_UNSYNCED, values, "mac = ? ",whereArgs) > 0){
                        Log.d(TAG, "update bt data to unsynced-table success");
                    }
                } else {
                    values.put("status", HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_ADD);
                    if (mResolver.insert(URI_UNSYNCED, values) == null) {
                        Log.e(TAG, "insert unsynced error");
                    } else {
                        Log.d(TAG, "insert bt data to unsynced-table success");
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "update or insert operation is abnormal" + e.toString());
        } finally {
            closeQuietly(cursorSync);
            closeQuietly(cursorQuery);
        }
    }

    public void deleteData(String address) {
        Log.d(TAG, "delete operation BtData of datebase");
        // Checked before checkValidity so a null or empty address never reaches the regex matcher.
        if (TextUtils.isEmpty(address)) {
            Log.d(TAG, "address is null!");
            return;
        }
        if (!checkValidity(address)) {
            Log.w(TAG, "Incorrect data format!");
            return;
        }
        ContentValues value = null;
        String[] whereArgs = new String[1];
        whereArgs[0] = address;
        Cursor unsyncedQuery = null;
        Cursor syncedQuery = null;
        // Taken before the queries so the delete record carries the time of this call.
        long currentTime = System.currentTimeMillis();
        try {
            // The synced row is read before deleting it because its contents become the body of
            // the delete record in the unsynced table.
            syncedQuery = mResolver.query(URI_SYNCED, null, "mac = ? ", whereArgs,null,null);
            if (syncedQuery != null && syncedQuery.moveToFirst()){
                value = MiuiParseData.getRecordFromLocalTable(syncedQuery);
            }
        } catch (Exception e) {
            Log.d(TAG, "delete operation is abnormal" + e.toString());
        } finally {
            closeQuietly(syncedQuery);
        }

        // The delete runs even if the snapshot query above failed.
        int number = mContext.getContentResolver().delete(URI_SYNCED, "mac = ? ", whereArgs);

        // A delete record is written only when a snapshot exists and a synced row was removed; an
        // address with no synced row leaves the unsynced table untouched, including any pending
        // add or update row for it.
        if(value == null || number <= 0) {
            Log.d(TAG, "delete bt data of unsynced-table failed");
            return;
        }
        try {
            unsyncedQuery = mResolver.query(URI_UNSYNCED, null, "mac = ? ", whereArgs, null,null);
            if (unsyncedQuery != null) {
                // Status and timestamp overlay the snapshot, so the record keeps the deleted row's
                // other columns.
                value.put("status", HEADSET_UNSYNCED_TABLE_STATUS_COLUMN_DELETE);
                value.put("timestamp", currentTime);
                // An existing unsynced row for the mac is turned into a delete record; otherwise a
                // new one is inserted.
                if (unsyncedQuery.getCount() > 0){
                    if (mResolver.update(URI_UNSYNCED, value, "mac = ? ", whereArgs) > 0){
                        Log.d(TAG, "update bt data to unsynced-table success, status: delete");
                    }
                } else {
                    if (mResolver.insert(URI_UNSYNCED, value) == null){
                        Log.e(TAG, "insert unsynced error");
                    }else {
                        Log.d(TAG, "insert bt data to unsynced-table success, status: delete");
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "update operation or insert operation unsynced-table is abnormal" + e.toString());
        } finally {
            closeQuietly(unsyncedQuery);
        }
    }

    /**
     * A null argument is ignored and a failing close is only logged, so callers can use it in
     * finally blocks without masking an earlier exception.
     */
    public static void closeQuietly(Closeable c){
        if(c != null){
            try{
                c.close();
            }catch (Exception e){
                Log.d(TAG, "closeQuietly operation is abnormal" + e.toString());
            }
        }
    }

    // Checks that the mac consists of six colon-separated pairs of 0~9, a~z, A~Z
    public static boolean checkValidity(String mac) {
        String regex = "[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}:[0-9a-zA-Z]{2}";
        // The pattern is compiled on every call. Examples: "AA:BB:CC:DD:EE:FF" matches,
        // "AABBCCDDEEFF" and "AA-BB-CC-DD-EE-FF" do not.
        Pattern patternRegex = Pattern.compile(regex);
        Matcher matcher = patternRegex.matcher(mac);
        // matches() needs the whole string to fit, so trailing text such as a seventh pair is
        // rejected.
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the id cached for this address from shared preferences; used as the fallback when no
     * device id is supplied.
     */
    public static String getDeviceId(String address, Context ctx) {
        return MiuiSharedPreferencesUtils.getString(ctx, HEADSET_DEVICE_INFO, KEY_SAVED + address);
    }

    /**
     * Returns true when some row of the gray-release table lists deviceId in its "deviceid" column
     * and one of its listed versions, taken as the threshold, is met by pluginversion under
     * comparePluginversion. An empty deviceId is first replaced with the cached one for address.
     */
    public static boolean queryPluginGraySupport(String pluginversion, String address, ContentResolver resolver, Context ctx, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(address, ctx);
        }
        Cursor deviceCursor = null;
        try {
            deviceCursor = resolver.query(URI_GRAY_RELEASE_PLUGIN_INFO, null, null,null,null);
            if(deviceCursor.moveToFirst() && deviceCursor != null) {
                do {
                    int columnIndexVersion = deviceCursor.getColumnIndex("pluginversion");
                    String pluginVersions = deviceCursor.getString(columnIndexVersion);
                    int idColumnIndex = deviceCursor.getColumnIndex("deviceid");
                    String ids = deviceCursor.getString(idColumnIndex);
                    boolean isExist = false;
                    if(!TextUtils.isEmpty(ids)) {
                        // Rows with an empty id list never match.
                        isExist = exist(ids, deviceId);
                    }
                    if(isExist) {
                        // The -1 limit keeps empty entries such as the one in "1_2.0,"; they fail
                        // comparePluginversion's empty check and are passed over.
                        String [] vserionParts = pluginVersions.split(",",-1);
                        if(vserionParts != null && vserionParts.length > 0) {
                            for(String version1:vserionParts) {
                                // The table entry is the first argument, so it acts as the minimum
                                // the device's version must reach.
                                if(comparePluginversion(version1, pluginversion)) {
                                    return true;
                                }
                            }
                        }
                    }
                } while (deviceCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception, such as a null version cell on a matching row, ends the scan and
            // yields false.
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(deviceCursor);
        }
        return false;
    }

    /**
     * True only when b equals one non-empty comma-separated entry of a exactly: for a = "x1,,x2",
     * b = "x2" matches, while a = "x1, x2" does not match "x2" because the space is kept.
     */
    private static boolean exist(String a, String b) {
        if(TextUtils.isEmpty(a)|| TextUtils.isEmpty(b)) {
            return false;
        }

        String [] idParts = a.split("\\,",-1);
        if(idParts != null && idParts.length > 0) {
            for(String idItem : idParts) {
                if(!TextUtils.isEmpty(idItem) && idItem.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when pluginVersion is at least pluginVersionLocal, both shaped prefix_major.minor with
     * identical prefixes. Trace with local "12_3.5": device "12_3.7" gives 3 == 3 and 7 >= 5,
     * true; "12_4.0" gives 4 > 3, true; "12_3.4" is false; "13_9.9" is false because the prefixes
     * differ. Non-numeric parts throw NumberFormatException, caught below as false.
     */
    public static boolean comparePluginversion(String pluginVersionLocal, String pluginVersion) {
        try {
            if(TextUtils.isEmpty(pluginVersion) || TextUtils.isEmpty(pluginVersionLocal)) {
                return false;
            }
            String [] versionParts = pluginVersion.split("\\_",-1);
            String [] versionPartsLocal = pluginVersionLocal.split("\\_",-1);
            // Exactly one underscore with both halves non-empty; "12_3.5_x" and "_3.5" are
            // rejected.
            if(versionParts.length == 2 && versionPartsLocal.length == 2
                    && !TextUtils.isEmpty(versionParts[0]) && !TextUtils.isEmpty(versionParts[1])
                    && !TextUtils.isEmpty(versionPartsLocal[0]) && !TextUtils.isEmpty(versionPartsLocal[1])) {
                // Prefixes compare as strings, so "12" and "12.0" count as different.
                if(versionParts[0].equals(versionPartsLocal[0])) {
                    String minversion = versionParts[1];
                    String minversionLocal = versionPartsLocal[1];
                    String[] minversionParts = minversion.split("\\.",-1);
                    String[] minversionPartsLocal = minversionLocal.split("\\.",-1);
                    Log.d(TAG, "minversion: " + minversion +", minversionLocal: " + minversionLocal);
                    // The second half needs exactly one dot, so "3.5.1" and "3" are rejected.
                    if(minversionParts.length == 2 && minversionPartsLocal.length == 2
                            && !TextUtils.isEmpty(minversionParts[0]) && !TextUtils.isEmpty(minversionParts[1])
                            && !TextUtils.isEmpty(minversionPartsLocal[0]) && !TextUtils.isEmpty(minversionPartsLocal[1])) {
                        int großveriosn = Integer.parseInt(minversionParts[0]);
                        int großversionLocal = Integer.parseInt(minversionPartsLocal[0]);
                        if(großveriosn > großversionLocal) {
                            return true;
                        } else {
                            // Minor parts are parsed only when majors are not decided by the
                            // greater-than test; a higher local major ends up false.
                            int kleinversion = Integer.parseInt(minversionParts[1]);
                            int kleinversionLocal = Integer.parseInt(minversionPartsLocal[1]);
                            if((großveriosn == großversionLocal) && (kleinversion >= kleinversionLocal)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "error: " + e);
        }
        return false;
    }

    /**
     * Same check as comparePluginversion except for the prefix: dots are removed and the prefixes
     * are compared as numbers, passing when the strings are equal or when the local one is at
     * least 11 and the device's is at least the local one. Trace: local "12_2.0", device "13_2.1"
     * gives 12 >= 11 and 13 >= 12, then 2 == 2 and 1 >= 0, true; local "10_2.0", device "13_2.0"
     * is false.
     */
    public static boolean comparePluginversionOverT(String pluginVersionLocal, String pluginVersion) {
        try {
            if(TextUtils.isEmpty(pluginVersion) || TextUtils.isEmpty(pluginVersionLocal)) {
                return false;
            }
            String [] versionParts = pluginVersion.split("\\_",-1);
            String [] versionPartsLocal = pluginVersionLocal.split("\\_",-1);
            if(versionParts.length == 2 && versionPartsLocal.length == 2
                    && !TextUtils.isEmpty(versionParts[0]) && !TextUtils.isEmpty(versionParts[1])
                    && !TextUtils.isEmpty(versionPartsLocal[0]) && !TextUtils.isEmpty(versionPartsLocal[1])) {
                // After dot removal "12.1" reads as 121, so it is compared with "13" as 121
                // against 13.
                versionParts[0] = versionParts[0].replace(".","");
                versionPartsLocal[0] = versionPartsLocal[0].replace(".","");
                // Both prefixes are parsed before the equality test, so a non-numeric prefix
                // returns false even when both strings are equal.
                int versionInt = Integer.parseInt(versionParts[0]);
                int versionIntLocal = Integer.parseInt(versionPartsLocal[0]);
                if(versionParts[0].equals(versionPartsLocal[0]) || ((versionIntLocal >= 11) && (versionInt >= versionIntLocal))) {
                    String minversion = versionParts[1];
                    String minversionLocal = versionPartsLocal[1];
                    String[] minversionParts = minversion.split("\\.",-1);
                    String[] minversionPartsLocal = minversionLocal.split("\\.",-1);
                    Log.d(TAG, "comparePluginversionOverT minversion: " + minversion +", minversionLocal: " + minversionLocal );
                    if(minversionParts.length == 2 && minversionPartsLocal.length == 2
                            && !TextUtils.isEmpty(minversionParts[0]) && !TextUtils.isEmpty(minversionParts[1])
                            && !TextUtils.isEmpty(minversionPartsLocal[0]) && !TextUtils.isEmpty(minversionPartsLocal[1])) {
                        int großveriosn = Integer.parseInt(minversionParts[0]);
                        int großversionLocal = Integer.parseInt(minversionPartsLocal[0]);

                        if(großveriosn > großversionLocal) {
                            return true;
                        } else {
                            int kleinversion = Integer.parseInt(minversionParts[1]);
                            int kleinversionLocal = Integer.parseInt(minversionPartsLocal[1]);
                            if((großveriosn == großversionLocal) && (kleinversion >= kleinversionLocal)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "error: " + e);
        }
        return false;
    }

    /**
     * Same search as queryPluginGraySupport over the device plugin table, with two differences:
     * null arguments after the fallback return false up front, and each row has its own try block,
     * so a bad row is logged and the scan moves on to the next row.
     */
    public static boolean queryPluginDarkSupport(String pluginVersionFromDevice, String deviceAddress, ContentResolver resolver, Context ctx, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(deviceAddress, ctx);
        }
        if (pluginVersionFromDevice == null || deviceId == null) {
            Log.w(TAG, "queryPluginDarkSupport found null parameter: pluginVersion = " + pluginVersionFromDevice + " deviceId = " + deviceId);
            return false;
        }
        Cursor deviceCursor = null;
        try {
            deviceCursor = resolver.query(URI_DEVICE_PLUGIN_INFO, null, null,null,null);
            if(deviceCursor == null) {
                Log.e(TAG, "queryPluginDarkSupport query failed!");
            } else {
                if (deviceCursor.moveToFirst()) {
                    do {
                        try {
                            int columnIndexVersion = deviceCursor.getColumnIndex("pluginversion");
                            String pluginVersions = deviceCursor.getString(columnIndexVersion);
                            int idColumnIndex = deviceCursor.getColumnIndex("deviceid");
                            String ids = deviceCursor.getString(idColumnIndex);
                            boolean isExist = false;
                            if (!TextUtils.isEmpty(ids)) {
                                // An empty deviceId gets past the null check above but never
                                // matches here, because exist rejects an empty value.
                                isExist = exist(ids, deviceId);
                            }
                            if (isExist) {
                                String[] vserionParts = pluginVersions.split(",", -1);
                                if (vserionParts != null && vserionParts.length > 0) {
                                    for (String version1 : vserionParts) {
                                        if (comparePluginversion(version1, pluginVersionFromDevice)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "queryPluginDarkSupport catch", e);
                        }
                    } while (deviceCursor.moveToNext());
                }

            }
            } catch (Exception e) {
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(deviceCursor);
        }
        return false;
    }

    /**
     * Reads the plugin version from the per-user Settings.Global key; a missing or empty value
     * returns false. The address form of queryPluginSupport then resolves the device id from the
     * device-info table.
     */
    public static boolean checkPluginForMoreSettings(String address, Context ctx) {
       try {
           if (ctx != null && !TextUtils.isEmpty(address)) {
               String qigsawSettingsPluginVersion = Settings.Global.getString(ctx.getContentResolver(), PROC_USER_ID + "#bt_plugin_settings_qigsaw");
               Log.d(TAG, "qigsawSettingsPluginVersion" + qigsawSettingsPluginVersion);
               if (!TextUtils.isEmpty(qigsawSettingsPluginVersion)) {
                   return queryPluginSupport(qigsawSettingsPluginVersion, address, ctx,ctx.getContentResolver());
               }
           } else {
               Log.e(TAG, "empty check " + ctx + " " + address);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
        return false;
    }

    /**
     * The parameter order is reversed from the overload above, and this one passes the address as
     * the device id itself, so no device-info lookup takes place.
     */
    public static boolean checkPluginForMoreSettings(Context ctx, String address) {
        try {
            if (ctx != null && !TextUtils.isEmpty(address)) {
                String qigsawSettingsPluginVersion = Settings.Global.getString(ctx.getContentResolver(), PROC_USER_ID + "#bt_plugin_settings_qigsaw");
                Log.d(TAG, "qigsawSettingsPluginVersion" + qigsawSettingsPluginVersion);
                if (!TextUtils.isEmpty(qigsawSettingsPluginVersion)) {
                    return queryPluginSupport(qigsawSettingsPluginVersion, ctx, ctx.getContentResolver(), address);
                }
            } else {
                Log.e(TAG, "empty check " + ctx + " " + address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves the device id from the device-info table by address; when that lookup gives an
     * empty string, the dark and gray checks fall back to the cached id for the address.
     */
    public static boolean queryPluginSupport(String pluginversion, String address, Context ctx, ContentResolver resolver) {
        boolean result = false;
        if (TextUtils.isEmpty(pluginversion) || TextUtils.isEmpty(address) || ctx == null) {
            Log.e(TAG, "checkPlugin " +pluginversion + address + ctx);
            return false;
        }
        String deviceId = getSupportFeature(address, true ,resolver);
        // The device plugin table is checked first; the gray table is queried only when that check
        // returns false.
        result = queryPluginDarkSupport(pluginversion, address, resolver, ctx, deviceId) || queryPluginGraySupport(pluginversion, address, resolver, ctx, deviceId);
        return result;
    }

    /**
     * deviceId is passed as both the address and the id, so an empty id makes the fallback look up
     * preferences with that same string as address.
     */
    public static boolean queryPluginSupport(String pluginversion, Context ctx, ContentResolver resolver, String deviceId) {
        boolean result = false;
        if (TextUtils.isEmpty(pluginversion) || ctx == null) {
            Log.e(TAG, "checkPlugin " + pluginversion + ctx + " " + deviceId);
            return false;
        }
        result = queryPluginDarkSupport(pluginversion, deviceId, resolver, ctx, deviceId) || queryPluginGraySupport(pluginversion, deviceId, resolver, ctx, deviceId);
        return result;
    }

    /**
     * Returns the row's "deviceid" when isDeviceId is true, else "deviceid,supportfeature":
     * deviceid "D1" with supportfeature "F" yields "D1" or "D1,F". An empty supportfeature gives
     * an empty string even when deviceid is set.
     */
    private static String getSupportFeature(String address, boolean isDeviceId, ContentResolver resolver) {
        String supportFeatureFinal = "";
        Cursor deviceCursor = null;
        String[] whereArgs = new String[1];
        whereArgs[0] = address;
        try {
            deviceCursor = resolver.query(Constants.URI_DEVICE_INFO, null, "deviceMac = ? ", whereArgs,null);
            if(deviceCursor.moveToFirst() && deviceCursor != null) {
                // Zero rows or more than one row for the mac leave the result as an empty string.
                if (deviceCursor.getCount() == 1) {
                    String supportFeature = deviceCursor.getString(deviceCursor.getColumnIndex("supportfeature"));
                    String deviceId = deviceCursor.getString(deviceCursor.getColumnIndex("deviceid"));
                    Log.d(TAG, "provider info = " + supportFeature + "," + deviceId);
                    if(TextUtils.isEmpty(supportFeature)) {
                        supportFeatureFinal = "";
                    } else {
                        supportFeatureFinal = isDeviceId ? deviceId : (deviceId + "," + supportFeature);
                    }
                }
            }
        } catch (Exception e) {
            // A failed query or a missing column is logged, and the empty default is returned.
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(deviceCursor);
        }
        return supportFeatureFinal;
    }

    /**
     * Returns the first synced row's "accountKey" for address, or an empty string when context is
     * null, no row matches, or the query throws.
     */
    public static String queryDeviceAccountKey(Context context,String address) {
        Log.d(TAG , "query BtData in datebase through address");
        String account_key = "";
        if (context == null) {
            return account_key;
        }
        String selection = "mac = ?";
        String[] selectionArgs = {address};
        // try-with-resources closes the cursor on every path, so no closeQuietly call is needed
        // here.
        try (Cursor cursorSync = context.getContentResolver().query(URI_SYNCED, null, selection, selectionArgs,null,null)){
            if (cursorSync == null || cursorSync.getCount() <= 0) {
                Log.e(TAG, "error queryDeviceAccountKey: cursorSync data not single");
            } else {
                // Only the first matching row is read, even if the count is above one.
                if (cursorSync.moveToNext()) {
                    account_key = cursorSync.getString(cursorSync.getColumnIndex("accountKey"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account_key;
    }
}
