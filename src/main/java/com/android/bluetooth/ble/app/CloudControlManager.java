/*
 * Keeps fast-connect feature switches and downloadable device resources in step with cloud
 * configuration. startSyncCloudData is the entry point: updateCloudControlInfo reads the cloud
 * settings list, applies several global switches and compares the cloud versions with the local
 * resource_record.xml to produce a numeric status. The switch on that status either parses the XML
 * and asks the download manager for resources, or parses it and runs onResourceExtractFinish,
 * which reads a series of JSON files under fc_resources and writes most results into system
 * settings or properties. Most JSON readers gate the same way: build time, build type, device
 * list, exclusions and a locally bundled version integer. The static fields REGION, DELAY_MILLIS
 * and mLocalFCVersion are shared by all instances and are rewritten while parsing, and the static
 * ...For accessors let the listener and loader classes reach private methods.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.provider.MiuiSettings.SettingsCloudData.CloudData;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.headset.BluetoothPluginCloud;
import com.android.bluetooth.ble.app.headset.SettingsPluginCloud;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudControlManager {
    private static final String TAG = "MiuiCloudControl";
    /**
     * The three debug flags are read once per instance when it is built, so changing the log level
     * later has no effect until a new manager is created. DEBUG lets per-record logging through,
     * DEBUG_TEST also admits type 0 records in parseCloudControlXml, and DEBUG_UPDATE forces
     * startSyncCloudData onto the download path.
     */
    private boolean DEBUG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private boolean DEBUG_TEST = Log.isLoggable("MiuiFastConnectTest", Log.VERBOSE);
    private boolean DEBUG_UPDATE = Log.isLoggable("MiuiFastConnectUpdate", Log.VERBOSE);
    /**
     * Computed once per process from the calling user's handle. parseLastDisconnectedLocationData
     * puts it before "#enablebtlocation", so each user gets a separate global key.
     */
    public static final int userHashCode = android.os.Process.myUserHandle().hashCode();

    /**
     * Raw map from a deviceId string to the Boolean "disabled" value of each record accepted by
     * parseCloudControlXml. It is cleared and refilled under the instance lock and read by
     * getDeviceEnabled, which returns null for ids not in it.
     */
    private HashMap mDeviceMap;
    /**
     * Created in the field initializer, so it receives this before the constructor body has set
     * mService and the paths. startSyncCloudData registers it with the download manager on every
     * call.
     */
    private ConnectionListener mCallback = new CloudDownloadListener(this);
    private String mResourceRoot;
    private String mCloudControlXmlPath;
    private String mResourceRecordPath;
    private MiuiFastConnectService mService;
    private DeviceResourceDownloadManager mDownloadManager;

    private boolean mHasCloudData;
    /**
     * Last fallback bucket: the sync branches use it only when resource_record.xml yields neither
     * bucket_encrypt nor bucket for record 00000000.
     */
    private String mDefaultBucket = "bluetoothencrypt";
    /**
     * Set in updateCloudControlInfo only after checkCloudControlStatus returns 0, so on paths that
     * return earlier it keeps its previous value, false at first.
     */
    private boolean mAutoUpdateData;
    private boolean mUseDistanceCorrection = false;
    private int mDelaySyncTime = 7;
    private boolean mScanIgnore24G;
    private boolean mScanIgnoreA2dpPlay;
    /**
     * Static and starting at 0, so it is shared by every instance for the life of the process.
     * updateCloudControlInfo and parseCloudDataInternal each apply preloadFeature only when their
     * version is not below it and then raise it, so an older version seen later is skipped.
     */
    private static int mLocalFCVersion;
    /**
     * Default equals ten times the per-day factor used when record 00000000 supplies
     * delay_sync_time. Both sync branches compare the age of resource_record.xml with it to decide
     * whether to download again.
     */
    static long DELAY_MILLIS = 864000000L;
    /**
     * Replaced by the region of record 00000000 whenever that is non-empty. startSyncCloudData
     * checks it with isRegionAllowed before forcing a download.
     */
    static String REGION = "[ALL]";
    private String mLc3State = "false";

    private static final String LOCATION_FEATURE_VERSION = "location_feature_version";

    /**
     * Starts true so the first cloud-triggered sync runs. parseCloudControlXml then copies it from
     * record 00000000, and while it is false startSyncCloudData returns at once for calls with
     * cloudControl set.
     */
    private boolean mActivePull = true;
    private String mWhitelistPath;

    /**
     * Returns a path relative to the app data directory, without a root: callers prepend
     * getDataDir(). The result is "/files/fc_resources/00000101/fc_device_classify.json".
     */
    private String getDeviceClassifyPath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append("files");
        sb.append("/");
        sb.append("fc_resources");
        sb.append("/");
        sb.append("00000101");
        sb.append("/");
        sb.append("fc_device_classify.json");
        return sb.toString();
    }

    /**
     * Reads an integer resource of this package by name. The body returns -1 when lookup fails:
     * getIdentifier gives 0 for an unknown name, getInteger then throws, and the catch keeps -1.
     * Callers treat -1 as no local version bundled.
     */
    private int getCloudVersion(Context context, String resname) {
        int cloudVersion = -1;
        try {
            String valueOf = resname;
            cloudVersion = context.getResources().getInteger(context.getResources().getIdentifier(valueOf, "integer", mService.getPackageName()));
            Log.d(TAG, "FeatureCloudVersion, " + resname + "=" + cloudVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudVersion;
    }

    /**
     * Same relative-path pattern as getDeviceClassifyPath, ending in fc_tv_calibrate.json;
     * fetchAndParseTvCalibrate prepends the data directory.
     */
    private String getTvCalibratePath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append("files");
        sb.append("/");
        sb.append("fc_resources");
        sb.append("/");
        sb.append("00000101");
        sb.append("/");
        sb.append("fc_tv_calibrate.json");
        return sb.toString();
    }

    /**
     * Looks up one child value of a device record in resource_record.xml, reparsing the file on
     * every call. The record is the element named "device_" plus the id, for example
     * device_00000000. A value is returned only when the record's type is 2, 3 or 4; any other
     * type, a missing record or key, or unreadable XML gives null. The sync code relies on that
     * null to fall back to other keys or to skip a request.
     */
    private synchronized String getDeviceXmlValue(String deviceId, String key) {
        Document document = loadCloudControlXml(new File(mResourceRecordPath));
        if (document == null) {
            Log.e(TAG, "getBucketByDeviceId document null");
            return null;
        }

        Element rootNode = (Element) document.getElementsByTagName("cloudControlRecord").item(0);
        if (rootNode == null) {
            Log.e(TAG, "getBucketByDeviceId root node null error!");
            return null;
        }

        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "getBucketByDeviceId rootElement null");
            return null;
        }

        try {
            String device = "device_" + deviceId;
            // When no record has this name, item(0) is null and the next line throws; the catch
            // below turns that into the null result.
            Element deviceElement = (Element) rootElement.getElementsByTagName(device).item(0);

            int devType = Integer.parseInt(deviceElement.getElementsByTagName(
                    "type").item(0).getTextContent());
            if (devType == 2  || devType == 3 || devType == 4) {
                return deviceElement.getElementsByTagName(key).item(0).getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same relative-path pattern, ending in fc_xiaoai_scan.json, used by the scan-enable reader
     * near the end of the class.
     */
    private String getXiaoaiScanPath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append("files");
        sb.append("/");
        sb.append("fc_resources");
        sb.append("/");
        sb.append("00000101");
        sb.append("/");
        sb.append("fc_xiaoai_scan.json");
        return sb.toString();
    }

    /**
     * Applies the LC3 switches from the chosen cloud entry. getString throws when lc3State is
     * missing, so lc3Enable is then left untouched. The second key is written only when its value
     * is exactly "false", and a missing lc3CGState throws after lc3Enable has already been
     * written.
     */
    private void handleLc3Cloud(JSONObject object) {
        try {
            mLc3State = object.getString("lc3State");
            Log.d(TAG, "handleLc3Cloud is " + object);
            // Any value other than the exact string "true" turns the feature off, so "True" or "1"
            // both write "false".
            if (mLc3State != null && mLc3State.equals("true")) {
               Settings.Global.putString(mService.getContentResolver(), "lc3Enable", "true");
               
            } else {
               Settings.Global.putString(mService.getContentResolver(), "lc3Enable", "false");
            }

            if ("false".equals(object.getString("lc3CGState"))) {
                Settings.Global.putString(mService.getContentResolver(), "lc3CGState", "false");
            }
        } catch(Exception e) {
            Log.d(TAG, "handleLc3Cloud failed " + e);
        }
    }

    /**
     * Called only when the cloud list is empty, so a device that has no cloud entry still gets
     * lc3Enable set to "true".
     */
    private void handleNoLc3Cloud() {
        try {
            Log.d(TAG, "enter handleNoLc3Cloud");
            Settings.Global.putString(mService.getContentResolver(), "lc3Enable", "true");
        } catch(Exception e) {
            Log.d(TAG, "handleNoLc3Cloud failed " + e);
        }
    }

    /**
     * Cloud control
     * {
     *     "enableSpatialAudio": "true"或"false"
     * }
     */
    private void handleSpatialAudioCloud(JSONObject object) {
        try {
            // A missing key counts as enabled. When the key is present, any value other than the
            // exact string "true" writes "false".
            if (object.has("enableSpatialAudio")) {
                String enableSpatialAudio = object.getString("enableSpatialAudio");
                Log.d(TAG, "cloud enableSpatialAudio :" + enableSpatialAudio);
                if (enableSpatialAudio != null && enableSpatialAudio.equals("true")) {
                    Settings.Global.putString(mService.getContentResolver(), "enableSpatialAudio", "true");
                } else {
                    Settings.Global.putString(mService.getContentResolver(), "enableSpatialAudio", "false");
                }
            } else {
                Settings.Global.putString(mService.getContentResolver(), "enableSpatialAudio", "true");
            } 
        } catch(Exception e) {
            Log.d(TAG, "handleSpatialAudio failed " + e);
        }
    }
    
    /**
     * Maps the running build to "dev" or "stable" and looks for that exact string in the array. A
     * null array rejects, so a cloud file without buildType never passes.
     */
    private boolean isBuildTypeAllowed(JSONArray buildTypes) {
        if (buildTypes == null) {
            return false;
        }

        String buildType = Constants.isDevelopmentVersion ? "dev" : "stable";
        for (int i = 0; i < buildTypes.length(); i++) {
            if (buildType.equals(buildTypes.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive membership test on string entries. It returns false for a null array
     * or an empty element, and a failing getString (for example, a non-string entry) also ends
     * with false, as long as no earlier entry matched.
     */
    private boolean arrayContains(JSONArray jsonArray, String element) {
        boolean contains = false;
        try {
            if (jsonArray == null || TextUtils.isEmpty(element)) {
                return false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                if (TextUtils.equals(jsonArray.getString(i), element)) {
                    contains = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contains;
    }

    /**
     * Makes sure mResourceRoot is a directory before parsing, because other readers write under
     * it. If a plain file has that name it is deleted and the directory is created again. Only an
     * existing, non-empty file is parsed; a missing or empty file, or any parser error, gives
     * null.
     */
    private Document loadCloudControlXml(File xmlFile) {
        Document doc = null;

        if (xmlFile == null) {
            return null;
        }

        boolean rootExists = true;
        File root = new File(mResourceRoot);
        try {
            // Both steps feed rootExists: a failed delete or mkdir stops here with null. A
            // SecurityException leaves rootExists at its earlier value.
            if (root.exists() && !root.isDirectory()) {
                rootExists = root.delete();
            }
            if (rootExists && !root.exists()) {
                rootExists = root.mkdir();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        if (!rootExists) {
            Log.e(TAG, "loadCloudControlXml folder fc_resources not exists");
            return null;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Skipping empty files avoids a parser exception on a zero-length record left by an
            // interrupted write; the caller sees the same null as for a missing file.
            if (xmlFile.exists() && xmlFile.length() != 0) {
                doc = db.parse(xmlFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Reads mResourceRoot/00000101/<fileStrPath> and returns only the object stored under keyStr.
     * A missing key, a missing or non-writable file, or bad JSON all give null. Lines are joined
     * without separators, which is enough for JSON whose tokens do not span lines.
     */
    private JSONObject readCloudData(String fileStrPath, String keyStr) {
        JSONObject jsonObj = null;
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            StringBuilder jsonStr = new StringBuilder();
            String filePath = mResourceRoot + "/" + "00000101" + "/" + fileStrPath;
            File aFile = new File(filePath);
            // The file must be writable as well as present; a read-only copy is treated like a
            // missing one.
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null!" + fileStrPath);
                return null;
            }
            fis = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            String jsonData = null;
            while ((jsonData = reader.readLine()) != null) {
                jsonStr = jsonStr.append(jsonData);
            }
            jsonObj = new JSONObject(jsonStr.toString());
            // optJSONObject gives null when keyStr is absent or is not an object, so callers only
            // need one null check.
            jsonObj = jsonObj.optJSONObject(keyStr);
        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }
        return jsonObj;
    }

    /**
     * Allows a remote region when it equals the local tag, when it is "[ALL]", or when it is
     * "[GLOBAL]" and the local tag is anything except "[CN]". For example, local "[CN]" with
     * remote "[GLOBAL]" is refused, while any other local tag with "[GLOBAL]" is allowed.
     */
    private boolean isRegionAllowed(String remoteRegion) {
        String localRegion = BluetoothUtil.getRegionTag();
        if (remoteRegion.equals(localRegion)
                || "[ALL]".equals(remoteRegion)
                || (!"[CN]".equals(localRegion)
                        && "[GLOBAL]".equals(remoteRegion))) {
            return true;
        }

        return false;
    }

    /**
     * Gate for targeted upgrade data from fc_bt_targeted_upgrade.json. It passes only when a local
     * base version is bundled and the cloud version does not exceed it, the cloud build time is
     * not later than this build, the build type is listed, and a devices array is present. Any
     * exception, such as a missing buildTime, gives false.
     */
    private boolean checkNewVersionUpgrade(JSONObject neededData) {
        try {
            if (neededData == null) {
                Log.d(TAG, "newVersionUpgrade: object is null");
                return false;
            }

            int majorVersion = neededData.optInt("version");
            int localBaseVersion = getCloudVersion(mService, "new_version_upgrade_base_version");
            // Example: local base 3 with cloud version 3 passes; cloud version 4, or any cloud
            // version when the resource is missing (-1), fails.
            if (localBaseVersion == -1 || majorVersion > localBaseVersion) {
                Log.d(TAG, "newVersionUpgrade: version not fit " + majorVersion);
                return false;
            }

            String buildTime = neededData.getString("buildTime");
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
            // Both times are compared in seconds: the cloud string is parsed with the default time
            // zone and divided by 1000, then compared with the ro.build.date.utc property. When
            // the property is empty, the time check is skipped.
            if (!TextUtils.isEmpty(buildTimeUTC)) {
                long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                    Log.e(TAG, "build time is not permission: " + buildTimeNew  + ", " + buildTimeUTC);
                    return false;
                } else {
                    Log.d(TAG, "build time: " + buildTimeNew  + ", " + buildTimeUTC);
                }
            }

            if (!isBuildTypeAllowed(neededData.optJSONArray("buildType"))) {
                Log.w(TAG, "newVersionUpgrade: buildType not support!");
                return false;
            }

            String device = BluetoothUtil.getProductDevice();
            JSONArray devices = neededData.optJSONArray("devices");
            if (devices == null) {
                Log.w(TAG, "newVersionUpgrade: Not define supported devices!");
                return false;
            }

            // Only the first entry of devices is examined. It must be this product, or "all" with
            // the product not in exclude. An empty array skips the block and allows every device.
            if (devices.length() > 0) {
                if (device.equals(devices.optString(0))) {
                    Log.d(TAG, "newVersionUpgrade: device is allowed");
                } else if ("all".equals(devices.optString(0))) {
                    JSONArray excludeProduct = neededData.optJSONArray("exclude");
                    Log.d(TAG, "newVersionUpgrade: excludeDevices " + excludeProduct);
                    if (excludeProduct != null && arrayContains(excludeProduct, device)) {
                        Log.w(TAG, "newVersionUpgrade: cloud not permit");
                        return false;
                    }
                } else {
                    Log.w(TAG, "newVersionUpgrade: cloud data not set allowed");
                    return false;
                }
            }
            Log.w(TAG, "newVersionUpgrade: cloud data allowed");

            return true;
        } catch (Exception e) {
            Log.e(TAG, "newVersionUpgrade failed " + e);
        }

        return false;
    }

    /**
     * Synchronized so that it cannot run while releaseDownloadManager is clearing the field.
     * Status reports are dropped once the manager has been released.
     */
    private synchronized void notifyDownloadManager(String deviceId, int status) {
        if (mDownloadManager != null) {
            mDownloadManager.onResourceStatus(deviceId, status);
        }
    }

    /**
     * Decides the sensor-jar switch from fc_ble_sensor.json. Outside the "[CN]" region it writes 0
     * without reading the file. Otherwise the switch is 1 only when the file exists and passes the
     * build-time, base-version and device checks; an empty or missing file writes 0.
     * parseBleSensorCallReminder runs right after this in onResourceExtractFinish and writes the
     * same key, so its result wins whenever it writes.
     */
    private void parseBleSensorCloudControl() {
        Log.d(TAG, "parseBleSensorCloudControl");
        try {
            String localRegion = BluetoothUtil.getRegionTag();
            Log.d(TAG, "parseBleSensorCloudControl localRegion = " + localRegion);
            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mService.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }

            final String filePath = mService.getDataDir().getAbsolutePath() + "/files/fc_resources/00000101/fc_ble_sensor.json";
            String jsonStr = readTextFile(filePath);

            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                Log.d(TAG, "parseBleSensorCloudControl: obj = " + json.toString());
                String buildTime = json.optString("buildtime");
                String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
                String product = BluetoothUtil.getProductDevice();

                if (!TextUtils.isEmpty(buildTime)) {
                    long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                    if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                        Log.e(TAG, "build time is not permission remoteDate: " + buildTimeNew  + " buildStamp: " + buildTimeUTC);
                        Settings.Global.putInt(mService.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
                        return;
                    } else {
                        Log.d(TAG, "parseBleSensorCloudControl build time: " + buildTimeNew  + ", " + buildTimeUTC);
                    }
                }

                int baseVersion = json.optInt("baseVersion");
                int locVersion = getCloudVersion(mService, "ble_sensor_version");
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                // The switch stays off when the local ble_sensor_version is below baseVersion
                // (including -1 when unbundled), when neither "all" nor this product is listed, or
                // when the product is excluded. Example: baseVersion 2 with local 2 passes; local
                // 1 fails.
                if (locVersion < baseVersion || devices == null ||
                        !(arrayContains(devices, "all") || arrayContains(devices, BluetoothUtil.getProductDevice())) ||
                        exclude_devices != null && arrayContains(exclude_devices, BluetoothUtil.getProductDevice())) {

                    Settings.Global.putInt(mService.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
                    return;
                }
                Settings.Global.putInt(mService.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 1);
                return;
            }

            Settings.Global.putInt(mService.getContentResolver(), "BLE_SENSOR_JAR_ENABLE", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Variant of the sensor-jar decision for call reminders, reading
     * fc_ble_sensor_call_reminder.json. For a named product that isCallReminderSupported rejects,
     * nothing is written, so the value from parseBleSensorCloudControl stands. In this method, a
     * missing file enables the jar for supported products, unlike the general reader.
     */
    private void parseBleSensorCallReminder() {
        Log.d(TAG, "parseBleSensorCloudControlForCallReminder");
        try {
            String localRegion = BluetoothUtil.getRegionTag();
            String product = BluetoothUtil.getProductDevice();
            Log.d(TAG, "parseBleSensorCloudControlForCallReminder Region:" + localRegion + ",deviceName:" + product);
            // An empty product name skips this early return and continues to the region and file
            // checks.
            if (!TextUtils.isEmpty(product) && !isCallReminderSupported(product)) {
                 Log.d(TAG, "parseBleSensorCloudControlForCallReminder: Do not set key for non specified devices.");
                return;
            }

            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mService.getContentResolver(),
                    "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }

            final String filePath = mService.getDataDir().getAbsolutePath() + "/files/fc_resources/00000101/fc_ble_sensor_call_reminder.json";
            String jsonStr = readTextFile(filePath);

            if (TextUtils.isEmpty(jsonStr)) {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder: Json file is not exist.");
                if (!TextUtils.isEmpty(product) && isCallReminderSupported(product)) {
                    Settings.Global.putInt(mService.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                }
                return;
            }
            JSONObject json = new JSONObject(jsonStr);
            Log.d(TAG, "parseBleSensorCloudControlForCallReminder: obj = " + json.toString());
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
            // The build time is looked up per product: for product "abc" the key is
            // "abcbuildtime". A file without an entry for this product disables the jar.
            String buildTimeString = product + "buildtime";
            String buildTime = json.optString(buildTimeString);
            if (TextUtils.isEmpty(buildTime)) {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder build time is null.");
                Settings.Global.putInt(mService.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }
            long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
            if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                Log.e(TAG, "build time is not permission remoteDate: " + buildTimeNew  + " buildStamp: " + buildTimeUTC);
                Settings.Global.putInt(mService.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            } else {
                Log.d(TAG, "parseBleSensorCloudControlForCallReminder build time: " + buildTimeNew  + ", " + buildTimeUTC);
            }
            int baseVersion = json.optInt("baseVersion");
            int locVersion = getCloudVersion(mService, "ble_sensor_version");
            JSONArray devices = json.getJSONArray("devices");
            JSONArray exclude_devices = json.optJSONArray("exclude_devices");
            if (locVersion < baseVersion || devices == null ||
                    !(arrayContains(devices, "all") || arrayContains(devices, BluetoothUtil.getProductDevice())) ||
                    exclude_devices != null && arrayContains(exclude_devices, BluetoothUtil.getProductDevice())) {

                Settings.Global.putInt(mService.getContentResolver(),
                        "BLE_SENSOR_JAR_ENABLE", 0);
                return;
            }
            Settings.Global.putInt(mService.getContentResolver(),
                    "BLE_SENSOR_JAR_ENABLE", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the in-memory device table from the record XML. mDeviceMap is cleared first. When
     * record 00000000 is marked disabled, the method returns true with the map left empty and
     * Constants.initialized false. Each direct child element must contain deviceId, version,
     * disabled, region, type and build; one malformed record aborts the whole parse with false. In
     * that case the map keeps the records added so far and DeviceIdSets is not updated. With
     * forceUpgrade, eligible records are also passed to the download manager.
     */
    private synchronized boolean parseCloudControlXml(Document document, boolean forceUpgrade) {
        Element deviceElement = null;

        String deviceId;
        int version;
        boolean disable;
        String region;
        int type;
        String build;
        String deviceName;
        String product;
        int rssi;

        boolean allowSync, activePull;
        String bucket;
        boolean useCdn;
        boolean staticSupport;
        String remotePublicKey;
        int fastconnectVersion;
        if (document == null) {
            Log.e(TAG, "parseCloudControlXml document null");
            return false;
        }

        Element rootNode = (Element) document.getElementsByTagName("cloudControlRecord").item(0);
        if (rootNode == null) {
            Log.e(TAG, "parseCloudControlXml root node null error!");
            return false;
        }
        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseCloudControlXml rootElement null");
            return false;
        }

        try {
            // Cleared before the disabled check so a disabled configuration leaves no stale
            // entries for getDeviceEnabled.
            mDeviceMap.clear();

            deviceElement = (Element) rootElement.getElementsByTagName(
                    "device_00000000").item(0);
            // A missing device_00000000 record or disabled tag throws here, and the outer catch
            // returns false.
            boolean disabled = Boolean.parseBoolean(deviceElement.getElementsByTagName(
                    "disabled").item(0).getTextContent());
            Constants.initialized = !disabled;
            if (disabled) {
                Log.e(TAG, "parseCloudControlXml disable dynamic resource");
                return true;
            }

            // Built separately and handed to DeviceIdSets only after every record has parsed, so
            // readers never see a half-built set.
            HashMap mapDevice = new HashMap();
            NodeList deviceList = rootElement.getChildNodes();
            for (int i = 0; i < deviceList.getLength(); i++) {
                Node deviceNode = deviceList.item(i);
                if (deviceNode.getNodeType() != Node.ELEMENT_NODE) {
                    if (DEBUG) {
                        Log.d(TAG, "not an element node: " + i + ", " + deviceNode.getNodeType() + ", " + deviceNode.getNodeName() + ", " + deviceNode.getNodeValue());
                    }
                    continue;
                }

                deviceElement = (Element) deviceNode;
                // Only the first matching descendant of each tag is used. getElementsByTagName
                // searches the whole subtree, so a nested element with the same name would be
                // picked if it comes first.
                deviceId = deviceElement.getElementsByTagName("deviceId").item(0).getTextContent();
                version = Integer.parseInt(deviceElement.getElementsByTagName("version").item(0).getTextContent());
                disable = Boolean.parseBoolean(deviceElement.getElementsByTagName("disabled").item(0).getTextContent());
                region = deviceElement.getElementsByTagName("region").item(0).getTextContent();
                type = Integer.parseInt(deviceElement.getElementsByTagName("type").item(0).getTextContent());
                build = deviceElement.getElementsByTagName("build").item(0).getTextContent();

                deviceName = "";
                product = "[ALL]";
                rssi = -100;
                allowSync = false;
                activePull = false;
                bucket = "";
                useCdn = false;
                staticSupport = false;
                remotePublicKey = null;
                fastconnectVersion = 0;

                // Only types 2, 3 and 4 carry the pairing fields. Other types keep the defaults
                // set above: rssi -100, product "[ALL]", no sync, no key and fastconnect version
                // 0.
                if (type == 2 || type == 3 || type == 4) {
                    deviceName = deviceElement.getElementsByTagName("deviceName").item(0).getTextContent();
                    rssi = Integer.parseInt(deviceElement.getElementsByTagName("rssi").item(0).getTextContent());
                    product = deviceElement.getElementsByTagName("product").item(0).getTextContent();
                    allowSync = Boolean.parseBoolean(deviceElement.getElementsByTagName("allow_sync").item(0).getTextContent());
                    activePull = Boolean.parseBoolean(deviceElement.getElementsByTagName("active_pull").item(0).getTextContent());
                    bucket = deviceElement.getElementsByTagName("bucket").item(0).getTextContent();
                    useCdn = Boolean.parseBoolean(deviceElement.getElementsByTagName("use_cdn").item(0).getTextContent());

                    // static_support is a presence flag: the element's text is never read, so an
                    // empty tag still sets it true.
                    NodeList staticSupportList = deviceElement.getElementsByTagName("static_support");
                    if (staticSupportList != null && staticSupportList.item(0) != null) {
                        staticSupport = true;
                    } else {
                        staticSupport = false;
                    }

                    NodeList remotePublicKeyElement = deviceElement.getElementsByTagName("remote_public_key");
                    if (remotePublicKeyElement != null && remotePublicKeyElement.item(0) != null) {
                        remotePublicKey = remotePublicKeyElement.item(0).getTextContent();
                    } else {
                        remotePublicKey = null;
                    }

                    NodeList fcVersionList = deviceElement.getElementsByTagName("fastconnect_version");
                    Node fcVersion = null;
                    if (fcVersionList != null) {
                        fcVersion = fcVersionList.item(0);
                    }
                    if (fcVersion != null) {
                        fastconnectVersion = Integer.parseInt(fcVersion.getTextContent());
                    } else {
                        fastconnectVersion = 0;
                    }
                } else if (type == 1) {
                    // Type 1 records store the region without brackets, so a region of CN becomes
                    // "[CN]", matching the tags isRegionAllowed compares.
                    region = '[' + region + ']';
                }

                // Record 00000000 holds global settings and is never added to the device tables.
                // Its active_pull is read only when its type is 2, 3 or 4; any other type sets
                // mActivePull to false.
                if ("00000000".equals(deviceId)) {
                    mActivePull = activePull;
                    if (!TextUtils.isEmpty(region)) {
                        REGION = region;
                    }

                    NodeList delaySyncTimeList = deviceElement.getElementsByTagName("delay_sync_time");
                    if (delaySyncTimeList != null) {
                        Node delaySyncTimeNode = delaySyncTimeList.item(0);
                        if (delaySyncTimeNode != null) {
                            // delay_sync_time is in days: a value of 7 gives 7 × 86400000 =
                            // 604800000 ms. The long factor keeps the product from overflowing
                            // int.
                            DELAY_MILLIS = Integer.parseInt(delaySyncTimeNode.getTextContent()) * 86400000L;
                        }
                    }

                    NodeList fpExtendFeatureList = deviceElement.getElementsByTagName("fp_extend_feature");
                    if (fpExtendFeatureList != null) {
                        Node fpExtendFeatureNode = fpExtendFeatureList.item(0);
                        if (fpExtendFeatureNode != null) {
                            try {
                                Settings.Global.putInt(mService.getContentResolver(), "fp_extend_feature", Integer.parseInt(fpExtendFeatureNode.getTextContent()));
                            } catch (Exception e) {
                                Log.d(TAG, "exp " + e);
                            }
                        }
                    }

                    Log.d(TAG, "resource version info" + " bucket: " + mDefaultBucket + ", region: " + REGION + ", delay sync data: " + DELAY_MILLIS);
                    continue;
                }

                // On stable builds, records whose build is not "stable" are skipped; development
                // builds accept every build value.
                if (!"stable".equals(build) && Constants.isStableVersion) {
                    Log.d(TAG, "resource build version: " + build);
                    continue;
                }

                // Types 1 to 4 are always accepted. Type 0 is accepted only with the test logging
                // tag enabled, and every other type is dropped.
                if (!((type == 1 || type == 2 || type == 3 || type == 4)
                        || (DEBUG_TEST && type == 0))) {
                    Log.d(TAG, "resource type: " + type);
                    continue;
                }
    
                if (DEBUG) {
                    Log.d(TAG, "add device: " + deviceId);
                }

                // The stored value is the record's disabled flag, which getDeviceEnabled returns
                // as it stands.
                mDeviceMap.put(deviceId, Boolean.valueOf(disable));

                DeviceIdInfo deviceInfo = new DeviceIdInfo(
                        BluetoothUtil.parseHexPrefix(deviceId),
                        BluetoothUtil.parseHexSuffix(deviceId),
                        rssi, region, product, disable,
                        true, deviceName, false, staticSupport, remotePublicKey, fastconnectVersion);
                mapDevice.put(deviceId, deviceInfo);

                // parse le_audio version
                try {
                    // When the record has no leaudio_support element, item(0) is null and the
                    // parse throws. The catch only logs, so the record keeps its default support
                    // version and no setting is written.
                    NodeList leAudioSupportList = deviceElement.getElementsByTagName("leaudio_support");
                    if (leAudioSupportList != null) {
                        Node leAudioSupportNode = leAudioSupportList.item(0);
                        int supportVersion = Integer.parseInt(leAudioSupportNode.getTextContent());
                        DeviceIdInfo idInfo = (DeviceIdInfo) mapDevice.getOrDefault(deviceId, null);
                        idInfo.setSupportVersion(supportVersion);

                        Settings.Global.putInt(mService.getContentResolver(), "fp_leaudio_support" + deviceId, supportVersion);
                    }
                } catch (Exception e) {
                    Log.d(TAG, deviceId + "has not get leaudio support value");
                }

                // A download is requested only during a forced sync, for records that allow sync
                // and active pull and whose region passes isRegionAllowed. Types other than 2 to 4
                // never qualify because allowSync stays false for them.
                if (forceUpgrade && allowSync && activePull && mDownloadManager != null && isRegionAllowed(region)) {
                    ResourceRequest request = new ResourceRequest(deviceId, version, disable, true,
                            bucket, useCdn, staticSupport, remotePublicKey);
                    mDownloadManager.checkNeedDownloadResource(request);
                }
            }

            // Reached only when every record parsed, replacing the custom device set in one call.
            DeviceIdSets.getInstance().setCustomSets(mapDevice);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies the common switches from fc_common.json. The RSSI threshold is written only when
     * non-zero, and the voip and fastConnectV5 blocks are forwarded whatever the version.
     * preloadFeature is applied only when the file's version is at least mLocalFCVersion. Each
     * later optional value has a default, so a sparse file still writes the time threshold and the
     * charge flag.
     */
    private void parseCloudDataInternal(JSONObject jsonObj) {
        try {
            if (jsonObj == null) {
                Log.d(TAG, "parseCloudDataInternal: cloudData is null");
                return;
            }
            int remoteVersion = jsonObj.optInt("version");
            Log.d(TAG, "parseCloudDataInternal remoteVersion: " + remoteVersion + ", localFCVersion: " + mLocalFCVersion + "data = " + jsonObj.toString());
            int fcScanRssi = jsonObj.optInt("fcBleScanRssi", 0);
            Log.d(TAG, "parseCloudDataInternal: rssiThreashold" + fcScanRssi);
            if (fcScanRssi != 0) {
                Settings.Global.putInt(mService.getContentResolver(), "mi_fc_ble_scan_rssi_threahold", fcScanRssi);
            }

            updateVoipShortcutCloud(jsonObj.optJSONObject("voipShortcut"));
            updateFastConnectV5Cloud(jsonObj.optJSONObject("fastConnectV5"));

            // Equal versions pass, so rereading the same file applies preloadFeature again; a
            // lower version leaves the earlier result in place.
            if (remoteVersion >= mLocalFCVersion) {
                mLocalFCVersion = remoteVersion;
                updatePreloadFeature(jsonObj.optJSONObject("preloadFeature"));
            } else {
                Log.e(TAG, "parseCloudDataInternal: skip update, fc_common old!");
            }
            mUseDistanceCorrection = jsonObj.optBoolean("useDistanceCorrection", false);

            // Written unconditionally, so a file without the key resets the setting to 5000.
            int timeThreasHold = jsonObj.optInt("timeThreashold", 5000);
            Log.d(TAG, "parseCloudDataInternal: timeThreashold = " + timeThreasHold);
            Settings.Global.putInt(mService.getContentResolver(), "TIME_THREASHOLD", timeThreasHold);

            boolean openWirelessCharge = jsonObj.optBoolean("openWirelessCharge", true);
            Log.d(TAG, "openWirelessCharge is " + openWirelessCharge);
            Log.d(TAG, "DeviceNickName.getTargetProduct() is " + DeviceNickNameUtils.isTargetProduct(mService));
            // Both the cloud flag (default true) and the device nickname check must hold;
            // otherwise the charge setting is written as 0.
            if (openWirelessCharge && DeviceNickNameUtils.isTargetProduct(mService)) {
                Settings.Global.putInt(mService.getContentResolver(), "OPEN_WIRELESS_CHARGE", 1);
                Log.d(TAG, "set openWirelessCharge true ");
            } else {
                Settings.Global.putInt(mService.getContentResolver(), "OPEN_WIRELESS_CHARGE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the record XML has been parsed without a forced upgrade, and also through
     * onResourceExtractFinishFor. It refreshes the nearby service's lists, then runs each cloud
     * reader in a fixed order. Each reader catches its own errors, so one bad file does not stop
     * the rest, but an exception from the nearby or plugin calls skips everything after it. The
     * order matters where readers share a key: the call-reminder reader runs after the general
     * sensor reader and overwrites it.
     */
    private void onResourceExtractFinish() {
        try {
            MiuiNearbyService nearbyService = MiuiNearbyService.getNearbyService();
            if (nearbyService != null) {
                nearbyService.fetchAndParseList();
                nearbyService.ParseBtHalfOnResource();
            }

            if (mService != null) {
                Log.e(TAG, "onResourceExtractFinish: update plugin cloud");
                // Requires mService, so the plugin and split updates are skipped while the service
                // reference is null.
                MultiFeatureManager.getInstance(mService).updateSplit();
                // start settings plugin cloud
                new SettingsPluginCloud(mService).parseCloudDataFromFDS();
                // start bluetooth plugin cloud
                new BluetoothPluginCloud(mService).parseCloudDataFromFDS();
                parseLocalCommonCloud();

                // Runs PluginConfigLoader on a new thread and returns at once, so its work may
                // overlap the readers that follow.
                startCloudFetchThread();
                parseMultiConnectCloudControl();
                parseLastDisconnectedLocation();
                parseNewVersionUpgradeCloudControl();
                updateBluetoothPermissionSwitch();
                fetchAndParseTvCalibrate();
                parseBleSensorCloudControl();
                parseBleSensorCallReminder();
                parseTrackStateCloudControl();

                fetchAndParseXiaoAiScan();
                fetchAndParseSnState();
                // cloud data report
                fetchAndParseSdpDataReport();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fc_common.json from the folder selected below and passes the parsed object to
     * parseCloudDataInternal. A missing or non-writable file returns quietly, and a parse error is
     * only logged.
     */
    private void parseLocalCommonCloud() {
        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            StringBuilder jsonStr = new StringBuilder();
            // Constants.isEnabled reads the same file name from the 00000101 folder instead
            // of 00000100.
            String filePath = mResourceRoot + "/" + "00000100" + "/" + "fc_common.json";
            if (Constants.isEnabled) {
                filePath = mResourceRoot + "/" + "00000101" + "/" + "fc_common.json";
            }
            File aFile = new File(filePath);
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null!");
                return;
            }
            fis = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            String jsonData = null;
            while ((jsonData = reader.readLine()) != null ) {
                jsonStr = jsonStr.append(jsonData);
            }
            JSONObject jsonObject = new JSONObject(jsonStr.toString());
            parseCloudDataInternal(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Turns the result of isHeadsetPermissionSwitchEnabled into 1 or 0 in Settings.Secure rather
     * than Settings.Global, so readers must look there.
     */
    private void updateBluetoothPermissionSwitch(){
        try {
            boolean enableSwitch = isHeadsetPermissionSwitchEnabled();
            int status = enableSwitch ? 1 : 0;
            Settings.Secure.putInt(mService.getContentResolver(), "mi_headset_permission_switch", status);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fc_last_disconnected_location.json from the same 00000100/00000101 folder choice as
     * the other readers and passes its lastdisconnectedlocation object on. A missing file leaves
     * the per-user location setting as it was.
     */
    private void parseLastDisconnectedLocation() {
        Log.w(TAG, "parseLastDisconnectedLocationCloudControl");
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            String filePath = mResourceRoot + "/" + "00000100" + "/" + "fc_last_disconnected_location.json";
            if (Constants.isEnabled) {
                filePath = mResourceRoot + "/" + "00000101" + "/" + "fc_last_disconnected_location.json";
            }
            File aFile = new File(filePath);
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null! fc_last_disconnected_location");
                return;
            }
            inputStream = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String jsonData = null;
            StringBuilder result = new StringBuilder();

            while ((jsonData = reader.readLine()) != null ) {
                result.append(jsonData);
            }
            JSONObject jsonObject = new JSONObject(result.toString());
            JSONObject deviceJsonObject= jsonObject.optJSONObject("lastdisconnectedlocation");
            parseLastDisconnectedLocationData(deviceJsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Decides the per-user location switch. It writes "false" when the cloud build time is later
     * than this build. Otherwise it writes "true" only when the bundled location_feature_version
     * exists and is at least the cloud version, a buildtype entry matches this build, and the
     * product is not excluded. Every other path writes "false", except exceptions such as a
     * missing buildtype array, which leave the setting unchanged.
     */
    private void parseLastDisconnectedLocationData(JSONObject jsonObj){
        try {
            if (jsonObj == null) {
                Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: cloudData is null");
                return;
            }
            int remoteVersion = jsonObj.optInt("version");
            Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal" + "remoteVersion: " + remoteVersion  + "data = " + jsonObj.toString());

            String locationBuildTime = jsonObj.optString("buildTime");
            String locationBuildTimeUTC = SystemProperties.get("ro.build.date.utc");

            // An empty build-date property skips the time check; an unparsable cloud time throws
            // and the catch leaves the setting as it was.
            if (!TextUtils.isEmpty(locationBuildTimeUTC)) {
                long locationBuildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(locationBuildTime).getTime() / 1000;
                if (locationBuildTimeNew > Long.parseLong(locationBuildTimeUTC)) {
                    Log.e(TAG, "parseLastDisconnectedLoctionCloudDataInternal build time is not permission: " + locationBuildTimeNew  + ", " + locationBuildTimeUTC);
                    Settings.Global.putString(mService.getContentResolver(), userHashCode + "#enablebtlocation", "false");
                    return;
                } else {
                    Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal build time: " + locationBuildTimeNew  + ", " + locationBuildTimeUTC);
                }
            }

            // update feature
            int locationFeatureVersion = getCloudVersion(mService, LOCATION_FEATURE_VERSION);

            // Example: bundled version 2 accepts cloud versions up to 2; with no bundled version
            // (-1) the loop is skipped and "false" is written.
            if (locationFeatureVersion != -1 && remoteVersion <= locationFeatureVersion) {
                Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: enable " + jsonObj.optInt("enable", 0));
                JSONArray buildTypesArray = jsonObj.optJSONArray("buildtype");
                JSONArray devices = jsonObj.optJSONArray("devices");
                JSONArray excludeDevices = jsonObj.optJSONArray("exclude");
                Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: excludeDevices " + excludeDevices);
                boolean isDevelopmentVersion = Constants.isDevelopmentVersion;
                String buildType = isDevelopmentVersion ? "dev" : "stable";
                // Each buildtype entry equal to the running build type leads to the same product
                // checks; the first one that is not excluded writes "true" and returns.
                for (int i = 0; i < buildTypesArray.length(); i++) {
                    String value = buildTypesArray.optString(i);
                    if (!buildType.equals(value)) {
                        continue;
                    }
                    if (devices != null && (arrayContains(devices, "all") || arrayContains(devices, BluetoothUtil.getProductDevice()))) {
                        Log.d(TAG, "parseLastDisconnectedLoctionCloudDataInternal: devices,true !!!");
                    }
                    if (excludeDevices != null && arrayContains(excludeDevices, BluetoothUtil.getProductDevice())){
                        continue;
                    } 
                    Log.d(TAG, "cloud permit!!!");
                    Settings.Global.putString(mService.getContentResolver(),  userHashCode + "#enablebtlocation", "true");
                    return;                           
                }

            } 
            Settings.Global.putString(mService.getContentResolver(),  userHashCode + "#enablebtlocation", "false");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads fc_multi_connect.json and passes its multiconnect object on. Outside "[CN]" the switch
     * is forced to 0 before any file access; a missing file keeps the last written value.
     */
    private void parseMultiConnectCloudControl() {
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            final String localRegion = BluetoothUtil.getRegionTag();

            Log.d(TAG, "parseMultiConnectCloudControl localRegion = " + localRegion);

            if (!"[CN]".equals(localRegion)) {
                Settings.Global.putInt(mService.getContentResolver(), "mi_fc_multiconnect", 0);
                return;
            }

            StringBuilder jsonStr = new StringBuilder();
            String filePath = mResourceRoot + "/" + "00000100" + "/" + "fc_multi_connect.json";
            if (Constants.isEnabled) {
                filePath = mResourceRoot + "/" + "00000101" + "/" + "fc_multi_connect.json";
            }
            File aFile = new File(filePath);
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null! fc_multi_connect");
                return;
            }
            fis = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            String jsonData = null;
            while ((jsonData = reader.readLine()) != null ) {
                jsonStr = jsonStr.append(jsonData);
            }
            JSONObject jsonObject = new JSONObject(jsonStr.toString());

            JSONObject multiConnectObj= jsonObject.optJSONObject("multiconnect");
            parseMultiConnectCloudData(multiConnectObj);
        } catch (Exception e) {
            Log.e(TAG, "updateSplit: e: " + e.toString());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Decides the multi-connect switch. It writes 0 when the cloud build time is later than this
     * build or the version gate below fails. Otherwise the first buildtype entry that matches this
     * build decides: 1 when devices lists "all" or this product and the product is not excluded.
     * If no entry passes, 0 is written. A missing buildtype array throws and leaves the switch
     * unchanged.
     */
    private void parseMultiConnectCloudData(JSONObject jsonObj) {
        try {
            if (jsonObj == null) {
                Log.d(TAG, "parseMultiConnectCloudDataInternal: cloudData is null");
                return;
            }
            int remoteVersion = jsonObj.optInt("version");
            Log.d(TAG, "parseMultiConnectCloudDataInternal" + "remoteVersion: " + remoteVersion  + "data = " + jsonObj.toString());

            String buildTime = jsonObj.optString("buildTime");
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");

            if (!TextUtils.isEmpty(buildTimeUTC)) {
                long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                    Log.e(TAG, "parseMultiConnectCloudDataInternal build time is not permission: " + buildTimeNew  + ", " + buildTimeUTC);
                    Settings.Global.putInt(mService.getContentResolver(), "mi_fc_multiconnect", 0);
                    return;
                } else {
                    Log.d(TAG, "parseMultiConnectCloudDataInternal build time: " + buildTimeNew  + ", " + buildTimeUTC);
                }
            }

            // update feature
            int localMultiConnectCloudVersion = getCloudVersion(mService, "local_multi_connect_feature_version");
            // only the first edition or a version not above the local version is applied
            if (remoteVersion > 1 && remoteVersion > localMultiConnectCloudVersion) {
                Settings.Global.putInt(mService.getContentResolver(), "mi_fc_multiconnect", 0);
                return;
            }
            Log.d(TAG, "parseMultiConnectCloudDataInternal: enable " + jsonObj.optInt("enable", 0));

            JSONArray buildTypesArray = jsonObj.optJSONArray("buildtype");
            JSONArray devices = jsonObj.optJSONArray("devices");
            JSONArray excludeDevices = jsonObj.optJSONArray("exclude");

            boolean isDevelopmentVersion = Constants.isDevelopmentVersion;
            String buildType = isDevelopmentVersion ? "dev" : "stable";

            // Example: with buildtype ["dev","stable"] on a stable build, only the second entry is
            // examined; if this product is excluded, the loop ends without a match and 0 is
            // written.
            for (int i = 0; i < buildTypesArray.length(); i++) {
                String value = buildTypesArray.optString(i);
                if (!buildType.equals(value)) {
                    continue;
                }
                if (devices == null
                    || !(arrayContains(devices, "all") || arrayContains(devices,
                        BluetoothUtil.getProductDevice()))) {
                    continue;
                }
                if (excludeDevices != null && arrayContains(excludeDevices, BluetoothUtil.getProductDevice())){
                    continue;
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "mi_fc_multiconnect", 1);
                    return;
                }
            }

            Settings.Global.putInt(mService.getContentResolver(), "mi_fc_multiconnect", 0);
            return;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the targeted-upgrade flags through BluetoothUtil. Nothing is done when
     * Constants.isVersionSupported rejects this build. A device allowed by its nickname gets
     * allowTargetedUpgrade "true" before the file is read. The file can then set or clear it when
     * checkNewVersionUpgrade passes; allowForceUpgrade is written only when targeted update is
     * allowed.
     */
    private void parseNewVersionUpgradeCloudControl() {
        Log.w(TAG, "parseNewVersionUpgradeCloudControl: newVersionUpgrade");
        if (!Constants.isVersionSupported()) {
            Log.e(TAG, "Miui version is not fit, won't read cloud file!");
            return;
        }
        // This early write happens even when the file is missing, so such devices keep targeted
        // upgrade enabled without cloud data.
        if (DeviceNickNameUtils.isAllowTargetedUpgrade(mService)) {
            Log.e(TAG, "Device is allow targeted upgrades!");
            BluetoothUtil.updateTargetedUpgradeInfo2(mService.getContentResolver(),
                "allowTargetedUpgrade", "true");
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            String filePath = mResourceRoot + "/" + "00000100" + "/" + "fc_bt_targeted_upgrade.json";
            if (Constants.isEnabled) {
                filePath = mResourceRoot + "/" + "00000101" + "/" + "fc_bt_targeted_upgrade.json";
            }
            File aFile = new File(filePath);
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "New plugin cloud file is null! fc_bt_targeted_upgrade");
                return;
            }
            inputStream = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String jsonData = null;
            StringBuilder result = new StringBuilder();
            while ((jsonData = reader.readLine()) != null ) {
                result.append(jsonData);
            }
            JSONObject jsonObject = new JSONObject(result.toString());
            // When the gate fails, neither flag is touched, so values from an earlier run or the
            // nickname check remain.
            if (checkNewVersionUpgrade(jsonObject)) {
                boolean allowTargetedUpdate = jsonObject.optBoolean("allowTargetedUpdate");
                Log.d(TAG, "newVersionUpgrade: allowTargetedUpdate: " + allowTargetedUpdate);
                BluetoothUtil.updateTargetedUpgradeInfo2(mService.getContentResolver(), "allowTargetedUpgrade",
                        allowTargetedUpdate ? "true" : "false");
                if (allowTargetedUpdate) {
                    boolean allowForceUpdate = jsonObject.optBoolean("allowForceUpdate");
                    Log.d(TAG, "newVersionUpgrade: allowForceUpdate: " + allowForceUpdate);
                    BluetoothUtil.updateTargetedUpgradeInfo2(mService.getContentResolver(), "allowForceUpgrade",
                            allowForceUpdate ? "true" : "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "newVersionUpgrade: read file failed!");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * The loader gets this manager and runs on an unnamed thread that is not joined; the thread
     * ends when the loader returns.
     */
    private void startCloudFetchThread() {
        Thread thread = new Thread(new PluginConfigLoader(this));
        thread.start();
    }

    /**
     * Writes the track-state switch from fc_track_state.json: 1 only when isTrackStateAllowed
     * passes and allowTrackState is true, 0 otherwise. A missing file or read error leaves the
     * switch unchanged.
     */
    private void parseTrackStateCloudControl() {
        Log.w(TAG, "parseTrackStateCloudControl: trackState");
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            String filePath = mResourceRoot + "/" + "00000100" + "/" + "fc_track_state.json";
            if (Constants.isEnabled) {
                filePath = mResourceRoot + "/" + "00000101" + "/" + "fc_track_state.json";
            }
            File aFile = new File(filePath);
            if (!aFile.exists() || !aFile.canWrite()) {
                Log.w(TAG, "tarck state file is null! fc_track_state");
                return;
            }
            inputStream = new FileInputStream(aFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String jsonData = null;
            StringBuilder result = new StringBuilder();
            while ((jsonData = reader.readLine()) != null ) {
                result.append(jsonData);
            }
            JSONObject jsonObject = new JSONObject(result.toString());

            if (isTrackStateAllowed(jsonObject)) {
                boolean allowTrackState = jsonObject.optBoolean("allowTrackState");
                Log.d(TAG, "trackState: allowTrackState: " + allowTrackState);
                if (allowTrackState) {
                    Settings.Global.putInt(mService.getContentResolver(), "bluetooth_track_state", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "bluetooth_track_state", 0);
                }
            } else {
                Log.w(TAG, "trackState: cloud data limited");
                Settings.Global.putInt(mService.getContentResolver(), "bluetooth_track_state", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "trackState: read file failed!");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable th) {
            }
        }

    }

    /**
     * Both the 00000000 folder and the product-version folder must exist and contain at least one
     * entry; either one missing or empty makes updateCloudControlInfo return 2, which sends the
     * sync down the download branch.
     */
    private boolean checkBasePathExist() {
        try {
            final String[] sdExistPaths = new String[]{
                mResourceRoot + File.separator + "00000000",
                mResourceRoot + File.separator + Constants.productVersion,
            };

            for (String path : sdExistPaths) {
                File file = new File(path);
                // listFiles returns null for a path that is not a directory; the resulting
                // exception is caught and also reported as false.
                if (!file.exists() || file.listFiles().length == 0) {
                    Log.d(TAG, "checkBasePathExist no exist or empty! " + path);
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a whole file as UTF-8 one char at a time. It returns null for an empty path or any
     * read failure such as a missing file, and "" for an empty file; callers test for both with
     * TextUtils.isEmpty.
     */
    private String readTextFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileReader fileReader = null;
        InputStreamReader isr = null;
        String resultString = null;
        try {
            final File file = new File(path);
            fileReader = new FileReader(file);
            isr = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            final StringBuffer stringBuffer = new StringBuffer();
            int data;
            while ((data = isr.read()) != -1) {
                stringBuffer.append((char) data);
            }
            resultString = stringBuffer.toString();
        } catch (Exception ex) {
            Log.e(TAG, "File Not Found");
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return resultString;
    }

    /**
     * True only when the build-date property is set and the cloud time, in seconds, is not later
     * than it. Unlike the inline checks elsewhere, an empty property here rejects, as does an
     * unparsable cloud time.
     */
    private static boolean isBuildTimeAllowed(String buildTime) {
        boolean allowBuildType = false;
        try {
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTimeUTC)) {
                long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                Log.d(TAG, "cloud data build time: " + buildTimeNew  + ", " + buildTimeUTC);
                if (buildTimeNew <= Long.parseLong(buildTimeUTC)) {
                    allowBuildType = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allowBuildType;
    }

    /**
     * Stores an animation position as "x,y", for example (120, 45) gives "120,45", under
     * "ANIMATION" plus the device id. An existing value is never overwritten, so only the first
     * position sent for a device is kept. commit writes synchronously on the calling thread.
     */
    private void saveAnimationPosition(String deviceId, int deviceX, int deviceY) {
        SharedPreferences preferences = mService.getSharedPreferences("DeviceIdCached", 0);
        SharedPreferences.Editor edit = preferences.edit();
        String positionValue = "";
        if (TextUtils.isEmpty(preferences.getString("ANIMATION" + deviceId, positionValue))) {
            edit.putString("ANIMATION" + deviceId, deviceX + "," + deviceY);
        }

        edit.commit();
    }

    /**
     * Same test as isBuildTypeAllowed, done through arrayContains.
     */
    private boolean isDevBuildListed(JSONArray buildTypes) {
        String buildType = Constants.isDevelopmentVersion ? "dev" : "stable";
        return buildTypes != null && arrayContains(buildTypes, buildType);
    }

    /**
     * Sends to all users but only to the one named package, carrying the finished device id as the
     * DeviceId extra.
     */
    private void sendFileDownloadBroadcast(String deviceId) {
        Intent intent = new Intent("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE");
        intent.putExtra("DeviceId", deviceId);
        intent.setPackage("com.xiaomi.bluetooth");
        mService.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Returns 0 when the chosen cloud entry allows syncing. It returns 4 when the entry is
     * disabled, when its build time is later than this build, or when a required key is missing or
     * unparsable. It returns 5 when a non-stable entry meets a stable build or majorVersion
     * exceeds 2. startSyncCloudData treats 4 and 5 alike: no sync and Constants.initialized
     * cleared.
     */
    private int checkCloudControlStatus(JSONObject neededData) {
        try {
            boolean disabled = neededData.getBoolean("disabled");
            if (disabled) {
                Log.d(TAG, "disable cloud control");
                return 4;
            }

            String buildTime = neededData.getString("buildTime");
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTimeUTC)) {
                long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                    Log.e(TAG, "build time is not permission: " + buildTimeNew  + ", " + buildTimeUTC);
                    return 4;
                } else {
                    Log.d(TAG, "build time: " + buildTimeNew  + ", " + buildTimeUTC);
                }
            }

            String buildType = neededData.getString("buildType");
            if (!"stable".equals(buildType) && Constants.isStableVersion) {
                Log.e(TAG, "cloud control build version: " + buildType);
                return 5;
            }

            int majorVersion = neededData.getInt("majorVersion");
            if (majorVersion > 2) {
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }

        return 0;
    }

    /**
     * True when the list names "all" or this exact product; a null list rejects.
     */
    private boolean isAllDeviceAllowed(JSONArray devices) {
        return devices != null
                && (arrayContains(devices, "all") || arrayContains(devices, BluetoothUtil.getProductDevice()));
    }

    private static boolean isVersionOne(int version) {
        return version == 1;
    }

    /**
     * Gate for fc_track_state.json. It needs a bundled track_state_version at least equal to
     * baseVersion, a build time not later than this build (when given), and a non-empty devices
     * list. Entries are scanned in order and the first one that is this product or "all" (any
     * case) decides; for "all" the exclude list can still refuse.
     */
    private boolean isTrackStateAllowed(JSONObject object) {
        try {
            if (object == null) {
                Log.e(TAG, "trackState: object is null!");
                return false;
            }

            int baseVersion = object.optInt("baseVersion");
            int cloudVersion = getCloudVersion(mService, "track_state_version");
            if (cloudVersion == -1 || baseVersion > cloudVersion) {
                Log.e(TAG, "trackState: version is not fit " + baseVersion);
                return false;
            }

            String buildTime = object.optString("buildTime");
            String uploadBuildTimeUTC = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTime)) {
                long buildTimeUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                if (buildTimeUTC > Long.parseLong(uploadBuildTimeUTC)) {
                    Log.e(TAG, "build time not permission: " + buildTimeUTC  + ", " + uploadBuildTimeUTC);
                    return false;
                } else {
                    Log.d(TAG, "build time: " + buildTimeUTC  + ", " + uploadBuildTimeUTC);
                }
            }

            String product = BluetoothUtil.getProductDevice();
            JSONArray products = object.optJSONArray("devices");
            if (products == null || products.length() == 0) {
                Log.e(TAG, "trackState: not define supported devices!");
                return false;
            }

            // Example: devices ["x","all"] with product "y" skips "x", reaches "all" and then
            // allows y unless exclude lists it; if no entry matches, the method ends with false.
            for (int i = 0; i < products.length(); i++) {
                String device = products.optString(i);
                if (!TextUtils.isEmpty(device) && product.equals(device)) {
                    Log.d(TAG, "trackState: device is allowed!");
                    return true;
                } else if (!TextUtils.isEmpty(device) && "all".equalsIgnoreCase(device)) {
                    JSONArray excludeDevices = object.optJSONArray("exclude");
                    Log.d(TAG, "trackState: excludeDevices " + excludeDevices);
                    if (excludeDevices != null && arrayContains(excludeDevices, product)) {
                        Log.w(TAG, "trackState: cloud not permit");
                        return false;
                    }

                    Log.w(TAG, "trackState: cloud data allowed");
                    return true;
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "trackState failed " + e);
        }

        return false;
    }

    /**
     * Despite its use as a permit check elsewhere, callers pass the exclude list here, so true
     * means the product is listed.
     */
    private boolean isProductAllowed(JSONArray devices) {
        return devices != null && arrayContains(devices, BluetoothUtil.getProductDevice());
    }

    /**
     * Sets the process-exit flag in global settings. It writes "disable" when is_all_product is
     * "false" on a non-lite build, or when state is not "enable"; otherwise "enable" only when
     * buildtype contains this build type. A null object writes nothing, and a missing key throws
     * and leaves the flag as it was.
     */
    private void updateProcessExitFlag(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            if ("false".equals(object.getString("is_all_product"))
                    && !Constants.isMiuiLiteVersion) {
                Log.d(TAG, "the version is not miui_lite_version !");
                Settings.Global.putString(mService.getContentResolver(),
                        "miui_process_exit_falg", "disable");
                return;
            }

            String state = object.getString("state");
            if (!"enable".equals(state)) {
                Log.d(TAG, "process_exit state is diabled!");
                Settings.Global.putString(mService.getContentResolver(),
                        "miui_process_exit_falg", "disable");
                return;
            }

            JSONArray buildTypesArray = object.getJSONArray("buildtype");
            String buildType = Constants.isDevelopmentVersion ? "dev" : "stable";
            boolean istargetVervion = false;

            for (int i = 0; i < buildTypesArray.length(); i++) {
                String value = buildTypesArray.getString(i);
                if (buildType.equals(value)) {
                    istargetVervion = true;
                    break;
                }
            }

            Log.d(TAG, "istargetVervion: " + istargetVervion);
            Settings.Global.putString(mService.getContentResolver(), "miui_process_exit_falg",
                istargetVervion ? "enable" : "disable");

        } catch (Exception e) {
            Log.e(TAG, "upadteExitValue Exception: " + e);
        }

    }

    /**
     * Chains the headset permission checks on fc_headset_permission_switch.json, returning false
     * at the first failure. It requires enable 1, a build time not later than this build, a
     * version accepted by isVersionAllowed, a listed build type, a device list naming "all" or
     * this product, no exclusion, and a high enough OS version. A missing file or section returns
     * false.
     */
    private boolean isHeadsetPermissionSwitchEnabled() {
        // read local fc control cloud file
        JSONObject headsetPermissionSwitchData =
        readCloudData("fc_headset_permission_switch.json",
                "headsetpermissionswitch");
        if (headsetPermissionSwitchData == null) {
            Log.d(TAG, "headset permission switch cloud data is empty");
            return false;
        }
        int enable = headsetPermissionSwitchData.optInt("enable", 0);
        // if enable is not 1 , execute below
        if (!isVersionOne(enable)) {
            Log.d(TAG, "headset permission switch enable not permit");
            return false;
        }

        // first check buildTime
        String buildTime = headsetPermissionSwitchData.optString("buildTime");
        if (!isBuildTimeAllowed(buildTime)) {
            Log.d(TAG, "headset permission switch buildTime not permit");
            return false;
        }

        // check cloud control version than local version
        int remoteVersion = headsetPermissionSwitchData.optInt("version");
        if (!isVersionAllowed(mService, remoteVersion,"headsetpermissionswitch_version", 1)) {
            Log.d(TAG, "headset permission switch version not permit");
            return false;
        }

        // then check build type list,include dev or not
        JSONArray buildTypesArray = headsetPermissionSwitchData.optJSONArray("buildtype");
        if (!isDevBuildListed(buildTypesArray)) {
            Log.d(TAG, "headset permission switch build type not permit");
            return false;
        }

        // then check Product are "all" or not
        JSONArray release = headsetPermissionSwitchData.optJSONArray("devices");
        if (!isAllDeviceAllowed(release)) {
            Log.d(TAG, "headset permission switch device list not contains this device");
            return false;
        }

        // then check when "all" remove the exclude model
        JSONArray excludeDevices = headsetPermissionSwitchData.optJSONArray("exclude");
        if (isProductAllowed(excludeDevices)) {
            Log.d(TAG, "headset permission switch exclude device list contains this device");
            return false;
        }

        // check miui version is greater than the version of cloud control
        int miuiversion = headsetPermissionSwitchData.optInt("miuiversion");
        if (!isMiuiVersionAllowed(miuiversion)) {
            Log.d(TAG, "headset permission switch miui version not permit");
            return false;
        }

        return true;
    }


    /**
     * Applies preloadFeature when supportVersions contains 1. In that case the device disable list
     * decides between 1 and -1 for the preload key, and -1 also zeroes the two service keys. When
     * 1 is not listed, the disabled values are written. All three keys start with
     * Constants.versionKey, and a missing supportVersions array throws and writes nothing.
     */
    private void updatePreloadFeature(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            JSONArray feature = object.getJSONArray("supportVersions");
            for (int i = 0; i < feature.length(); i++) {
                int version = feature.optInt(i);
                if (version == 1) {
                    int devicesDisable = 0;
                    JSONArray disableDeviceList = object.optJSONArray("disableDevice");
                    String currentDevice = SystemProperties.get("ro.product.device", "");
                    if (disableDeviceList != null && currentDevice != null) {
                        for (int j = 0; j < disableDeviceList.length(); j++) {
                            // An entry disables preload when it equals ro.product.device or is
                            // "ALL" in upper case; the loop keeps going, but one match is enough.
                            if (disableDeviceList.optString(j) != null &&
                                    (disableDeviceList.optString(j).equals(currentDevice) || disableDeviceList.optString(j).equals("ALL"))) {
                                Log.d(TAG, "the device need to disable preload");
                                devicesDisable = 1;
                            }
                        }
                    }
                    if(devicesDisable == 0) {
                        Log.d(TAG, "upadtePreloadFeature: open preload!");
                        Settings.Global.putInt(mService.getContentResolver(),
                                Constants.versionKey + "settings_preload_feature", 1);
                    } else {
                        Log.d(TAG, "upadtePreloadFeature: close preload for device disable!");
                        Settings.Global.putInt(mService.getContentResolver(),
                                Constants.versionKey + "settings_preload_feature", -1);
                        Settings.Global.putInt(mService.getContentResolver(),
                                Constants.versionKey + "pc_service_cloud", 0);
                        Settings.Global.putInt(mService.getContentResolver(),
                                Constants.versionKey + "MiuiPeripheralConnectionService", 0);
                    }
                    return;
                }
            }
            Log.v(TAG, "upadtePreloadFeature: close preload " + "supportVersions = " + feature.toString() + "LOCAL_VERSION_PRELOADFEATURE = 1");
            Settings.Global.putInt(mService.getContentResolver(),
                    Constants.versionKey + "settings_preload_feature", -1);
            Settings.Global.putInt(mService.getContentResolver(),
                    Constants.versionKey + "pc_service_cloud", 0);
            Settings.Global.putInt(mService.getContentResolver(),
                    Constants.versionKey + "MiuiPeripheralConnectionService", 0);
        } catch (Exception e) {
            Log.e(TAG, "upadtePreloadFeature Exception: " + e);
        }
    }

    /**
     * Combines two system version properties: when the second is positive, 14 is added to it;
     * otherwise the first is used. Example: a second property of 2 gives 16, so a cloud minimum of
     * 16 passes and 17 fails. With both properties unset the code is 0, so only a minimum of 0 or
     * below passes.
     */
    private static boolean isMiuiVersionAllowed(int miuiversion) {
        try {
            int miuiUiVersionCode = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int miuUiVersionCode = SystemProperties.getInt("ro.mi.os.version.code", 0);
            int versionCode = (miuUiVersionCode > 0) ? (miuUiVersionCode + 14) : miuiUiVersionCode;
            if (versionCode >= miuiversion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a comma-terminated "name:value," list from the data array and stores it as the phone
     * RSSI threshold string. For data [{key:"a",value:-60},{key:"b",value:-70}] the result is
     * "a:-60,b:-70,". It writes nothing when majorVersion exceeds 2, when state is "disable", when
     * the build time is later than this build, or when any required key is missing.
     */
    private void updateRssiThreshold(JSONObject object) {
        try {
            int majorVersion = object.getInt("majorVersion");
            int minorVersion = object.getInt("minorVersion");
            Log.d(TAG, "upadteRssiThreadhold rssi 1 "+
                    "MajorVersion: " + majorVersion  + ", MinorVersion: " + minorVersion +
                    ", MaxMajorVersion: 2");
    
            if (majorVersion > 2) {
                Log.e(TAG, "upadteRssiThreadhold major version, remote: " + majorVersion  + ", local: 2");
                return;
            }
    
            String status = object.getString("state");
            if("disable".equals(status)) {
                Log.e(TAG,"upadteRssiThreadhold disable");
                return ;
            }
    
            String buildTime = object.getString("buildTime");
            String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
            if (!TextUtils.isEmpty(buildTimeUTC)) {
                long buildTimeNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                if (buildTimeNew > Long.parseLong(buildTimeUTC)) {
                    Log.e(TAG, "upadteRssiThreadhold build time is not permission: " + buildTimeNew  + ", " + buildTimeUTC);
                    return;
                } else {
                    Log.d(TAG, "upadteRssiThreadhold build time: " + buildTimeNew  + ", " + buildTimeUTC);
                }
            }

            String strPhoneRssiThreshold = "";
            JSONArray array = object.getJSONArray("data");
            for (int p = 0; p < array.length(); p++) {
                JSONObject o = array.getJSONObject(p);
                String strProductName = o.getString("key");
                int phoneRssiThreshold = o.getInt("value");
                if (TextUtils.isEmpty(strProductName)) {
                    Log.e(TAG, "upadteRssiThreadhold empty detail data");
                    continue;
                } 
                // Entries with an empty key are skipped rather than failing the whole list; a
                // missing value still throws and aborts the write.
                strPhoneRssiThreshold += strProductName + ":" + phoneRssiThreshold + ",";
            }
            if (DEBUG) {
                Log.d(TAG,"upadteRssiThreadhold strPhoneRssiThreshold: " + strPhoneRssiThreshold);
            }
            Settings.Global.putString(mService.getContentResolver(), "miui_phone_rssi_threshold", strPhoneRssiThreshold);
        } catch(Exception e) {
            e.printStackTrace();
        }

    
    }

    /**
     * Supported when the product name is in Constants.versionTimestamps, or when the device
     * nickname contains any of its entries as a substring.
     */
    private boolean isCallReminderSupported(String product) {
        if (!TextUtils.isEmpty(product) && Constants.versionTimestamps.contains(product)) {
            return true;
        }

        String productStamp = DeviceNickNameUtils.getDeviceNickName(mService);
        for (String stamp : (ArrayList<String>) Constants.versionTimestamps) {
            if (!TextUtils.isEmpty(productStamp) && productStamp.contains(stamp)) {
                Log.d(TAG, "checkProductSupportForCallReminder deviceStamp:" + productStamp);
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the per-headset fast-pair switches from the cloud miTwsHeadset array and broadcasts
     * the combined result. Two device-id lists are read from global settings, edited in memory and
     * written back. The two fixed ids each update their own boolean key, and the id accepted by
     * isSpecialHeadsetId edits the first list. Every other id edits the second list, gated by
     * moreSettingEnable.
     */
    private void updateTwsHeadsetFeature(JSONArray twsHeadsets) {
        if (mService == null) {
            return;
        }

        String phoneSupports = Settings.Global.getString(mService.getContentResolver(),
                "mi_tws_deviceid_list_hs_feature_enable");

        String twsSupports = Settings.Global.getString(mService.getContentResolver(),
                "mi_tws01_deviceid_list_hs_feature_enable");

        // Arrays.asList gives a fixed-size list, so both stored lists are copied into ArrayLists
        // before add or remove is used on them.
        List<String> supportDevicesArrayList = new Vector<>();
        if(!TextUtils.isEmpty(phoneSupports)) {
            // 处理从Settings.Global读取到支持的手机
            supportDevicesArrayList = Arrays.asList(phoneSupports.split("\\,"));
        }
        
        List<String> support_id_list = new Vector<>();
        if(supportDevicesArrayList !=null ){
            // 把字符串数组转换成list类型
            support_id_list = new ArrayList<String>(supportDevicesArrayList);
        }

        List<String> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(twsSupports)) {
            // 处理从Settings.Global读取到支持的手机
            arrayList = new ArrayList<String>(Arrays.asList(twsSupports.split("\\,")));
        }

        String notificationStatus = "null";
        boolean hasDeviceId = false;
        boolean twsSwitchEnable = false;
        // A null array skips the loop. The lists are then not written back, the notification key
        // gets the string "null", and the broadcast reports "false".
        for (int i = 0; twsHeadsets != null && i < twsHeadsets.length(); i++) {
            final JSONObject headset = twsHeadsets.optJSONObject(i);
            if (headset != null && mService != null) {
                String deviceId = headset.optString("deviceId");
                boolean enableFastPair = headset.optBoolean("enable");
                boolean enableNotification = headset.optBoolean("notificationEnable");
                int majorVersion = headset.optInt("majorVersion");
                // A majorVersion above 12 or a non-stable branch on a stable build turns the
                // headset off, but it is still counted in the status and broadcast below.
                if (majorVersion > 12) {
                    Log.e(TAG, "tws headset majorVersion, remote=" + majorVersion + ", local=12");
                    enableFastPair = false;
                }
                boolean allDevice = headset.optBoolean("allDevice");
                String buildBranch = headset.optString("branch");
                if (!"stable".equals(buildBranch) && Constants.isStableVersion) {
                    Log.e(TAG, "tws headset buildBranch: " + buildBranch);
                    enableFastPair = false;
                }

                // Its own key is rewritten only when the stored boolean differs, which avoids
                // needless settings change notifications. A missing key parses as false.
                if ("01010402".equals(deviceId)) {
                    if (Constants.isStableVersion && !allDevice && !mService.isK76Enable()) {
                        Log.e(TAG, "k76 tws headset phone: " + BluetoothUtil.getProductDevice());
                        enableFastPair = false;
                    }
                    if (Boolean.parseBoolean(Settings.Global.getString(mService.getContentResolver(),
                            "mi_tws01_hs_feature_enable")) != enableFastPair) {
                        Settings.Global.putString(mService.getContentResolver(),
                                "mi_tws01_hs_feature_enable", Boolean.toString(enableFastPair));
                    }
                } else if("0201010000".equals(deviceId)) {
                    if (Constants.isStableVersion && !allDevice && !mService.isK71Enable()) {
                        Log.e(TAG, "k71 tws headset phone: " + BluetoothUtil.getProductDevice());
                        enableFastPair = false;
                    }

                    // Fast pair stays off unless the bluetooth package has an activity for this
                    // action, so devices without that app never get the key enabled.
                    Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
                    intent.setPackage(BleUtils.getBluetoothPackageName(mService));
                    PackageManager packageManager = mService.getPackageManager();
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo == null) {
                        Log.e(TAG, "k71 bluetooth app not support");
                        enableFastPair = false;
                    }
                    mService.setEnableFastPair(enableFastPair);
                    if (Boolean.parseBoolean(Settings.Global.getString(mService.getContentResolver(),
                            "mi_tws_hs_feature_enable")) != enableFastPair) {
                        Settings.Global.putString(mService.getContentResolver(),
                                "mi_tws_hs_feature_enable", Boolean.toString(enableFastPair));
                    }
                } else if (isSpecialHeadsetId(deviceId)) {
                    if (Constants.isStableVersion && !allDevice && !mService.isProductEnable(deviceId)) {
                        Log.e(TAG, deviceId + "headset phone: " + BluetoothUtil.getProductDevice());
                        enableFastPair = false;
                    }

                    Intent intent = new Intent("com.miui.bluetooth.action.MiuiFlipBudsPro");
                    intent.setPackage(BleUtils.getBluetoothPackageName(mService));
                    PackageManager packageManager = mService.getPackageManager();
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo == null) {
                        Log.e(TAG, deviceId + " bluetooth app not support");
                        enableFastPair = false;
                    }
                    Log.d(TAG,"support device ID " + support_id_list.toString());

                    // 判断当前EnableFastPair为true，再判断Settings.Globle kwy mi_tws_deviceid_list_hs_feature_enable 中有没有对应
                    if(enableFastPair && !TextUtils.isEmpty(deviceId)) {
                        // An id is appended only when the list already holds entries, so with an
                        // empty stored list a newly enabled id is not added. Example: list ["a"]
                        // with enabled id "b" becomes ["a","b"]; an empty list stays empty.
                        if(support_id_list.size() > 0 && !support_id_list.contains(deviceId)){
                            support_id_list.add(deviceId);
                            Log.d(TAG," add support device ID " + deviceId);
                        }
                    } else {
                        if(!enableFastPair && !TextUtils.isEmpty(deviceId) && support_id_list.size() > 0 && support_id_list.contains(deviceId)) {
                            support_id_list.remove(deviceId);
                            Log.d(TAG," remove support device ID " + deviceId);
                        }
                    }

                } else {
                    // FastConnect 更多setting中设置 开关
                    // 获取云控返回字符串中支持的手机deviceId列表
                    if (Constants.isStableVersion && !allDevice && !mService.moreSettingEnable(deviceId)) {
                        Log.e(TAG, deviceId + "headset phone: " + BluetoothUtil.getProductDevice());
                        enableFastPair = false;
                    }
                    Log.d(TAG,"support device ID " + arrayList.toString());

                    // 判断当前EnableFastPair为true，再判断Settings.Globle kwy mi_tws01_deviceid_list_hs_feature_enable 中有没有对应
                    if(enableFastPair && !TextUtils.isEmpty(deviceId)) {
                        // Same rule for the second list: additions need a non-empty list, and a
                        // disabled id is removed only if present.
                        if(arrayList.size() > 0 && !arrayList.contains(deviceId)){
                            arrayList.add(deviceId);
                            Log.d(TAG," add support device ID " + deviceId);
                        }
                    } else {
                        if(!enableFastPair && !TextUtils.isEmpty(deviceId) && arrayList.size() > 0 && arrayList.contains(deviceId)) {
                            arrayList.remove(deviceId);
                            Log.d(TAG," remove support device ID " + deviceId);
                        }
                    }
                }

                Log.d(TAG, "tws headset device id: " + deviceId
                        + ",enableFastPair=" + enableFastPair + ", majorVersion=" + majorVersion
                        + ", allDevice=" + allDevice + ", buildBranch=" + buildBranch);

                // Once a headset reports notifications enabled, the status stays "true"; otherwise
                // it takes each later headset's value, so the last one decides.
                if (!"true".equals(notificationStatus)) {
                    notificationStatus = Boolean.toString(enableNotification);
                }
                hasDeviceId = true;
                if (enableFastPair) {
                    twsSwitchEnable = true;
                }
            }
        }

        // Both lists are rewritten together even when only one changed, joined with
        // BluetoothUtil.joinWithComma.
        if (hasDeviceId) {
            Log.d(TAG,"support device ID " + support_id_list.toString() + "moreSetting ID list" + arrayList.toString());
            String list = BluetoothUtil.joinWithComma(support_id_list);
            Settings.Global.putString(mService.getContentResolver(),
                    "mi_tws_deviceid_list_hs_feature_enable", list);
            String list_1 = BluetoothUtil.joinWithComma(arrayList);
            Settings.Global.putString(mService.getContentResolver(),
                    "mi_tws01_deviceid_list_hs_feature_enable", list_1);
        }

        if (!notificationStatus.equals(Settings.Global.getString(mService.getContentResolver(),
                "headset_notification_feature_enable"))) {
            Settings.Global.putString(mService.getContentResolver(),
                    "headset_notification_feature_enable", notificationStatus);
        }

        // twsSwitchEnable is true when any headset ended enabled; the broadcast is sent on every
        // call, even when no headset entry was present.
        Intent intent = new Intent("miui.bluetooth.MI_TWS_HS_FEATURE_ENABLE");
        intent.putExtra("MI_TWS_HS_STATUS", Boolean.toString(twsSwitchEnable));
        intent.setPackage("com.xiaomi.bluetooth");
        mService.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Accepts a cloud version that does not exceed the bundled one, or, when nothing is bundled
     * (-1), one not above firstVersion. Example with firstVersion 1: bundled 3 accepts 1 to 3;
     * unbundled accepts 1 or lower but refuses 2.
     */
    private boolean isVersionAllowed(Context context, int remoteVersion, String localVersionKey, int firstVersion) {
        int version = getCloudVersion(context, localVersionKey);
        // 云端策略再版本中生效，包括新拉取的云控生效版本小于等于本地版本或者本地未拉取到云控生效版本、
        // 但新拉取的云控版本等于1
        if (remoteVersion <= version ||
                (version == -1 && remoteVersion <= firstVersion)) {
            return true;
        }

        return false;
    }

    /**
     * Reads the cloud list for fastConnectModule, chooses one entry, applies its global switches
     * and returns a status for startSyncCloudData. It returns 8 when the list is empty, 4 or 5
     * from checkCloudControlStatus, and 2 when local folders or the record XML are missing. It
     * returns 1 for a missing root or any exception, 7 when the local type or version differs from
     * majorVersion or is below minorVersion, 6 when the local minor is higher, and 3 when both
     * match.
     */
    private int updateCloudControlInfo() {
        try {
            List<CloudData> dataList = MiuiSettings.SettingsCloudData.getCloudDataList(
                    mService.getContentResolver(), "fastConnectModule");
            // With no cloud data, a pull request is broadcast, at most once per 86400000 ms on a
            // metered network or once per 21600000 ms otherwise. The fetch time is saved only when
            // the broadcast is sent, and 8 is returned either way.
            if(dataList == null || dataList.size() == 0) {
                handleNoLc3Cloud();
                TrafficController mTrafficController = new TrafficController(mService.getApplicationContext());
                if (mTrafficController.isNetworkConnected()) {
                    long dataFetchTime = System.currentTimeMillis();
                    long lastDataFetchTime = Settings.Global.getLong(mService.getContentResolver(),
                            "mi_cloud_data_fetch_time", 0);
                    if (lastDataFetchTime != 0) {
                        if (mTrafficController.isMeteredNetwork()) {
                            if (dataFetchTime - lastDataFetchTime < 86400000L) {
                                Log.e(TAG, "flow fetch limit once a day");
                                return 8;
                            }
                        } else if (dataFetchTime - lastDataFetchTime < 21600000L) {
                            Log.e(TAG, "wifi fetch limit six hour a day");
                            return 8;
                        }
                    }
                    Intent intent = new Intent("com.android.settings.action.PULL_CLOUD_DATA");
                    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    mService.sendBroadcast(intent,
                            "com.android.settings.permission.PULL_CLOUD_DATA");
                    Settings.Global.putLong(mService.getContentResolver(),
                            "mi_cloud_data_fetch_time", dataFetchTime);
                    Log.d(TAG, "storage recently fetching time: " + dataFetchTime);
                } else {
                    Log.i(TAG,"network is disconnected, Empty remote cloud data");
                }

                return 8;
            }
            // Never reset to false, so hasCloudDataReady stays true once any non-empty list has
            // been seen.
            mHasCloudData = true;

            JSONObject neededData = dataList.get(0).json();
            int remoteVersion = neededData.optInt("version");
            int majorVersion = neededData.getInt("majorVersion");
            int minorVersion = neededData.getInt("minorVersion");
            Log.d(TAG, "1 remote version:" + remoteVersion + " ,major:" + majorVersion + ", minor:" + minorVersion
                    + ", MaxMajor: 2");

            // Later entries with majorVersion above 2 are ignored. Any other entry replaces the
            // candidate when its version, major or minor is greater than the candidate's. Example:
            // candidate {3,2,1} and entry {2,2,4} gives {2,2,4}, because minor 4 exceeds 1. The
            // first entry is not checked for major here; checkCloudControlStatus rejects it later
            // with 5.
            for (int i = 1; i < dataList.size(); i++) {
                JSONObject object = dataList.get(i).json();

                int version = object.optInt("version");
                int majorVer = object.getInt("majorVersion");
                int minorVer = object.getInt("minorVersion");

                Log.d(TAG, "2 Version:" + version + ", Major:" + majorVer + ", Minor:" + minorVer);
                if (majorVer <= 2) {
                    if ((version > remoteVersion) || (majorVer > majorVersion)
                            || (minorVer > minorVersion)) {
                        neededData = object;
                        remoteVersion = version;
                        majorVersion = majorVer;
                        minorVersion = minorVer;
                    }
                }
            }
            Log.d(TAG, "3 remote version:" + remoteVersion + " ,major:" + majorVersion + ", minor:" + minorVersion);
            // Strictly greater here, unlike the >= in parseCloudDataInternal, so the same version
            // is not applied twice from this source.
            if(remoteVersion > mLocalFCVersion) {
                Log.d(TAG, "updateCloudControlInfo: mLocalFCVersion" + mLocalFCVersion + "remote = " + remoteVersion);
                mLocalFCVersion = remoteVersion;
                updatePreloadFeature(neededData.optJSONObject("preloadFeature"));
            }

            // These switches are applied before checkCloudControlStatus, so even a disabled or
            // refused entry still updates them.
            updateTwsHeadsetFeature(neededData.optJSONArray("miTwsHeadset"));
            updateProcessExitFlag(neededData.optJSONObject("process_exit"));
            handleLc3Cloud(neededData);
            handleSpatialAudioCloud(neededData);

            int fcRssiThreashold = neededData.optInt("fcBleScanRssi", 0);
            Log.d(TAG, "updateCloudControlInfo: rssiThreashold" + fcRssiThreashold);
            if (fcRssiThreashold != 0) {
                Settings.Global.putInt(mService.getContentResolver(), "mi_fc_ble_scan_rssi_threahold", fcRssiThreashold);
            }

            int cloudControlStatus = checkCloudControlStatus(neededData);
            if (cloudControlStatus != 0) {
                return cloudControlStatus;
            }

            // Both keys are required; a missing one throws and the method returns 1.
            mAutoUpdateData = neededData.getBoolean("autoUpdateData");
            mDelaySyncTime = neededData.getInt("delaySyncTime");

            boolean limitNetworkUsed = neededData.optBoolean("useFlow");

            int useNotification = neededData.optInt("useNotification");
            Settings.Global.putInt(mService.getContentResolver(),
                    "useNotification", useNotification);

            Settings.Global.putInt(mService.getContentResolver(),
                    "mi_wear_setting_encrypt_enabled", useNotification);

            if (mDownloadManager != null) {
                mDownloadManager.setRecordValidDays(mDelaySyncTime);
                mDownloadManager.setNetworkLimitEnabled(limitNetworkUsed);
            } else {
                Log.e(TAG, "mDownloadManager is null");
            }

            mScanIgnore24G = neededData.optBoolean("scanIgnore24G");
            mScanIgnoreA2dpPlay = neededData.optBoolean("scanIgnoreA2dpPlay");

         // check xml:
            if (!checkBasePathExist()) {
                // Missing local folders skip the XML comparison; status 2 makes startSyncCloudData
                // parse and request resources again.
                return 2;
            }

            Document document = loadCloudControlXml(new File(mResourceRecordPath));
            if (document == null) {
                Log.e(TAG, "Local Cloud control xml null");
                return 2;
            } else if (document.getDocumentElement() == null) {
                Log.d(TAG, "Local Cloud control document element null");
                return 2;
            }

            Element rootElement = document.getDocumentElement();
            Element rootNode = (Element) document.getElementsByTagName("cloudControlRecord").item(0);

            if (rootElement == null || rootNode == null) {
                Log.e(TAG, "root node null error!");
                return 1;
            }

            Element allRecord = (Element) rootElement.getElementsByTagName(
                    "device_00000000").item(0);
            // The local value compared with the cloud majorVersion is the type element of record
            // 00000000, and the minor is compared with its version element.
            int deviceMajorVersion = neededData.getInt("majorVersion");
            int recordMajorVersion = Integer.parseInt(
                    allRecord.getElementsByTagName("type").item(0).getTextContent());
            Log.d(TAG, "local major version: " + recordMajorVersion + ", remote major version: " + deviceMajorVersion);
            if (recordMajorVersion != deviceMajorVersion) {
                return 7;
            }

            int deviceMinorVersion = neededData.getInt("minorVersion");
            int recordMinorVersion = Integer.parseInt(
                    allRecord.getElementsByTagName("version").item(0).getTextContent());
            Log.d(TAG, "local minor version: " + recordMinorVersion + ", remote minor version: " + deviceMinorVersion);
            // Example: local version 5 against cloud minor 4 gives 6, against 6 gives 7, and
            // against 5 gives 3.
            if (recordMinorVersion > deviceMinorVersion) {
                return 6;
            } else if (recordMinorVersion < deviceMinorVersion) {
                return 7;
            }
            return 3;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Stores "<device nickname>_<json>" in global settings and broadcasts the change to all users
     * with no package restriction; a null block leaves the setting as it was.
     */
    private void updateFastConnectV5Cloud(JSONObject fastConnectV5) {
        if (fastConnectV5 == null) {
            return;
        }
        String cloudValue = DeviceNickNameUtils.getDeviceNickName(mService) +"_" + fastConnectV5.toString();
        Settings.Global.putString(mService.getContentResolver(), "fast_connect_v5_cloud" , cloudValue);

        Intent intent = new Intent("miui.bluetooth.action.FAST_CONNECT_V5_CLOUD_DATA");
        mService.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Sets the persistent SDP report property from fc_device_classify.json. Support needs "all" or
     * this product in devices, a majorVersion of at least 1, a build time not later than this
     * build, and no exclusion. A missing or empty file leaves the property unchanged; a missing
     * devices array throws and also writes nothing.
     */
    private void fetchAndParseSdpDataReport() {
        Log.d(TAG, "fetchAndParseSdpDataReport");
        try {
            final String filePath = mService.getDataDir().getAbsolutePath() + getDeviceClassifyPath();
            String jsonStr = readTextFile(filePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildTime = json.optString("buildtime");
                String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
                String remoteVersion = json.optString("majorVersion");
                boolean isSupportSdpDataReport = false;
                int sdpDataReportVersion = 0;
                try {
                    sdpDataReportVersion = Integer.parseInt(remoteVersion);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // first check device type
                if (devices != null && (arrayContains(devices, "all") //check device list
                        || arrayContains(devices, BluetoothUtil.getProductDevice()))) {
                    isSupportSdpDataReport = true;
                    Log.d(TAG, "allow sdp raw data report");
                }

                // then check version
                if (1 > sdpDataReportVersion) {
                    isSupportSdpDataReport = false;
                    Log.d(TAG, "sdp raw data, current version is not match. remoteVersion: "
                            + remoteVersion + ", localVersion: 1");
                }

                // then check build time
                if (!TextUtils.isEmpty(buildTime)) {
                    long remoteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTimeUTC)) {
                        isSupportSdpDataReport = false;
                        Log.d(TAG, "sdp raw data, build time is not permission remoteDate: " + remoteDate + " buildStamp: " + buildTimeUTC);
                    }
                }

                // last remove the exclude model
                if (exclude_devices != null && arrayContains(exclude_devices, BluetoothUtil.getProductDevice())) {
                    isSupportSdpDataReport = false;
                }

                Log.d(TAG,"supportSdpDataReport:"+ isSupportSdpDataReport);

                if (isSupportSdpDataReport) {
                    android.os.SystemProperties.set("persist.bluetooth.supportsdpreport", "true");
                } else {
                    android.os.SystemProperties.set("persist.bluetooth.supportsdpreport", "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateFastConnectV5Cloud, but the broadcast is limited to the bluetooth
     * package.
     */
    private void updateVoipShortcutCloud(JSONObject voipShortcut) {
        if (voipShortcut == null) {
            return;
        }
        String cloudValue = DeviceNickNameUtils.getDeviceNickName(mService) +"_" + voipShortcut.toString();
        Settings.Global.putString(mService.getContentResolver(), "voip_shortcut_cloud" , cloudValue);

        Intent intent = new Intent("miui.bluetooth.action.VOIP_SHORTCUT_CLOUD_DATA");
        intent.setPackage("com.android.bluetooth");
        mService.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Sets the SN state switch from fc_sn_state.json: 1 when devices lists "all" or this product,
     * a local sn_state_version is bundled and not below the cloud major version, the build time is
     * not later, and the product is not excluded. A missing or empty file changes nothing.
     */
    private void fetchAndParseSnState() {
        Log.e(TAG, "fetchAndParseSnState");
        try {
            final String filePath = mService.getDataDir().getAbsolutePath() + "/files/fc_resources/00000101/fc_sn_state.json";
            String jsonStr = readTextFile(filePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                int localVersion = getCloudVersion(mService, "sn_state_version");
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildTime = json.optString("buildtime");
                String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
                String remoteVersion = json.optString("majorVersion");
                boolean isSupport = false;
                int cloudVersion = 0;
                try {
                    cloudVersion = Integer.parseInt(remoteVersion);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // first check device type
                if (devices != null && (arrayContains(devices, "all") //check device list
                        || arrayContains(devices, BluetoothUtil.getProductDevice()))) {
                    isSupport = true;
                    Log.d(TAG, "allow track sn");
                }

                // then check version
                if (!(localVersion != -1) || cloudVersion > localVersion) {
                    // Example: bundled 2 with cloud major 2 keeps support; cloud 3, or no bundled
                    // version, clears it.
                    isSupport = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " + cloudVersion  + ", localVersion: " + localVersion);
                }

                // then check build time
                if (!TextUtils.isEmpty(buildTime)) {
                    long remoteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTimeUTC)) {
                        isSupport = false;
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate  + " buildStamp: " + buildTimeUTC);
                    }
                }

                // last remove the exclude model
                if (exclude_devices != null && arrayContains(exclude_devices, BluetoothUtil.getProductDevice())) {
                    isSupport = false;
                }

                if (isSupport) {
                    Settings.Global.putInt(mService.getContentResolver(), "bluetooth_sn_state", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "bluetooth_sn_state", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // remove the older resource dir
    private void deleteOlderFolder() {
        try {
            File xmlFile = new File(mCloudControlXmlPath);
            File rdFile = new File(mResourceRecordPath);

            // The whole resource root is deleted only when neither cloud_control.xml nor
            // resource_record.xml exists, so a folder left without either record is cleared before
            // syncing.
            if (!xmlFile.exists() && !rdFile.exists()) {
                File resourceRoot = new File(mResourceRoot);
                if (resourceRoot.exists()) {
                    Log.e(TAG, "older folder need to be deleted");
                    BluetoothUtil.deleteRecursively(resourceRoot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives every path from the service's files directory: the resource root, cloud_control.xml,
     * the record under 00000000, and the whitelist under the product-version folder. The download
     * manager may be null; every later use checks it.
     */
    public CloudControlManager(MiuiFastConnectService service, DeviceResourceDownloadManager downloadManager) {
        mService = service;
        mDownloadManager = downloadManager;
        mDeviceMap = new HashMap();

        mResourceRoot = mService.getFilesDir() + File.separator + "fc_resources";
        mCloudControlXmlPath = mResourceRoot + File.separator + "cloud_control.xml";
        mResourceRecordPath = mResourceRoot + File.separator + "00000000" + File.separator + "resource_record.xml";
        mWhitelistPath = mResourceRoot + File.separator +
            Constants.productVersion + File.separator + "fc_nearbywhitelist.json";
    }

    // Accessors used by the listener and loader classes.
    static String resourceRootOf(CloudControlManager manager) {
        // These static forwarders give the listener and loader classes access to private members;
        // each passes its arguments through unchanged.
        return manager.mResourceRoot;
    }

    static String resourceRecordPathOf(CloudControlManager manager) {
        return manager.mResourceRecordPath;
    }

    static Document loadCloudControlXmlFor(CloudControlManager manager, File xmlFile) {
        return manager.loadCloudControlXml(xmlFile);
    }

    static void notifyDownloadManagerFor(CloudControlManager manager, String deviceId, int status) {
        manager.notifyDownloadManager(deviceId, status);
    }

    static boolean parseCloudControlXmlFor(CloudControlManager manager, Document document, boolean forceUpgrade) {
        return manager.parseCloudControlXml(document, forceUpgrade);
    }

    static void onResourceExtractFinishFor(CloudControlManager manager) {
        manager.onResourceExtractFinish();
    }

    static void saveAnimationPositionFor(CloudControlManager manager, String deviceId, int deviceX, int deviceY) {
        manager.saveAnimationPosition(deviceId, deviceX, deviceY);
    }

    static void sendFileDownloadBroadcastFor(CloudControlManager manager, String deviceId) {
        manager.sendFileDownloadBroadcast(deviceId);
    }

    static void updateRssiThresholdFor(CloudControlManager manager, JSONObject object) {
        manager.updateRssiThreshold(object);
    }

    /**
     * Returns the static value, so all instances see the interval last parsed from record
     * 00000000.
     */
    public synchronized long getDelaySyncMillis() {
        return DELAY_MILLIS;
    }

    /**
     * Returns null for an unknown id, or the Boolean that parseCloudControlXml stored for it,
     * which is that record's disabled flag.
     */
    public Boolean getDeviceEnabled(String deviceId) {
        synchronized (this) {
            if (mDeviceMap != null) {
                return (Boolean) mDeviceMap.get(deviceId);
            }
        }
        return null;
    }
    
    
    /**
     * Becomes true the first time updateCloudControlInfo sees a non-empty cloud list and stays
     * true afterwards.
     */
    public boolean hasCloudDataReady() {
        return mHasCloudData;
    }

    /**
     * Reads the flag written by updateProcessExitFlag; a missing key counts as disabled.
     */
    public boolean isProcessExitEnabled() {
        String processExitFalg = Settings.Global.getString(mService.getContentResolver(), "miui_process_exit_falg");
        if("enable".equals(processExitFalg)) {
            return true;
        }
        return false;
    }

    /**
     * Only the one fixed id qualifies; updateTwsHeadsetFeature uses it to route that headset to
     * the first device-id list.
     */
    public boolean isSpecialHeadsetId(String productId) {
        if ("0201010001".equals(productId)) {
            return true;
        }
        return false;
    }

    public boolean isDistanceCorrectionEnabled() {
        return mUseDistanceCorrection;
    }

    /**
     * Runs one sync round under the instance lock. It registers the callback, removes an orphaned
     * resource root and gets the status from updateCloudControlInfo. Forcing may then rewrite the
     * status before the switch. Statuses 1, 4, 5 and 8 stop syncing; 2 and 7 parse with forced
     * upgrade and request base resources; 3, 6 and 9 parse, run onResourceExtractFinish, and
     * request resources again only when auto-update is on and the record is stale.
     */
    public synchronized void startSyncCloudData(boolean reset, boolean cloudControl) {
        if (cloudControl && !mActivePull) {
            return;
        }

        if (mDownloadManager != null) {
            mDownloadManager.setCallback(mCallback);
        } else {
            Log.e(TAG, "mDownloadManager is null");
        }
        deleteOlderFolder();

        // Both the forcing check and the later parse use resource_record.xml, not
        // cloud_control.xml.
        File cloudControlXmlFile = new File(mResourceRecordPath);
        int status = updateCloudControlInfo();
        // Forcing needs an allowed REGION. Debug or reset turns any status into 7. A status of 8
        // becomes 7 when the record is older than DELAY_MILLIS and 9 otherwise; a missing record
        // has lastModified 0, so it always counts as old.
        if ((DEBUG_UPDATE || reset || status == 8) && isRegionAllowed(REGION)) {
            Log.d(TAG, "startSyncCloudData development version forceDownloadData: " + reset);
            if (status == 8) {
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastModifyTime = cloudControlXmlFile.lastModified();
                    if (currentTimeMillis - lastModifyTime >= DELAY_MILLIS || DEBUG_UPDATE || reset) {
                        status = 7;
                    } else {
                        status = 9;
                    }
                    Log.d(TAG, "status: " + status + ", currentTime: " + currentTimeMillis + ", lastModifyTime: " + lastModifyTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 7;
                }
            } else {
                status = 7;
            }
        }
        boolean lessMonthAgo = true;

        // Only statuses 1 to 9 have branches; any other value falls through with no action.
        switch (status) {
            case 1:
            case 4:
            case 5:
            case 8:
                Log.e(TAG, "startSyncCloudData don't sync cloud resoruce");
                Constants.initialized = false;
                break;
            case 2:
            case 7:
                mService.updateLastSyncCloudDataTime();
                // Parsed with forceUpgrade true, so per-device resources are requested inside the
                // parse as well as the two base requests below.
                parseCloudControlXml(loadCloudControlXml(cloudControlXmlFile), true);
                if (mDownloadManager != null) {
                    String bucket = getDeviceXmlValue("00000000", "bucket_encrypt");
                    String encrypt = getDeviceXmlValue("00000000", "use_cdn");
                    // Bucket falls back from bucket_encrypt to bucket to mDefaultBucket, and a
                    // missing use_cdn counts as "true". Record 00000000 must be type 2, 3 or 4 for
                    // either lookup to return a value.
                    if (bucket == null) {
                        bucket = getDeviceXmlValue("00000000", "bucket");
                        if (bucket == null) {
                            bucket = mDefaultBucket;
                        }
                    }

                    Log.d(TAG, "cloud control bucket1: " + bucket);

                    if (encrypt == null) {
                        encrypt = "true";
                    }

                    // Two requests: the shared 00000000 resources and the ones for
                    // Constants.productVersion, both at priority 0 with the same bucket and
                    // encryption flag.
                    ResourceRequest request = new ResourceRequest(
                            "00000000", 0, false, true, bucket, "true".equals(encrypt));
                    mDownloadManager.checkNeedDownloadResource(request);

                    ResourceRequest request2 = new ResourceRequest(
                            Constants.productVersion, 0, false, true, bucket, "true".equals(encrypt));
                    mDownloadManager.checkNeedDownloadResource(request2);
                }
                break;
            case 3:
            case 6:
            case 9:
                mService.updateLastSyncCloudDataTime();
                parseCloudControlXml(loadCloudControlXml(cloudControlXmlFile), false);
                onResourceExtractFinish();

                // Staleness uses a strict greater-than here, while the forcing check uses >=; with
                // auto-update off, lessMonthAgo stays true and no download is requested.
                if (mAutoUpdateData) {
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        long lastModifyTime = cloudControlXmlFile.lastModified();
                        if (currentTimeMillis - lastModifyTime > DELAY_MILLIS) {
                            lessMonthAgo = false;
                        }
                        Log.d(TAG, "success: " + lessMonthAgo + ", currentTime: " + currentTimeMillis + ", lastModifyTime: " + lastModifyTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mDownloadManager != null && !lessMonthAgo) {
                    String bucket = getDeviceXmlValue("00000000", "bucket_encrypt");
                    String encrypt = getDeviceXmlValue("00000000", "use_cdn");
                    if (bucket == null) {
                        bucket = getDeviceXmlValue("00000000", "bucket");
                        if (bucket == null) {
                            bucket = mDefaultBucket;
                        }
                    }

                    Log.d(TAG, "cloud control bucket2: " + bucket);

                    if (encrypt == null) {
                        encrypt = "true";
                    }

                    ResourceRequest request = new ResourceRequest(
                            "00000000", 0, false, true, bucket, "true".equals(encrypt));
                    mDownloadManager.checkNeedDownloadResource(request);

                    ResourceRequest request2 = new ResourceRequest(
                            Constants.productVersion, 0, false, true, bucket, "true".equals(encrypt));
                    mDownloadManager.checkNeedDownloadResource(request2);
                }
                break;
        }
    }

    /**
     * Requests resources for one device id. For an id that BluetoothUtil.hasSuffix accepts, bucket
     * and use_cdn come from the record of the stripped id, but the request keeps the full id and
     * is marked as a sub id. Both values must be found, which requires a type 2, 3 or 4 record;
     * otherwise it returns without a request.
     */
    public synchronized void syncCloudResourceByDeviceId(String deviceId, int priority) {
        if (mDownloadManager == null || deviceId == null) {
            return;
        }

        String bucket;
        String encrypt;
        boolean isSubDeviceId = BluetoothUtil.hasSuffix(deviceId);
        if (isSubDeviceId) {
            bucket = getDeviceXmlValue(BluetoothUtil.stripSuffix(deviceId), "bucket");
            encrypt = getDeviceXmlValue(BluetoothUtil.stripSuffix(deviceId), "use_cdn");
            if (bucket == null || encrypt == null) {
                Log.e(TAG, "syncCloudResourceByDeviceId: " + bucket + ", " + encrypt);
                return;
            }
        } else {
            bucket = getDeviceXmlValue(deviceId, "bucket");
            encrypt = getDeviceXmlValue(deviceId, "use_cdn");
            if (bucket == null || encrypt == null) {
                Log.e(TAG, "syncCloudResourceByDeviceId: " + bucket + ", " + encrypt);
                return;
            }
        }

        // Priority 0 sets the fourth argument true, so only such requests match the flag the sync
        // branches always pass as true.
        ResourceRequest request = new ResourceRequest(
                deviceId, priority, false, priority == 0, bucket, "true".equals(encrypt), isSubDeviceId);
        mDownloadManager.checkNeedDownloadResource(request);
    }

    /**
     * Synchronized with the other download-manager users; after this, every sync and status call
     * finds null and does nothing.
     */
    public synchronized void releaseDownloadManager() {
        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
    }

    /**
     * Writes two independent switches from fc_tv_calibrate.json. The sensor-jar key is 1 when a
     * local tv_calibrate_version is bundled and does not exceed a non-zero baseVersion. The
     * calibrate key is 1 when the device matches, the build time is not later, majorVersion is at
     * least 1, and no exclusion matches. A missing or empty file writes neither.
     */
    public void fetchAndParseTvCalibrate() {
        Log.e(TAG, "fetchAndParseTvCalibrateFDS");
        try {
            final String filePath = mService.getDataDir().getAbsolutePath() + getTvCalibratePath();
            String jsonStr = readTextFile(filePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildTime = json.optString("buildtime");
                String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
                String remoteVersion = json.optString("majorVersion");
                String temperatureBaseVersion = json.optString("baseVersion");
                //技术方案最低兼容版本号 = 1
                int supportVersion = 1;
                int sensorVersion = 0;
                int baseVersion = 0;

                try {
                    // Both numbers are parsed in one try, so a bad majorVersion also resets
                    // baseVersion to 0, which turns the sensor jar off as well.
                    sensorVersion = Integer.parseInt(remoteVersion);
                    baseVersion = Integer.parseInt(temperatureBaseVersion);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    baseVersion = 0;
                    sensorVersion = 0;
                }

                // first check device type
                boolean deviceIncluded = false;
                String model = BluetoothUtil.getProductDevice();
                // Matching here is by substring of the product name: product "abcd" matches entry
                // "bc". "all" matches in any case, and an empty product never matches.
                if (devices != null && !TextUtils.isEmpty(model)) {
                    for (int i = 0; i < devices.length(); i++) {
                        String device = devices.optString(i);
                        if ("all".equalsIgnoreCase(device)) {
                            deviceIncluded = true;
                            break;
                        }
                        else if (!TextUtils.isEmpty(device) && model.contains(device)) {
                            deviceIncluded = true;
                            break;
                        }
                    }
                }

                // then check build time
                if (!TextUtils.isEmpty(buildTime)) {
                    long remoteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTimeUTC)) {
                        deviceIncluded = false;
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate  + " buildStamp: " + buildTimeUTC);
                    }
                }

                // enable the sensor jar when the local version is known and within the remote base version
                int localMinor = getCloudVersion(mService, "tv_calibrate_version");
                // Example: baseVersion 3 with bundled 2 enables the jar; bundled 4, no bundled
                // value, or baseVersion 0 disables it.
                if (localMinor != -1 && baseVersion != 0 && localMinor <= baseVersion) {
                    Settings.Global.putInt(mService.getContentResolver(), "TV_SENSOR_JAR_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "TV_SENSOR_JAR_ENABLE", 0);
                }

                // then check version
                if (supportVersion > sensorVersion) {
                    // An unparsable or missing majorVersion leaves the version at 0, below the
                    // minimum of 1, so calibration is disabled.
                    deviceIncluded = false;
                    Log.d(TAG, "current version is not match. remoteVersion: " + remoteVersion  + ", localVersion: " + supportVersion);
                }

                // Lastly remove the device in exclude list
                if (exclude_devices != null && !TextUtils.isEmpty(model)) {
                    // Exclusions also use substring matching, so a short entry can exclude several
                    // product names.
                    for (int i = 0; i < exclude_devices.length(); i++) {
                        String device = exclude_devices.optString(i);
                        if (!TextUtils.isEmpty(device) && model.contains(device)) {
                            deviceIncluded = false;
                            break;
                        }
                    }
                }

                if (deviceIncluded) {
                    Settings.Global.putInt(mService.getContentResolver(), "TV_CALIBRATE_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "TV_CALIBRATE_ENABLE", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the scan-enable switch from fc_xiaoai_scan.json with the same four checks as the SDP
     * report reader: listed device, majorVersion of at least 1, build time not later than this
     * build, and no exclusion. The result goes to global settings as 1 or 0; a missing or empty
     * file writes nothing.
     */
    public void fetchAndParseXiaoAiScan() {
        Log.e(TAG, "fetchAndParseXiaoAiScanFDS");
        try {
            final String filePath = mService.getDataDir().getAbsolutePath() + getXiaoaiScanPath();
            String jsonStr = readTextFile(filePath);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray devices = json.getJSONArray("devices");
                JSONArray exclude_devices = json.optJSONArray("exclude_devices");
                String buildTime = json.optString("buildtime");
                String buildTimeUTC = SystemProperties.get("ro.build.date.utc");
                String remoteVersion = json.optString("majorVersion");
                boolean isScanEnable = false;
                int xiaoaiScanVersion = 0;
                try {
                    xiaoaiScanVersion = Integer.parseInt(remoteVersion);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // first check device type
                if (devices != null && (arrayContains(devices, "all") //check device list
                        || arrayContains(devices, BluetoothUtil.getProductDevice()))) {
                    isScanEnable = true;
                    Log.d(TAG, "allow xiaoai to scan");
                }

                // then check version
                if (1 > xiaoaiScanVersion) {
                    // The version test runs after the device test, so it can clear a support flag
                    // set just above.
                    Log.d(TAG, "current version is not match. remoteVersion: " + remoteVersion  + ", localVersion: 1");
                    isScanEnable = false;
                }

                // then check build time
                if (!TextUtils.isEmpty(buildTime)) {
                    long remoteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(buildTime).getTime() / 1000;
                    if (remoteDate > Long.parseLong(buildTimeUTC)) {
                        isScanEnable = false;
                        Log.e(TAG, "build time is not permission remoteDate: " + remoteDate  + " buildStamp: " + buildTimeUTC);
                    }
                }

                // last remove the exclude model
                if (exclude_devices != null && arrayContains(exclude_devices, BluetoothUtil.getProductDevice())) {
                    isScanEnable = false;
                }

                if (isScanEnable) {
                    Settings.Global.putInt(mService.getContentResolver(), "XIAOAI_SCAN_ENABLE", 1);
                } else {
                    Settings.Global.putInt(mService.getContentResolver(), "XIAOAI_SCAN_ENABLE", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
