/*
 * Turns cloud-pushed headset plugin settings into rows of two content provider tables, a device
 * plugin table and a gray release table, and then sets a Global setting flag to 1 or -1 depending
 * on whether either table has any rows. Input comes either as a list of cloud setting entries,
 * read in parseCloudData after register, or as one JSON object handed in through
 * forwardParseCloudData by the loader that parseCloudDataFromFDS starts on a new thread. Both
 * paths pick the newest entry whose major version, build time and device-name filters pass,
 * rewrite one table in a batch, and end in the same flag update. Every provider call goes through
 * mSettingsObserver, so register or parseCloudDataFromFDS must run first; cleanUp drops it and the
 * context again.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.Constants;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsPluginCloud {
    private static final boolean DBG = false;
    /**
     * Most device ids joined into one row by updateDbByData; 65 ids become three rows of 30, 30
     * and 5.
     */
    private static final int VALUES_LIMIT = 30;
    private static final Uri URI_DEVICE_PLUGIN_INFO;
    private static final Uri URI_GRAY_RELEASE_PLUGIN_INFO;
    private static String TAG;
    /**
     * Non-null means the observer is registered; register checks it so a second call does not
     * register twice.
     */
    public ContentObserver mObserver;
    public long mMinor;
    public long mMajor;
    public long mBuildDate;
    private Context mContext;
    /**
     * Despite its name this is the ContentResolver used for every query, delete and batch on the
     * plugin tables; it is null until register or parseCloudDataFromFDS sets it.
     */
    public ContentResolver mSettingsObserver;
    /**
     * Only reached here through getTempList, which returns this same instance on each call.
     */
    private final List mTemp;
    public long mVersion;
    private static String HEADSETPLUGIN;
    /**
     * Cloud entries whose majorVersion is above this are skipped by both getCloudData and
     * getCloudDataFromFDS.
     */
    static final int MAX_SUPPORT_MAJOR_VERSION  = 7;
    
    
    static {
        URI_DEVICE_PLUGIN_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/deviceplugininfo");
        URI_GRAY_RELEASE_PLUGIN_INFO = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/grayreleaseplugininfo");
        TAG = "SettingsPluginCloud";
        HEADSETPLUGIN = "BLUETOOTHHEADSETPLUGIN";
    }
    
    /**
     * Only the context is stored; no resolver is taken here, so provider calls need register or
     * parseCloudDataFromFDS first.
     */
    public SettingsPluginCloud(Context context) {
        this.mObserver = null;
        this.mSettingsObserver = null;
        this.mMinor = 0L;
        this.mMajor = 0L;
        this.mBuildDate = 0L;
        this.mVersion = 0L;
        this.mTemp = new ArrayList();
        this.mContext = context;
    }
    
    /**
     * Null is ignored and any failure from close is swallowed, so it can sit in finally blocks and
     * mid-method without masking the real result.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (Exception ex) {
                
            }
    }
    
    /**
     * Splits deviceId on colons and adds one gray-release insert per non-empty piece, each with
     * the same plugin version; "a:b::c" gives three inserts, and an empty pluginVersion gives
     * none.
     */
    private void constructInsertOperations(String pluginVersion, String deviceId, ArrayList opts) {
        ContentValues values;
        ContentProviderOperation optator;
        String[] arrayOfString;
        if (opts == null)
            opts = new ArrayList();
        if (TextUtils.isEmpty(deviceId))
            return;
        arrayOfString = deviceId.split("\\:");
        for (String data : arrayOfString) {
            if (TextUtils.isEmpty(pluginVersion) || TextUtils.isEmpty(data))
                continue;
            values = new ContentValues();
            values.put("pluginversion", pluginVersion);
            values.put("deviceid", data);
            optator = ContentProviderOperation.newInsert(URI_GRAY_RELEASE_PLUGIN_INFO).withValues(values).build();
            opts.add(optator);
        }
    }
    
    /**
     * Each non-empty string becomes one insert into the device plugin table; the strings are the
     * comma-joined chunks built by updateDbByData. One ContentValues is reused, with deviceid
     * overwritten before each build.
     */
    private void constructInsertOperations(String pluginVersion, String deviceId[], ArrayList opts) {
        ContentValues values;
        ContentProviderOperation optator;
        if (opts == null)
            opts = new ArrayList();
        values = new ContentValues();
        values.put("pluginversion", pluginVersion);
        for (String data : deviceId) {
            if (TextUtils.isEmpty(data))
                continue;
            values.put("deviceid", data);
            optator = ContentProviderOperation.newInsert(URI_DEVICE_PLUGIN_INFO).withValues(values).build();
            opts.add(optator);
        }
    }
    
    /**
     * Passing a null selection removes every row at the uri; failures are only logged.
     */
    private void delete(Uri uri) {
        try {
            mSettingsObserver.delete(uri, null, null);
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        }
    }
    
    /**
     * All operations go to the provider authority as one batch; failures are logged, not thrown,
     * so parseCloudDataInternal still reaches its finally and sets the flag from what the tables
     * actually hold.
     */
    private void doUpdateDb(ArrayList optators) {
        if (optators.size() > 0) {
            try {
                mSettingsObserver.applyBatch("com.android.bluetooth.ble.app.headsetdata.provider", optators);
            } catch (OperationApplicationException ex) {
                Log.e(TAG, "doUpdateDb btpluginfeature operation failed:", ex);
            } catch (RemoteException ex) {
                Log.e(TAG, "doUpdateDb btpluginfeature remote failed:", ex);
            } catch (Exception ex) {
                Log.e(TAG, "doUpdateDb btpluginfeature unexpected failed:", ex);
            }
            return;
        }
        Log.w(TAG, "doUpdateDb updateOperations is empty");
    }
    
    /**
     * Walks the cloud entries and keeps the best one: an entry is taken only if its major version
     * is supported, its version is higher than the current pick's, its build time is valid and not
     * after the ROM's, and that time is later than the pick's. With a pick at 3.2 built at time
     * 100, an entry 3.5 built at 150 replaces it, while 3.5 built at 90 is skipped.
     */
    private JSONObject getCloudData(List datas) {
        JSONObject lstJsonData = null;
        int remoteMajor;
        int remoteMinor;
        int lstMajor;
        int lstMinor;
        long buildTime;
        long lstBulidTime;
        JSONObject jsonData;
        Log.d(TAG, "getCloudData MAX_VERSION: " + MAX_SUPPORT_MAJOR_VERSION);

        for (int i = 0; i < datas.size(); ++i) {
            jsonData = ((MiuiSettings.SettingsCloudData.CloudData)datas.get(i)).json();
            if (jsonData == null) {
                continue;
            }
            remoteMajor = jsonData.optInt("majorVersion");
            remoteMinor = jsonData.optInt("minorVersion");
            if (remoteMajor > MAX_SUPPORT_MAJOR_VERSION) {
                Log.i(TAG, "getCloudData skip major version, remote: " + remoteMajor + ", local: "  + MAX_SUPPORT_MAJOR_VERSION);
                continue;
            }
            if (lstJsonData != null) {
                lstMajor = lstJsonData.optInt("majorVersion");
                lstMinor = lstJsonData.optInt("minorVersion");
                if (remoteMajor < lstMajor) {
                    Log.i(TAG, "getCloudData skip major version, remote: " + remoteMajor + ", cur: " + lstMajor);
                    continue;
                }
                // Equal major and equal or lower minor is not newer, so only a strictly higher
                // minor can win within one major version.
                if (remoteMajor == lstMajor && remoteMinor <= lstMinor) {
                    Log.i(TAG, "getCloudData skip major version:" + remoteMajor + ",minor remote: " + remoteMinor + ",minor cur: " + lstMinor);
                    continue;
                }
            }
            
            buildTime = parseAndCheckBuildTime(jsonData);
            // Zero marks an entry with no usable build time or one built after this ROM.
            if (buildTime == 0L) {
                Log.i(TAG, "getCloudData skip because build time");
                continue;
            }
            
            // While nothing is picked yet this yields 0, so any positive build time passes the
            // next check.
            lstBulidTime = parseAndCheckBuildTime(lstJsonData);
            if (buildTime <= lstBulidTime) {
                Log.i(TAG, "getCloudData skip remoteBuildTime:" + buildTime + " selectBuildTime:" + lstBulidTime);
                continue;
            }
            
            lstJsonData = jsonData;
        }
        // No entry qualified, so gray release rows are cleared and the caller's flag step sees
        // fewer rows.
        if (lstJsonData == null) {
            Log.e(TAG, "getCloudData is disabled because device is not found in lstDatas");
            delete(URI_GRAY_RELEASE_PLUGIN_INFO);
        }
        return lstJsonData;
    }

    /**
     * Same selection as getCloudData, but over the "plugin_controller" array and with device
     * filters: a controller is taken only if no "exclude_devices" string is contained in
     * deviceName and some "devices" string is "all" or contained in it. Version and build-time
     * checks run first, so a controller that fails the device filters never becomes the pick. If
     * none matches, the device plugin table is cleared and null is returned.
     */
    private JSONObject getCloudDataFromFDS(JSONObject data, String deviceName) {
        if (data == null || TextUtils.isEmpty(deviceName))
            return null;
        JSONArray controllerArray = data.optJSONArray("plugin_controller");
        if (controllerArray == null) {
            Log.e(TAG, "getCloudDataFromFDS fds can not found any plugin_controller info, ignore!");
            return null;
        }
        boolean found = false;
        JSONObject controller = null;
        
        for (int i = 0; i < controllerArray.length(); ++i) {
            int remoteMajor;
            int remoteMinor;
            int lstMajor;
            int lstMinor;
            long remoteBuildTime;
            long lstBuildTime;
            JSONObject curController = controllerArray.optJSONObject(i);
            if (curController == null) {
                Log.e(TAG, "getCloudDataFromFDS it's impossible! index:" + i);
                continue;
            }
            JSONArray excludeArray = curController.optJSONArray("exclude_devices"); // can be null
            JSONArray deviceArray = curController.optJSONArray("devices");
            if (deviceArray == null) {
                Log.w(TAG, "getCloudDataFromFDS fds found empty devices!! index: " + i);
                continue;
            }
            
            // Release builds consider only controllers whose buildType is exactly "stable";
            // development builds accept any buildType.
            if (!Constants.isDevelopmentVersion) {
                String buildType = curController.optString("buildType");
                if (TextUtils.isEmpty(buildType) || !buildType.equals("stable")) {
                    Log.d(TAG, "getCloudDataFromFDS: buildType stable, skip!");
                    continue;
                } else {
                    Log.v(TAG, "getCloudDataFromFDS: buildType stable");
                }
            }
            
            remoteMajor = curController.optInt("majorVersion");
            remoteMinor = curController.optInt("minorVersion");
            if (remoteMajor > MAX_SUPPORT_MAJOR_VERSION) {
                Log.i(TAG, "getCloudDataFromFDS skip major version, remote: " + remoteMajor + ", local: " + MAX_SUPPORT_MAJOR_VERSION);
                continue;
            }
            
            if (controller != null) {
                lstMajor = controller.optInt("majorVersion");
                lstMinor = controller.optInt("minorVersion");
                if (remoteMajor < lstMajor)  {
                    Log.i(TAG, "getCloudDataFromFDS skip major version, remote: " + remoteMajor + ", cur: " + lstMajor);
                    continue;
                }
                if (remoteMajor == lstMajor && remoteMinor <= lstMinor) { 
                    Log.i(TAG, "getCloudDataFromFDS skip major version:" + remoteMajor + ",minor remote: " + remoteMinor + ",minor cur: " + lstMinor);
                    continue;
                }
            }
            
            remoteBuildTime = parseAndCheckBuildTime(curController);
            if (remoteBuildTime == 0L) { 
                Log.i(TAG, "getCloudDataFromFDS skip because build time");
                continue;
            }
            
            lstBuildTime = parseAndCheckBuildTime(controller);
            if (remoteBuildTime <= lstBuildTime) {
                Log.i(TAG, "getCloudDataFromFDS skip remoteBuildTime:" + remoteBuildTime + " selectBuildTime:" + lstBuildTime);
                continue;
            }
            
            boolean isExclude = false;
            // Matching is by substring, so an exclude entry "pro" drops a device named "foo_pro";
            // an empty string entry is contained in every name and excludes every device.
            for (int j = 0; excludeArray != null && j < excludeArray.length(); ++j) {
                String item = excludeArray.optString(j);
                if (deviceName.contains(item)) {
                        isExclude = true;
                        break;
                }
            }
            if (isExclude) {
                continue;
            }
            
            for (int j = 0; j < deviceArray.length(); ++j) {
                String item = deviceArray.optString(j);
                // Once set, found never turns back to false; controller ends as the last
                // controller that passed all checks.
                if ("all".equals(item) || deviceName.contains(item))  {
                    found = true;
                    controller =  curController;
                    break;
                }
            }
        }
        if (!found) {
            Log.e(TAG, "getCloudDataFromFDS headsetPlugin is disabled because device is not found in plugin_controller");
            delete(URI_DEVICE_PLUGIN_INFO);
            return null;
        }
        return controller;
    }

    /**
     * True when either table has at least one row. The first cursor is closed before the variable
     * is reused for the second query, and the finally closes whichever cursor is still held,
     * including the one returned on early success. Query errors give false.
     */
    private boolean hasSupportPlugin() {
        Cursor cursor = null;
        try {
            cursor = mSettingsObserver.query(URI_DEVICE_PLUGIN_INFO, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(TAG, "hasSupportPlugin 1 cnt = " + cursor.getCount());
                return true;
            }
            closeQuietly(cursor);

            cursor = mSettingsObserver.query(URI_GRAY_RELEASE_PLUGIN_INFO, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(TAG, "hasSupportPlugin 2 cnt = " + cursor.getCount());
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Returns the entry's "buildTime" as epoch seconds, or 0 when it is missing, unparsable, or
     * later than the ROM's ro.build.date.utc. If the remote time parses to 1000 and the local
     * value is 900 the result is 0; with a local value of 1200 it is 1000.
     */
    private long parseAndCheckBuildTime(JSONObject jsonObject) {
        if (jsonObject == null) {
            return 0L;
        }

        String remoteTime = jsonObject.optString("buildTime");
        String localTime = SystemProperties.get("ro.build.date.utc");
        if (TextUtils.isEmpty(remoteTime) || TextUtils.isEmpty(localTime)) {
            Log.w(TAG, "parseAndCheckBuildTime skip null build time: " + remoteTime + ", " + localTime);
            return 0L;
        }

        long utcRemoteTime = 0L;
        // The pattern has no zone, so SimpleDateFormat reads the text in the device's default time
        // zone before it is compared with the UTC property.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date remoteDate = format.parse(remoteTime);
            // getTime is in milliseconds; dividing by 1000 gives seconds, the same unit as the
            // build date property.
            utcRemoteTime = remoteDate.getTime() / 1000;
        } catch (Exception e) {
            Log.e(TAG, "parseAndCheckBuildTime found unexpected remote build stamp:" + remoteTime
                    + " error msg:" + e);
        }
        // A non-numeric property makes parseLong throw, and the exception leaves this method.
        long utcLocalTime = Long.parseLong(localTime);
        if (utcRemoteTime > utcLocalTime) {
            Log.i(TAG, "parseAndCheckBuildTime skip build time: " + utcRemoteTime + ", " + utcLocalTime);
            return 0L;
        }
        return utcRemoteTime;
    }

    /**
     * The do/while(false) is a block that break can leave early; the finally then always rewrites
     * the Global flag from hasSupportPlugin while a context exists. A JSON object rewrites the
     * device table through updateDbByData; a list rewrites the gray table with the data items of
     * every entry sharing the chosen entry's version and build time.
     */
    private void parseCloudDataInternal(List datas, JSONObject data) {
        try {
            do {
                if (mContext == null) {
                    break;
                }
                
                String deviceName = DeviceNickNameUtils.getDeviceNickName(mContext);
                // The system product device name is the fallback when no nickname is set.
                if (TextUtils.isEmpty(deviceName))
                    deviceName = SystemProperties.get("ro.product.device");
                JSONObject jsonObject;
                Uri uri;
                // A JSON object is used only with a non-empty name; otherwise the list path runs
                // when the list has entries, and with neither the block ends with no table change.
                if (data != null && !TextUtils.isEmpty(deviceName)) {
                    jsonObject = getCloudDataFromFDS(data, deviceName);
                    uri = URI_DEVICE_PLUGIN_INFO;
                } else if (datas.size() > 0) {
                    jsonObject = getCloudData(datas);
                    uri = URI_GRAY_RELEASE_PLUGIN_INFO;
                } else {
                    break;
                }
                if (jsonObject != null) {
                    // A state of the string "false" disables the source: its table is cleared and
                    // nothing is written.
                    if ("false".equals(jsonObject.optString("state"))) {
                        Log.e(TAG, "headsetPlugin disable: is fds:" + ((data != null)));
                        delete(uri);
                        break;
                    }
                } else {
                    Log.e(TAG, "headsetPlugin is disabled because no config info in fds(cloudData: " + jsonObject + ")");
                    break;
                }
                
                if (TextUtils.isEmpty(deviceName)) {
                    Log.e(TAG, "parseCloudDataInternal HEADSETPLUGIN disabled because baseapkclass = " + deviceName + " is empty.");
                    // The finally block runs after this break and writes the same key again from
                    // the table contents.
                    Settings.Global.putInt(mContext.getContentResolver(), Constants.versionKey + HEADSETPLUGIN, -1);
                    break;
                }
                
                if (data != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    updateDbByData(jsonArray);
                } else if (datas.size() > 0) {
                    JSONObject lstJsonData;
                    ArrayList updateOperations = new ArrayList();
                    // The delete goes first in the batch, so the table ends up holding only the
                    // inserts that follow.
                    updateOperations.add(ContentProviderOperation.newDelete(URI_GRAY_RELEASE_PLUGIN_INFO).build());
                    
                    int lstMajor;
                    int lstMinor;
                    int remoteMajor = jsonObject.optInt("majorVersion");
                    int remoteMinor = jsonObject.optInt("minorVersion");
                    int x;
                    long remoteBuildTime = parseAndCheckBuildTime(jsonObject);
                    long lstBuildTime;
                    for (Iterator iterator = datas.iterator(); iterator.hasNext(); ) {
                        MiuiSettings.SettingsCloudData.CloudData cloudData = (MiuiSettings.SettingsCloudData.CloudData)iterator.next();
                        if (cloudData.json() == null)
                            continue;
                        lstMajor = cloudData.json().optInt("majorVersion");
                        lstMinor = cloudData.json().optInt("minorVersion");
                        lstBuildTime = parseAndCheckBuildTime(cloudData.json());
                        // Entries with the same major, minor and build time as the chosen one are
                        // treated as parts of one release, so each of them contributes data; an
                        // entry at 3.5 with another build time adds nothing.
                        if (remoteMajor == lstMajor && remoteMinor == lstMinor && remoteBuildTime == lstBuildTime) {
                            JSONArray jsonArray = cloudData.json().optJSONArray("data");
                            for (x = 0; x < jsonArray.length(); ++x) {
                                lstJsonData = jsonArray.optJSONObject(x);
                                
                                String key = lstJsonData.optString("key");
                                String value = lstJsonData.optString("value");
                                String pluginVersion = lstJsonData.optString("pluginversion");
                                String excludeKey = lstJsonData.optString("exclude_devices");

                                Log.d(TAG, "data " + deviceName + key);
                                // An item counts when its exclude list does not name this device
                                // and its non-empty key either names the device through
                                // containsAny or contains "all"; its value is then split on colons
                                // into gray inserts.
                                if ((TextUtils.isEmpty(excludeKey) || !DeviceNickNameUtils.containsAny(excludeKey, deviceName)) && !TextUtils.isEmpty(key) && (DeviceNickNameUtils.containsAny(key, deviceName) || key.contains("all"))) {
                                    Log.d(TAG, "headsetPlugin detail data " + pluginVersion + " " + value);
                                    constructInsertOperations(pluginVersion, value, updateOperations);
                                }
                            }
                        }
                    }

                    if (updateOperations.size() > 0) {
                        // A size of 1 means only the leading delete is present; it is still
                        // applied, so the gray table is emptied.
                        if (updateOperations.size() == 1) {
                            Log.w(TAG, "parseCloudDataInternal headsetPlugin device:" + deviceName + " not support plugin in the latest cloud data.");
                        }
                        doUpdateDb(updateOperations);
                        updateOperations.clear();
                    }
                } else {
                    delete(URI_GRAY_RELEASE_PLUGIN_INFO);

                    Log.e(TAG, "parseCloudDataInternal headsetPlugin empty cloud data");
                }
            } while (false);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // This runs after success, early breaks and exceptions alike, so the flag always
            // follows what the tables hold at the end.
            if (mContext != null) {
                if (hasSupportPlugin()) {
                    Settings.Global.putInt(mContext.getContentResolver(), Constants.versionKey + HEADSETPLUGIN, 1);
                } else {
                    Log.e(TAG, "parseCloudDataInternal HEADSETPLUGIN disabled because no support.");
                    Settings.Global.putInt(mContext.getContentResolver(), Constants.versionKey + HEADSETPLUGIN, -1);
                }
            }
        }
    }
    
    /**
     * Reads device plugin rows for the plugin version; each deviceid cell is a comma-joined chunk,
     * and the result is true on an exact match with any piece. With a cell "a,b,c", the name "b"
     * matches and "bc" does not. A failure on one row is logged and the next row is tried.
     */
    private boolean queryPluginDarkSupport(String pluginVersion, String deviceName) {
        Cursor cursor = null;
        if (pluginVersion == null || deviceName == null) {
            Log.w(TAG, "queryPluginDarkSupport found null parameter: pluginVersion = " + pluginVersion + " deviceId = " + deviceName);
            return false;
        }
        try {
            String plugin;
            int i;
            String[] selectionArgs = new String[] { pluginVersion };
            cursor = mSettingsObserver.query(URI_DEVICE_PLUGIN_INFO, null, "pluginversion = ?", selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "queryPluginDarkSupport query failed!");
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String pluginId = cursor.getString(cursor.getColumnIndex("deviceid"));
                        String[] plugins = pluginId.split(",");
                        for (i = 0; i < plugins.length; i++) {
                            plugin = plugins[i];
                            if (deviceName.equals(plugin))
                                return true;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "queryPluginDarkSupport catch", ex);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
            return false;
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }
    
    /**
     * True only when exactly one row has both the plugin version and the device id; zero or
     * duplicate rows give false.
     */
    private boolean queryPluginGraySupport(String pluginVersion, String deviceName) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { pluginVersion , deviceName};
            cursor = mSettingsObserver.query(URI_GRAY_RELEASE_PLUGIN_INFO, null, "pluginversion = ? and deviceid = ?", selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "queryPluginGraySupport query failed!");
                return false;
            }
            // moveToFirst already fails on zero rows, and the count check also rejects duplicates.
            if (cursor.moveToFirst()  && cursor.getCount() == 1) {
                return  true;
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }
    
    /**
     * Each item pairs a "pluginversion" array, held in deviceids, with a "value" array of device
     * ids, held in pluginVersionData. The ids are joined into comma-separated chunks of up to
     * VALUES_LIMIT, and each plugin version gets one row per chunk, all in one batch after a
     * delete of the device table. Two versions with 65 ids give three chunks and six inserts.
     */
    private void updateDbByData(JSONArray jsonArray) {
        boolean hasUpdateDb = false;
        JSONArray deviceids;
        JSONArray pluginVersionData;
        
        if (jsonArray != null) {
            ArrayList updateOperations = new ArrayList();
            updateOperations.add(ContentProviderOperation.newDelete(URI_DEVICE_PLUGIN_INFO).build());

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject temp = jsonArray.optJSONObject(i);
                if (temp == null) {
                    Log.e(TAG, "updateDbByData it's impossible! index:" + i);
                    continue;
                }
                deviceids  = temp.optJSONArray("pluginversion");
                pluginVersionData = temp.optJSONArray("value");
                // Items missing either array, or with one of them empty, add nothing and do not
                // count toward hasUpdateDb.
                if (deviceids == null || deviceids.length() == 0 || pluginVersionData == null || pluginVersionData.length() == 0) {
                    continue;
                }
                hasUpdateDb = true;

                String[] result;
                StringBuilder sb = new StringBuilder();
                // Ceiling division: 65 ids give 65/30 = 2 plus 1 for the remainder of 5, so 3
                // rows.
                int rows = pluginVersionData.length() / VALUES_LIMIT + (pluginVersionData.length() % VALUES_LIMIT > 0 ? 1 : 0);
                result = new String[rows];

                int row_index = 0;
                for (int j = 0; j < pluginVersionData.length(); j++) {
                    String deviceid = pluginVersionData.optString(j);
                    sb.append(deviceid);
                    // A chunk closes after every 30th id (j = 29, 59, ...) or at the last id, so
                    // no trailing comma is written; other ids get a comma after them.
                    if ((j + 1) % VALUES_LIMIT == 0 || j == pluginVersionData.length() - 1) {
                        // fill value
                        result[row_index++] = sb.toString();
                        sb = new StringBuilder();
                        continue;
                    } else {
                        sb.append(",");
                    }
                }
                if (rows != row_index) {
                    Log.e(TAG, "updateDbByData logic error!!!!!!!! rows = " + rows + " row_index = " + row_index);
                }
                
                int operationSize = updateOperations.size();

                int deviceIndex;
                for (deviceIndex = 0; deviceIndex < deviceids.length(); deviceIndex++) {
                    String plugVersion = deviceids.optString(deviceIndex);
                    Log.d(TAG, "updateDbByData headsetPlugin detail data " + plugVersion + " rows:" + rows);
                    constructInsertOperations(plugVersion, result, updateOperations);
                }
                // No inserts were added, which happens when every plugin version string was empty.
                if (updateOperations.size() == operationSize) {
                    for (int j = 0; j < 5; j++) {
                        Log.e(TAG, "updateDbByData json is invalid! check your config before upload this file!!!!!!");
                    }
                }
            }
            if (updateOperations.size() > 0) {
                doUpdateDb(updateOperations);
                updateOperations.clear();
            }
        }
        // Without any valid item the table is cleared, even after the batch above has already
        // applied its lone delete.
        if (!hasUpdateDb) {
            Log.e(TAG, "updateDbByData headsetPlugin is disabled because no support info in data_array");
            delete(URI_DEVICE_PLUGIN_INFO);
        }
    }

    /**
     * Splits deviceName on colons and, for each non-empty piece, inserts a gray release row unless
     * exactly one matching row exists, in which case that row is updated. Every exception is
     * swallowed, so a failure partway leaves the earlier pieces written.
     */
    private void updateOrInsert(String pluginFilterVerison, String deviceName) {
        try{
            if (TextUtils.isEmpty(deviceName))
                return;
            String[] deviceIds = deviceName.split("\\:");
            for (String deviceId : deviceIds) {
                if (TextUtils.isEmpty(pluginFilterVerison) || TextUtils.isEmpty(deviceId))
                    continue;
                ContentValues contentValues = new ContentValues();
                contentValues.put("pluginversion", pluginFilterVerison);
                contentValues.put("deviceid", deviceId);
                if (!queryPluginGraySupport(pluginFilterVerison, deviceId)) {
                    mSettingsObserver.insert(URI_GRAY_RELEASE_PLUGIN_INFO, contentValues);
                } else {
                    String[] selectionArgs = { pluginFilterVerison, deviceId };
                    mSettingsObserver.update(URI_GRAY_RELEASE_PLUGIN_INFO, contentValues, "pluginversion = ? and deviceid = ? ", selectionArgs);
                }
            } 
        } catch (Exception e) {
        }
    }

    /**
     * Makes the device table rows for one plugin version match the array: existing rows, in cursor
     * order, are overwritten by id, extra ids are inserted and leftover rows are deleted. With two
     * rows and ids a, b, c, both rows are updated and c is inserted; with three rows and only a,
     * the first row is updated and the other two are deleted.
     */
    private void updateOrInsert(String pluginVersion, String[] deviceIds) {
        if (TextUtils.isEmpty(pluginVersion))
            return;
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("pluginversion", pluginVersion);
            String[] selectionArgs = new String[] { pluginVersion };
            cursor = mSettingsObserver.query(URI_DEVICE_PLUGIN_INFO, null, "pluginversion = ?", selectionArgs, null);
            if (cursor == null) {
                Log.e(TAG, "updateOrInsert query failed!");
                return;
            }
            if (cursor.moveToFirst()) {
                int index = 0;
                boolean cursorEnd = false;
                // reuse the existing rows first
                while (index < deviceIds.length) {
                    String deviceId = deviceIds[index++];
                    Log.i(TAG, "updateOrInsert 1 headsetPlugin detail data " + pluginVersion + " deviceid:" + deviceId);
                    // Empty ids are skipped without using up a row, so the row stays for the next
                    // id.
                    if (TextUtils.isEmpty(deviceId))
                        continue;
                    values.put("deviceid", deviceId);
                    String[] idArgs = { "" + cursor.getInt(cursor.getColumnIndex("id")) };
                    int updated = mSettingsObserver.update(URI_DEVICE_PLUGIN_INFO, values, "id = ? ", idArgs);
                    // The update targets one id, so any other count stops the reconcile and leaves
                    // the table part-way changed.
                    if (updated != 1) {
                        Log.e(TAG, "unexpected number of update row: " + updated);
                        return;
                    }
                    if (!cursor.moveToNext()) {
                        cursorEnd = true;
                        break;
                    }
                }
                if (index < deviceIds.length) {
                    // more values than rows: insert the rest
                    while (index < deviceIds.length) {
                        String deviceId = deviceIds[index++];
                        Log.i(TAG, "updateOrInsert 2 headsetPlugin detail data " + pluginVersion + " deviceid:" + deviceId);
                        if (TextUtils.isEmpty(deviceId))
                            continue;
                        values.put("deviceid", deviceId);
                        mSettingsObserver.insert(URI_DEVICE_PLUGIN_INFO, values);
                    }
                    return;
                }
                // The cursor ran out exactly as the last id was written, so no rows are left to
                // delete.
                if (cursorEnd)
                    return;
                // more rows than values: delete the remaining rows
                do {
                    String[] idArgs = { "" + cursor.getInt(cursor.getColumnIndex("id")) };
                    int deleted = mSettingsObserver.delete(URI_DEVICE_PLUGIN_INFO, "id = ? ", idArgs);
                    if (deleted != 1) {
                        Log.e(TAG, "unexpected number of delete row: " + deleted);
                        return;
                    }
                } while (cursor.moveToNext());
                return;
            }
            // No rows held this version yet, so every non-empty id is inserted.
            for (String deviceId : deviceIds) {
                if (TextUtils.isEmpty(deviceId))
                    continue;
                values.put("deviceid", deviceId);
                mSettingsObserver.insert(URI_DEVICE_PLUGIN_INFO, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOrInsert catch:", e);
        } finally {
            closeQuietly(cursor);
        }
    }
    
    /**
     * Unregisters the observer and drops the context and resolver; afterwards register and
     * parseCloudData do nothing, since both check for a context.
     */
    public void cleanUp() {
        try {
            if (mContext != null && mObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
            mContext = null;
            mSettingsObserver = null;
        } catch (Exception ex) {
            Log.e(TAG, "clean ");
        }
    }
    
    /**
     * Reads entries under the "btheadsetplugin" key; an empty or null list leaves the tables and
     * the flag as they are.
     */
    public void parseCloudData() {
        try {
            Log.d(TAG, "parse data");
            if (mContext != null) {
                List list = MiuiSettings.SettingsCloudData.getCloudDataList(mContext.getContentResolver(), "btheadsetplugin");
                if (list != null && list.size() != 0) {
                    parseCloudDataInternal(list, null);
                    return;
                }
                Log.e(TAG, "headsetPlugin empty data");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Makes sure the resolver is set before the loader starts, then returns at once while the
     * loader runs on its own thread.
     */
    public void parseCloudDataFromFDS() {
        if (mSettingsObserver == null)
            mSettingsObserver = mContext.getContentResolver();
        new Thread(new SettingsCloudLoader(this)).start();
    }
    
    /**
     * Works only once until cleanUp clears mObserver; it watches the cloud data notify uri and its
     * descendants, then parses the current data right away.
     */
    public void register() {
        Log.d(TAG, "register");
        try {
            if (mContext != null && mObserver == null) {
                mObserver = new SettingsCloudObserver(this, null);
                mSettingsObserver = mContext.getContentResolver();
                mContext.getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, mObserver);
                parseCloudData();
            }
        } catch (Exception ex) {
            Log.e(TAG, "error " + ex);
        }
    }

    // Reached by the loader that runs on its own thread.
    static Context getContext(SettingsPluginCloud cloud) {
        // Gives null after cleanUp has run.
        return cloud.mContext;
    }

    /**
     * The list is final, so every caller gets the same instance.
     */
    static List getTempList(SettingsPluginCloud cloud) {
        return cloud.mTemp;
    }

    /**
     * Runs the private parse on the caller's thread, so it reaches the provider from the loader's
     * thread.
     */
    static void forwardParseCloudData(SettingsPluginCloud cloud, List datas, JSONObject data) {
        cloud.parseCloudDataInternal(datas, data);
    }
}
