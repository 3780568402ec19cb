/*
 * Keeps two content provider tables of plugin version and device id pairs in step with remote
 * configuration, and answers whether a plugin version supports a given device id. register hooks a
 * content observer and parses the settings cloud data list: the newest allowed entry is chosen and
 * the gray release table is rewritten in one batch. When parseCloudDataInternal gets a JSON
 * object, it instead picks a "plugin_controller" entry matching this device and rewrites the
 * device plugin table. Both paths ignore entries whose major version is above 10 or whose build
 * time is missing or later than this firmware's build, and a "state" of "false" clears the table.
 * queryPluginFeatureSupport checks the gray table first, then the device table.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.provider.MiuiSettings.SettingsCloudData.CloudData;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;


import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes need an instance whose resolver has been set, while the static query methods need only a
 * Context.
 */
public class BluetoothPluginCloud {
    private static final boolean DBG = false;
    /**
     * Table rewritten by the JSON path in updateDbByData; its deviceid column holds up to
     * VALUES_LIMIT ids joined by commas per row.
     */
    private static final Uri URI_DEVICE_PLUGIN_INFO =
            Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/bt_deviceplugininfo");
    /**
     * Table rewritten from the settings cloud data list; each row pairs one plugin version with
     * one device id.
     */
    private static final Uri URI_GRAY_RELEASE_PLUGIN_INFO =
            Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/bt_grayreleaseplugininfo");
    private static String TAG = "BluetoothPluginCloud";
    /**
     * Both selectors skip any entry whose majorVersion is above this value, so such entries can
     * never be chosen.
     */
    static final int MAX_SUPPORT_MAJOR_VERSION = 10;
    /**
     * Non-null once register has run; register checks it to avoid registering twice, and cleanUp
     * unregisters and clears it.
     */
    public ContentObserver mObserver = null;
    /**
     * Despite its name, this is the ContentResolver used for every read and write of the plugin
     * tables; it stays null until register or parseCloudDataFromFDS sets it, and cleanUp clears
     * it.
     */
    public ContentResolver mSettingsObserver = null;
    public long mMinor = 0;
    public long mMajor = 0;
    public long mBuildDate = 0;
    public long mVersion = 0;
    private Context mContext = null;

    public BluetoothPluginCloud(Context context) {
        mContext = context;
    }

    /**
     * Chooses one configuration entry and rewrites one table from it: the device table when
     * jsonData is given and a device name is known, otherwise the gray table from lstDatas. Any
     * exception is printed and swallowed, and no batch is applied after it.
     */
    private void parseCloudDataInternal(List lstDatas, JSONObject jsonData) {
        String basedevicestr = null;
        try {
            if (mContext != null) {
                // The nick name is preferred; the ro.product.device property is the fallback, and
                // the result is what key, devices and exclude lists are matched against.
                basedevicestr = DeviceNickNameUtils.getDeviceNickName(mContext);
                if (TextUtils.isEmpty(basedevicestr)) {
                    basedevicestr = SystemProperties.get("ro.product.device");
                }

                JSONObject versionJson = null;
                Uri uri = null;
                // With jsonData null and an empty list there is nothing to apply, so the method
                // returns and the tables keep their rows.
                if ((jsonData != null) && !TextUtils.isEmpty(basedevicestr)) {
                    versionJson = getCloudDataFromFDS(jsonData, basedevicestr);
                    uri = URI_DEVICE_PLUGIN_INFO;
                } else if (lstDatas.size() > 0) {
                    versionJson = getCloudData(lstDatas);
                    uri = URI_GRAY_RELEASE_PLUGIN_INFO;
                } else {
                    return;
                }

                if (versionJson != null) {
                    // An explicit "state" of "false" turns the feature off by emptying the table
                    // that this path would have filled.
                    if ("false".equals(versionJson.optString("state"))) {
                        Log.e(TAG, "btpluginfeature disable: is fds:" + (jsonData != null));
                        delete(uri);
                        return;
                    }
                } else {
                    // Both selectors have already deleted their table when they return null, so
                    // only logging is left here.
                    Log.e(TAG, "btpluginfeature is disabled because no config info in fds(cloudData: " + versionJson + ")");
                    return;
                }

                if (!TextUtils.isEmpty(basedevicestr)) {
                    if (jsonData != null) {
                        // The selected controller entry's "data" array goes straight to
                        // updateDbByData, which replaces the whole device table.
                        JSONArray dataJarray = versionJson.optJSONArray("data");
                        updateDbByData(dataJarray);
                        return;
                    }

                    if (lstDatas.size() > 0) {
                        ArrayList<ContentProviderOperation> updateOperations = new ArrayList();

                        // The batch starts by deleting every gray row, so applying it replaces the
                        // table rather than adding to it.
                        updateOperations.add(ContentProviderOperation.newDelete(URI_GRAY_RELEASE_PLUGIN_INFO).build());

                        int currMajor = versionJson.optInt("majorVersion");
                        int currMinor = versionJson.optInt("minorVersion");
                        // currBuildDate is the selected entry's checked build time, which the loop
                        // below compares for equality against each entry's own.
                        long currBuildDate = parseAndCheckBuildTime(versionJson);

                        for (CloudData lstData : (List<CloudData>) lstDatas) {
                            if (lstData.json() == null) {
                                continue;
                            }
                            int newMajor = lstData.json().optInt("majorVersion");
                            int newMinor = lstData.json().optInt("minorVersion");
                            long newBuildDate = parseAndCheckBuildTime(lstData.json());

                            // Only cloud entries with the same major, minor and checked build time
                            // as the selected one contribute data, each its own rows.
                            if ((currMajor == newMajor) && (currMinor == newMinor) && (currBuildDate == newBuildDate)) {
                                JSONArray mJsonArray = lstData.json().optJSONArray("data");

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject jobject = mJsonArray.optJSONObject(i);

                                    String deviceStr = jobject.optString("key");
                                    String supportFeatures = jobject.optString("features");
                                    String excludeDevices = jobject.optString("exclude_devices");
                                    String pluginversionStr = jobject.optString("pluginversion");
                                    String pluginversionsStr = jobject.optString("pluginversions");
                                    String excludeVersionsStr = jobject.optString("excludeversions");
                                    if (TextUtils.isEmpty(excludeVersionsStr)) {
                                        excludeVersionsStr = "";
                                    }

                                    Log.d(TAG, "data " + basedevicestr + " " + deviceStr);
                                    // Exclusion is tested before inclusion, so a device named in
                                    // exclude_devices is skipped even when key is "all".
                                    if ((!TextUtils.isEmpty(excludeDevices)) && (DeviceNickNameUtils.containsAny(excludeDevices, basedevicestr))) {
                                        continue;
                                    }
                                    if (("all".equals(deviceStr)) || ((!TextUtils.isEmpty(deviceStr)) && (DeviceNickNameUtils.containsAny(deviceStr, basedevicestr)))) {

                                        // "pluginversions" holds single versions or "a.b.1~a.b.9" ranges
                                        if (!TextUtils.isEmpty(pluginversionsStr)) {
                                            String[] pluginversionsArray = pluginversionsStr.split(",");
                                            for (int j = 0; j < pluginversionsArray.length; ++j) {
                                                String versionRange = pluginversionsArray[j];
                                                // A piece such as "1.2.3~1.2.5" yields prefix
                                                // "1.2.", start 3 and end 5, and so inserts 1.2.3,
                                                // 1.2.4 and 1.2.5; a piece without "~" is inserted
                                                // as it stands.
                                                String[] pluginRangArray = versionRange.split("~");
                                                if (pluginRangArray.length == 1) {
                                                    String pluginversionStr2 = pluginRangArray[0];
                                                    Log.d(TAG, "btpluginfeature detail data " + pluginversionStr2 + " " + supportFeatures);
                                                    constructInsertOperations(pluginversionStr2, supportFeatures, updateOperations);
                                                } else {
                                                    String pluginversionStr2 = pluginRangArray[0];
                                                    String pluginversionsStr2 = pluginRangArray[1];
                                                    // A non-numeric last segment throws here; the outer
                                                    // catch ends parsing, so the batch is never applied
                                                    // and the table keeps its old rows.
                                                    int start = Integer.parseInt(pluginversionStr2.substring(pluginversionStr2.lastIndexOf('.') + 1));
                                                    int end = Integer.parseInt(pluginversionsStr2.substring(pluginversionsStr2.lastIndexOf('.') + 1));
                                                    String prefix = pluginversionStr2.substring(0, pluginversionStr2.lastIndexOf('.') + 1);
                                                    for (int k = start; k <= end; ++k) {
                                                        String plugStr_new = prefix + k;
                                                        // A version is dropped when its text occurs anywhere
                                                        // in excludeversions; the empty default excludes
                                                        // nothing.
                                                        if (excludeVersionsStr.contains(plugStr_new)) {
                                                            continue;
                                                        }

                                                        Log.d(TAG, "btpluginfeature detail data " + plugStr_new + " " + supportFeatures);
                                                        constructInsertOperations(plugStr_new, supportFeatures, updateOperations);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without "pluginversions" the single "pluginversion"
                                            // value is used, and constructInsertOperations skips
                                            // it if empty.
                                            Log.d(TAG, "btpluginfeature detail data " + pluginversionStr + " " + supportFeatures);
                                            constructInsertOperations(pluginversionStr, supportFeatures, updateOperations);
                                        }
                                    }
                                }
                            }
                        }

                        if (updateOperations.size() > 0) {
                            // A size of one means the batch holds only the leading delete, so
                            // applying it just empties the gray table.
                            if (updateOperations.size() == 1) {
                                Log.w(TAG, "parseCloudDataInternal btpluginfeature device:" + basedevicestr + " not support plugin in the latest cloud data.");
                            }
                            doUpdateDb(updateOperations);
                            updateOperations.clear();
                        }

                        return;
                    } else {
                        delete(URI_GRAY_RELEASE_PLUGIN_INFO);
                        Log.e(TAG, "parseCloudDataInternal btpluginfeature empty cloud data");
                    }
                } else {
                    Log.e(TAG, "parseCloudDataInternal btpluginfeature disabled because baseapkclass = " + basedevicestr + " is empty.");
                }
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // runs on every path, including failures
            if (mContext != null) {
                MultiFeatureManager.getInstance(mContext).checkPlatformFeatures();
            }
        }
    }

    /**
     * Returns the entry's "buildTime" as seconds since the epoch, or 0 when either time is
     * missing, the remote one fails to parse, or it is later than this firmware's
     * ro.build.date.utc. The selectors treat 0 as "skip".
     */
    private long parseAndCheckBuildTime(JSONObject jsonData) {
        if (jsonData == null)
            return 0;

        String buildTimeStr = jsonData.optString("buildTime");
        String currBuildTimeStr = SystemProperties.get("ro.build.date.utc");
        if (TextUtils.isEmpty(buildTimeStr) || TextUtils.isEmpty(currBuildTimeStr)) {
            Log.w(TAG, "parseAndCheckBuildTime skip null build time: " + buildTimeStr + ", " + currBuildTimeStr);
            return 0;
        }

        // The pattern is parsed in the default time zone, and dividing by 1000 puts the value in
        // seconds, the unit of ro.build.date.utc.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long buildTime = 0;
        try {
            buildTime = (sdf.parse(buildTimeStr).getTime() / 1000);
        } catch (Exception e) {
            Log.e(TAG, "parseAndCheckBuildTime found unexpected remote build stamp:" + buildTimeStr + " error msg:" + e);
        }
        // A non-numeric device property throws out of this method to its caller.
        long currBuildTime = Long.parseLong(currBuildTimeStr);
        // For example, a remote time of 1000 seconds against a device value of 900 returns 0,
        // while 800 is returned as is.
        if (buildTime > currBuildTime) {
            Log.i(TAG, "parseAndCheckBuildTime skip build time: " + buildTime + ", " + currBuildTimeStr);
            buildTime = 0;
        }

        return buildTime;
    }

    /**
     * Loads every gray row and scans them in isSupportFeature. Null arguments are not checked
     * here, so callers must supply them; any failure reads as unsupported.
     */
    private static boolean queryPluginGraySupport(ContentResolver contentResolver, String _pluginversion, String _deviceid) {
        Cursor c = null;

        try {
            c = contentResolver.query(URI_GRAY_RELEASE_PLUGIN_INFO, null, null, null, null);
            if (c == null) {
                Log.e(TAG, "queryPluginGraySupport query failed!");
                return false;
            }

            return isSupportFeature(c, _deviceid, _pluginversion);
        } catch (Exception e) {
            Log.e(TAG, " " + e);
            return false;
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * Same scan as the gray query but over the device table, with its own null check on both
     * strings.
     */
    private static boolean queryPluginDarkSupport(ContentResolver contentResolver, String _pluginversion, String _deviceid) {
        Cursor c = null;

        try {
            if ((_pluginversion == null) || (_deviceid == null)) {
                Log.w(TAG, "queryPluginDarkSupport found null parameter: pluginVersion = " + _pluginversion + " deviceId = " + _deviceid);
                return false;
            }

            c = contentResolver.query(URI_DEVICE_PLUGIN_INFO, null, null, null, null);
            if (c == null) {
                Log.e(TAG, "queryPluginDarkSupport query failed!");
                return false;
            }

            return isSupportFeature(c, _deviceid, _pluginversion);
        } catch (Exception e) {
            Log.e(TAG, " " + e);
            return false;
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * The public entry point: true when either table has a row whose deviceid matches _deviceid
     * and whose version list matches _pluginversion. Null arguments or any exception give false.
     */
    public static boolean queryPluginFeatureSupport(Context context, String _pluginversion, String _deviceid) {
        Log.v(TAG, "queryPluginFeatureSupport: pluginVersion = " + _pluginversion + "featureId = " + _deviceid);

        try {
            if ((context == null) || (_pluginversion == null) || (_deviceid == null)) {
                Log.w(TAG, "queryPluginFeatureSupport found null parameter: context = " + context + "pluginVersion = " + _pluginversion + " featureId = " + _deviceid);
                return false;
            }

            ContentResolver contentResolver = context.getContentResolver();

            // The device table is queried only when the gray table has no match.
            return (queryPluginGraySupport(contentResolver, _pluginversion, _deviceid)
                    || queryPluginDarkSupport(contentResolver, _pluginversion, _deviceid));
        } catch (Exception e) {
            Log.e(TAG, "queryPluginFeatureSupport catch:", e);
        }

        return false;
    }

    /**
     * Walks every row from the first; for a row whose deviceid passes PluginMatcher.matchesDevice,
     * each comma piece of its pluginversion is tried with matchesVersion. Returns on the first
     * hit, and false on an empty cursor, no hit or an exception.
     */
    private static boolean isSupportFeature(Cursor c, String _deviceid, String _pluginversion) {
        try {
            if ((c == null) || !c.moveToFirst()) return false;

            do {
                String pluginversion = c.getString(c.getColumnIndex("pluginversion"));
                String deviceidsStr = c.getString(c.getColumnIndex("deviceid"));

                if ((!TextUtils.isEmpty(deviceidsStr)) && (PluginMatcher.matchesDevice(deviceidsStr, _deviceid))) {
                    // The limit of -1 keeps trailing empty pieces, so "1.0," gives two entries,
                    // the second empty.
                    String[] pluginversionArray = pluginversion.split(",", -1);
                    if ((pluginversionArray != null) && (pluginversionArray.length > 0)) {
                        for (String pluginver : pluginversionArray) {
                            if (PluginMatcher.matchesVersion(pluginver, _pluginversion)) {
                                return true;
                            }
                        }
                    }
                }
            }
            while (c.moveToNext());
        } catch (Exception e) {
            Log.e(TAG, "isSupportFeature catch", e);
        }

        return false;
    }

    /**
     * Close errors are ignored so that cleanup in finally blocks cannot throw over an earlier
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception ioe) {
        }
    }

    /**
     * True when either table holds at least one row, checking the device table first; a failure
     * gives false.
     */
    private boolean hasSupportPlugin() {
        Cursor c = null;

        try {
            c = mSettingsObserver.query(URI_DEVICE_PLUGIN_INFO, null, null, null, null);
            if ((c != null) && (c.getCount() > 0)) {
                Log.i(TAG, "hasSupportPlugin 1 cnt = " + c.getCount());
                return true;
            }

            // The first cursor is closed before the variable is reused, since finally closes only
            // the second one.
            closeQuietly(c);
            c = mSettingsObserver.query(URI_GRAY_RELEASE_PLUGIN_INFO, null, null, null, null);

            if ((c == null) || (c.getCount() <= 0)) {
                return false;
            }
            Log.i(TAG, "hasSupportPlugin 2 cnt = " + c.getCount());
            return true;
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(c);
        }

        return false;
    }

    /**
     * Makes the device rows for one plugin version match supportFeatureArray by overwriting rows
     * in cursor order, then inserting the extra entries or deleting the leftover rows. Example:
     * three rows and two entries give two updates and one delete; two rows and four entries give
     * two updates and two inserts.
     */
    private void updateOrInsert(String pluginVersionStr, String[] supportFeatureArray) {
        Cursor c = null;

        try {
            if (TextUtils.isEmpty(pluginVersionStr)) {
                return;
            }
            ContentValues values = new ContentValues();
            String[] whereArgs = new String[1];

            values.put("pluginversion", pluginVersionStr);
            whereArgs[0] = pluginVersionStr;
            c = mSettingsObserver.query(URI_DEVICE_PLUGIN_INFO, null, "pluginversion = ?", whereArgs, null);
            if (c == null) {
                Log.e(TAG, "updateOrInsert query failed!");
                return;
            }
            // values already holds the version, and only deviceid is replaced for each entry.
            if (c.moveToFirst()) {
                // overwrite the existing rows one by one, then insert or delete the difference
                int index = 0;
                boolean cursorDone = false;
                while (index < supportFeatureArray.length) {
                    String supportFeature = supportFeatureArray[index];
                    index++;
                    Log.i(TAG, "updateOrInsert 1 btpluginfeature detail data " + pluginVersionStr + " deviceid:" + supportFeature);

                    // An empty entry is skipped without moving the cursor, so the next entry
                    // overwrites the same row.
                    if (TextUtils.isEmpty(supportFeature)) {
                        continue;
                    }
                    values.put("deviceid", supportFeature);
                    int id = c.getInt(c.getColumnIndex("id"));
                    Log.i(TAG, "111 id = " + id);
                    String where = "id = ? ";
                    Log.i(TAG, "111 where :" + where);
                    String[] id_str = new String[1];
                    id_str[0] = "" + id;
                    int row = mSettingsObserver.update(URI_DEVICE_PLUGIN_INFO, values, where, id_str);
                    // A count other than one stops the method, leaving the rows partly rewritten.
                    if (row != 1) {
                        Log.e(TAG, "unexpected number of update row: " + row);
                        return;
                    }
                    if (!c.moveToNext()) {
                        cursorDone = true;
                        break;
                    }
                }

                // The cursor ran out before the array did, so every remaining non-empty entry
                // becomes a new row.
                if (index < supportFeatureArray.length) {
                    for (; index < supportFeatureArray.length; ++index) {
                        String supportFeature = supportFeatureArray[index];
                        Log.i(TAG, "updateOrInsert 2 btpluginfeature detail data " + pluginVersionStr + " deviceid:" + supportFeature);

                        if (TextUtils.isEmpty(supportFeature)) {
                            continue;
                        }
                        values.put("deviceid", supportFeature);
                        mSettingsObserver.insert(URI_DEVICE_PLUGIN_INFO, values);
                    }
                } else {
                    if (cursorDone) {
                        return;
                    } else {
                        // The array ran out while the cursor still points at an unmatched row, so
                        // that row and every later one are deleted by id.
                        do {
                            int id = c.getInt(c.getColumnIndex("id"));
                            String where = "id = ? ";
                            String[] id_str = new String[1];
                            id_str[0] = "" + id;
                            int row = mSettingsObserver.delete(URI_DEVICE_PLUGIN_INFO, where, id_str);
                            if (row != 1) {
                                Log.e(TAG, "unexpected number of delete row: " + row);
                                return;
                            }
                        } while (c.moveToNext());
                        return;
                    }
                }
            } else {
                // No rows exist for this version, so each non-empty entry is inserted.
                for (String supportFeature : supportFeatureArray) {
                    if (!TextUtils.isEmpty(supportFeature)) {
                        values.put("deviceid", supportFeature);
                        mSettingsObserver.insert(URI_DEVICE_PLUGIN_INFO, values);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOrInsert catch:", e);
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * Splits supportFeatures on ':' and, for each non-empty id, inserts a gray row or updates the
     * existing one. Errors are swallowed silently.
     */
    private void updateOrInsert(String pluginVersionStr, String supportFeatures) {
        try {
            if (!TextUtils.isEmpty(supportFeatures)) {
                String[] supportFeaturesArray = supportFeatures.split("\\:");
                if ((supportFeaturesArray != null) && (supportFeaturesArray.length > 0)) {
                    for (String deviceid : supportFeaturesArray) {
                        if (TextUtils.isEmpty(pluginVersionStr) || TextUtils.isEmpty(deviceid))
                            continue;

                        ContentValues values = new ContentValues();
                        values.put("pluginversion", pluginVersionStr);
                        values.put("deviceid", deviceid);
                        // The existence test goes through isSupportFeature and its matchers, while
                        // the update selects rows by exact equality of both columns.
                        if (!queryPluginGraySupport(mSettingsObserver, pluginVersionStr, deviceid)) {
                            mSettingsObserver.insert(URI_GRAY_RELEASE_PLUGIN_INFO, values);
                            continue;
                        }

                        String[] whereArgs = new String[2];

                        whereArgs[0] = pluginVersionStr;
                        whereArgs[1] = deviceid;
                        String where = "pluginversion = ? and deviceid = ? ";
                        mSettingsObserver.update(URI_GRAY_RELEASE_PLUGIN_INFO, values, where, whereArgs);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one device table insert per non-empty entry, each with the same version and that
     * entry as deviceid; operations are only collected here and applied later by doUpdateDb.
     */
    private void constructInsertOperations(String pluginVersionStr, String[] supportFeatureArray, ArrayList<ContentProviderOperation> insertOperations) {
        if (insertOperations == null) {
            insertOperations = new ArrayList();
        }

        ContentValues values = new ContentValues();
        values.put("pluginversion", pluginVersionStr);
        for (String supportFeature : supportFeatureArray) {
            if (!TextUtils.isEmpty(supportFeature)) {
                values.put("deviceid", supportFeature);
                insertOperations.add(ContentProviderOperation.newInsert(URI_DEVICE_PLUGIN_INFO).withValues(values).build());
            }
        }
    }

    /**
     * Appends one gray table insert for each non-empty ':'-separated id, or none when the version
     * is empty. For example, "a:b" gives two inserts.
     */
    private void constructInsertOperations(String pluginVersionStr, String supportFeatures, ArrayList<ContentProviderOperation> insertOperations) {
        if (insertOperations == null) {
            insertOperations = new ArrayList();
        }
        if (!TextUtils.isEmpty(supportFeatures)) {
            String[] sortSupportFeaturesArray = supportFeatures.split("\\:");

            if ((sortSupportFeaturesArray != null) && (sortSupportFeaturesArray.length > 0)) {
                for (String deviceid : sortSupportFeaturesArray) {
                    if (TextUtils.isEmpty(pluginVersionStr) || TextUtils.isEmpty(deviceid))
                        continue;

                    ContentValues values = new ContentValues();
                    values.put("pluginversion", pluginVersionStr);
                    values.put("deviceid", deviceid);

                    insertOperations.add(ContentProviderOperation.newInsert(URI_GRAY_RELEASE_PLUGIN_INFO).withValues(values).build());
                }
            }
        }
    }

    /**
     * The most device ids joined into one deviceid cell by updateDbByData.
     */
    private static final int VALUES_LIMIT = 30;

    /**
     * Builds one batch that deletes the whole device table and then inserts, for every plugin
     * version of every usable data object, that object's ids packed into comma-joined rows. When
     * no object has both non-empty arrays, the table ends up empty.
     */
    private void updateDbByData(JSONArray data_array) {
        boolean hasSupport = false;

        if (data_array != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newDelete(URI_DEVICE_PLUGIN_INFO).build());

            for (int i = 0; i < data_array.length(); i++) {
                JSONObject obj = data_array.optJSONObject(i);
                if (obj == null) {
                    Log.e(TAG, "updateDbByData it's impossible! index:" + i);
                    continue;
                }

                JSONArray pluginVersionArray = obj.optJSONArray("pluginversion");
                JSONArray deviceidArray = obj.optJSONArray("features");
                if ((pluginVersionArray == null) || (pluginVersionArray.length() == 0) || (deviceidArray == null) || (deviceidArray.length() == 0))
                    continue;

                // pack the ids into comma separated rows of at most VALUES_LIMIT entries
                int rows = deviceidArray.length() / VALUES_LIMIT + ((deviceidArray.length() % VALUES_LIMIT > 0) ? 1 : 0);
                String[] items = new String[rows];
                StringBuilder sb = new StringBuilder();
                int row_index = 0;

                for (int j = 0, k = 1; j < deviceidArray.length(); j++, k++) {
                    sb = sb.append(deviceidArray.optString(j));
                    // k counts from 1, so a row closes after every 30th id or at the last id;
                    // otherwise a comma is appended as separator.
                    if (k % VALUES_LIMIT == 0 || j == (deviceidArray.length() - 1)) {
                        items[row_index] = sb.toString();
                        sb = new StringBuilder();
                        row_index++;
                    } else {
                        sb.append(",");
                    }
                }
                if (rows != row_index) {
                    Log.e(TAG, "updateDbByData logic error!!!!!!!! rows = " + rows + " row_index = " + row_index);
                }
                // The batch size before this object's inserts, used to notice that the object
                // added none.
                int insert_records = operations.size();
                for (int j = 0; j < pluginVersionArray.length(); j++) {
                    String pluginVersionStr = pluginVersionArray.optString(j);
                    Log.d(TAG, "updateDbByData btpluginfeature detail data " + pluginVersionStr + " rows:" + rows);
                    constructInsertOperations(pluginVersionStr, items, operations);
                }

                // No inserts were added because every packed row was empty, which happens when all
                // feature strings are empty.
                if (operations.size() == insert_records) {
                    for (int mi = 0; mi < 5; mi++) {
                        Log.e(TAG, "updateDbByData json is invalid! check your config before upload this file!!!!!!");
                    }
                }
                // Set for any object whose two arrays are non-empty, even if it added no insert.
                hasSupport = true;
            }
            if (operations.size() > 0) {
                doUpdateDb(operations);
                operations.clear();
            }
        }
        // With no usable object the batch held only the delete; this second delete also covers a
        // null data_array, where no batch was built.
        if (!hasSupport) {
            Log.e(TAG, "updateDbByData btpluginfeature is disabled because no support info in data_array");
            delete(URI_DEVICE_PLUGIN_INFO);
        }
    }

    /**
     * Unregisters the observer and drops the context and resolver. Afterwards register and
     * parseCloudData do nothing, since both need mContext.
     */
    public void cleanUp() {
        try {
            if ((mContext != null) && (mObserver != null)) {
                mContext.getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
            mContext = null;
            mSettingsObserver = null;
        } catch (Exception e) {
            Log.e(TAG, "clean " + e);
        }
    }

    /**
     * Reads the "btpluginfeature" cloud data list through MiuiSettings and feeds it to the
     * gray-table path with no JSON; an empty or missing list leaves the tables unchanged.
     */
    public void parseCloudData() {
        try {
            Log.d(TAG, "parse data");
            if (mContext != null) {
                List<CloudData> lstDatas = MiuiSettings.SettingsCloudData.getCloudDataList(mContext.getContentResolver(), "btpluginfeature");
                if ((lstDatas == null) || (lstDatas.size() == 0)) {
                    Log.e(TAG, "parseCloudData empty data");
                    return;
                }
                parseCloudDataInternal(lstDatas, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the resolver if needed, which requires mContext, then runs a BluetoothCloudLoader for
     * this instance on a new thread so the work is off the caller's thread.
     */
    public void parseCloudDataFromFDS() {
        if (mSettingsObserver == null) {
            mSettingsObserver = mContext.getContentResolver();
        }
        new Thread(new BluetoothCloudLoader(this)).start();
    }

    /**
     * Applies the whole list in one applyBatch call to the headset data provider; failures are
     * logged by kind and not rethrown, so callers cannot tell whether the rewrite happened.
     */
    private void doUpdateDb(ArrayList<ContentProviderOperation> operations) {
        if (operations.size() > 0) {
            try {
                mSettingsObserver.applyBatch("com.android.bluetooth.ble.app.headsetdata.provider", operations);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "doUpdateDb btpluginfeature operation failed:", e);
            } catch (RemoteException e) {
                Log.e(TAG, "doUpdateDb btpluginfeature remote failed:", e);
            } catch (Exception e) {
                Log.e(TAG, "doUpdateDb btpluginfeature unexpected failed:", e);
            }
        } else {
            Log.w(TAG, "doUpdateDb updateOperations is empty");
        }
    }

    /**
     * Deletes with no selection, meaning every row the provider matches for uri; errors are only
     * logged.
     */
    private void delete(Uri uri) {
        try {
            mSettingsObserver.delete(uri, null, null);
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        }
    }

    /**
     * Scans "plugin_controller" and keeps the qualifying entry with the highest major and minor
     * version whose checked build time also beats the current choice's. A null result deletes the
     * device table.
     */
    private JSONObject getCloudDataFromFDS(JSONObject mJsonObject, String deviceNameStr) {
        if (mJsonObject == null || TextUtils.isEmpty(deviceNameStr)) return null;

        JSONArray plugin_controller_json = mJsonObject.optJSONArray("plugin_controller");
        if (plugin_controller_json == null) {
            Log.e(TAG, "getCloudDataFromFDS fds can not found any plugin_controller info, ignore!");
            return null;
        }

        JSONObject selectJson = null;
        for (int i = 0; i < plugin_controller_json.length(); i++) {
            JSONObject obj = plugin_controller_json.optJSONObject(i);
            if (obj == null) {
                Log.e(TAG, "getCloudDataFromFDS it's impossible! index:" + i);
                continue;
            }

            JSONArray exclude_devices = obj.optJSONArray("exclude_devices");
            JSONArray devices = obj.optJSONArray("devices");
            if (devices == null) {
                Log.w(TAG, "getCloudDataFromFDS fds found empty devices!! index: " + i);
                continue;
            }

            // Release builds only consider entries whose buildType is exactly "stable";
            // development builds accept every build type.
            if (!Constants.isDevelopmentVersion) {//for release build
                String buildType = obj.optString("buildType");
                if (TextUtils.isEmpty(buildType) || !buildType.equals("stable")) {
                    Log.d(TAG, "getCloudDataFromFDS: buildType stable, skip!");
                    continue;
                }
                Log.v(TAG, "getCloudDataFromFDS: buildType stable");
            }

            int newMajor = obj.optInt("majorVersion");
            int newMinor = obj.optInt("minorVersion");

            if (newMajor > MAX_SUPPORT_MAJOR_VERSION) {
                Log.i(TAG, "getCloudDataFromFDS skip major version, remote: " + newMajor + ", local: " + MAX_SUPPORT_MAJOR_VERSION);
                continue;
            }

            // A later entry must have a higher major, or the same major with a higher minor. Equal
            // versions keep the first selected.
            if (selectJson != null) {
                int currMajor = selectJson.optInt("majorVersion");
                int currMinor = selectJson.optInt("minorVersion");
                //take the big version
                if ((newMajor < currMajor)) {
                    Log.i(TAG, "getCloudDataFromFDS skip major version, remote: " + newMajor + ", cur: " + currMajor);
                    continue;
                } else if ((newMajor == currMajor) && (newMinor <= currMinor)) {
                    Log.i(TAG, "getCloudDataFromFDS skip major version:" + newMajor + ",minor remote: " + newMinor + ",minor cur: " + currMinor);
                    continue;
                }
            }

            // An entry with build time 0 (missing, unparseable or newer than this firmware) is
            // never chosen.
            long newBuildDate = parseAndCheckBuildTime(obj);
            if (newBuildDate == 0) {
                Log.i(TAG, "getCloudDataFromFDS skip because build time");
                continue;
            }
            // With nothing selected yet, parseAndCheckBuildTime(null) returns 0, so any positive
            // build time passes the next test.
            long currBuilDate = parseAndCheckBuildTime(selectJson);

            if (newBuildDate <= currBuilDate) {
                Log.i(TAG, "getCloudDataFromFDS skip remoteBuildTime:" + newBuildDate + " selectBuildTime:" + currBuilDate);
                continue;
            }

            boolean excluded = false;
            // An exclude string matches when it occurs anywhere in the device name, and a match
            // rejects the entry before devices is consulted.
            for (int j = 0; exclude_devices != null && j < exclude_devices.length(); j++) {
                if (deviceNameStr.contains(exclude_devices.optString(j))) {
                    excluded = true;
                    break;
                }
            }
            if (excluded) continue;

            // select this entry if it covers all devices or names this one
            for (int k = 0; k < devices.length(); k++) {
                String deviceStr = devices.optString(k);
                if ("all".equals(deviceStr) || deviceNameStr.contains(deviceStr)) {
                    selectJson = obj;
                    break;
                }
            }
        }
        if (selectJson == null) {
            Log.e(TAG, "getCloudDataFromFDS btpluginfeature is disabled because device is not found in plugin_controller");
            delete(URI_DEVICE_PLUGIN_INFO);
        }
        return selectJson;
    }

    /**
     * Picks the list entry with the highest allowed major and minor version and a build time newer
     * than the current choice's, using the same rules as getCloudDataFromFDS minus build type and
     * device checks. A null result deletes the gray table.
     */
    private JSONObject getCloudData(List<CloudData> mlstDatas) {
        Log.d(TAG, "getCloudData MAX_VERSION: " + MAX_SUPPORT_MAJOR_VERSION);

        JSONObject selectJson = null;
        for (int i = 0; i < mlstDatas.size(); i++) {
            JSONObject obj = mlstDatas.get(i).json();
            if (obj == null) {
                continue;
            }

            int newMajor = obj.optInt("majorVersion");
            int newMinor = obj.optInt("minorVersion");

            if (newMajor > MAX_SUPPORT_MAJOR_VERSION) {
                Log.i(TAG, "getCloudData skip major version, remote: " + newMajor + ", local: " + MAX_SUPPORT_MAJOR_VERSION);
                continue;
            }

            if (selectJson != null) {
                int currMajor = selectJson.optInt("majorVersion");
                int currMinor = selectJson.optInt("minorVersion");
                //take the big version
                if ((newMajor < currMajor)) {
                    Log.i(TAG, "getCloudData skip major version, remote: " + newMajor + ", cur: " + currMajor);
                    continue;
                } else if ((newMajor == currMajor) && (newMinor <= currMinor)) {
                    Log.i(TAG, "getCloudData skip major version:" + newMajor + ",minor remote: " + newMinor + ",minor cur: " + currMinor);
                    continue;
                }
            }

            long newBuildDate = parseAndCheckBuildTime(obj);
            if (newBuildDate == 0) {
                Log.i(TAG, "getCloudData skip because build time");
                continue;
            }
            long currBuilDate = parseAndCheckBuildTime(selectJson);

            if (newBuildDate <= currBuilDate) {
                Log.i(TAG, "getCloudData skip remoteBuildTime:" + newBuildDate + " selectBuildTime:" + currBuilDate);
                continue;
            }

            // No device filter applies here; per-device keys and excludes are checked later, when
            // parseCloudDataInternal walks the data rows.
            selectJson = obj;
        }

        if (selectJson == null) {
            Log.e(TAG, "getCloudData btpluginfeature is disabled because device is not found in lstDatas");
            delete(URI_GRAY_RELEASE_PLUGIN_INFO);
        }
        return selectJson;
    }

    /**
     * Runs at most once per observer: it creates a BluetoothCloudObserver, stores the resolver,
     * watches the cloud data notify URI with descendants, and then parses the current cloud data
     * at once.
     */
    public void register() {
        Log.d(TAG, "register");
        try {
            if ((mContext != null) && (mObserver == null)) {
                mObserver = new BluetoothCloudObserver(this, null);
                mSettingsObserver = mContext.getContentResolver();
                mContext.getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, mObserver);
                parseCloudData();
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Package-level static bridges that let other classes in this package read the private context
     * and list and run the private parse step.
     */
    static Context getContext(BluetoothPluginCloud bluetoothPluginCloud) {
        return bluetoothPluginCloud.mContext;
    }

    static List getTempList(BluetoothPluginCloud bluetoothPluginCloud) {
        return bluetoothPluginCloud.mTemp;
    }

    static void forwardParseCloudData(BluetoothPluginCloud outter, List _data, JSONObject _json) {
        outter.parseCloudDataInternal(_data, _json);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Built with this instance as its argument during field initialization, before the constructor
     * body sets mContext.
     */
    private final List mTemp = new TempCloudDataList2(this);
}
