/*
 * Decides whether a Bluetooth LE device found in a scan should trigger a connect pop-up, and turns
 * stored pop-up events into tracking events. The constructor reads cloud settings into version,
 * time-window and build-stamp fields, and registers an observer that re-reads them whenever cloud
 * data changes. It also starts a thread that uploads the stored events once per 24-hour cycle and
 * then parses the settings again. parseScanRes runs a chain of gates: the cloud time window, the
 * lock screen, the foreground task, suppression settings, per-address timers kept in static maps
 * and pop-up counts read from a content provider. It then decodes the scan record and starts
 * MiuiMiHomeActivity with a bundle that describes the device.
 */
package com.android.bluetooth.ble.app.mihome;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.MiuiSettings.SettingsCloudData;
import android.provider.MiuiSettings.SettingsCloudData.CloudData;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceUtils2;
import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.bluetooth.ble.OneTrackTracker;
import com.android.bluetooth.ble.app.BluetoothUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.os.Build;

import org.json.JSONObject;

public class MiuiMiHomeConnectController {
    private static final String TAG = "MiuiMiHomeConnectController";
    /**
     * Measured in seconds (86400), to match the second-resolution timestamps compared in
     * upLoadMiHomeMessage.
     */
    private static final long REPORTING_CYCLE_SECONDS = 60 * 60 * 24;// 24 hour
    /**
     * Highest cloud "version" accepted. checkCloudSwitch rejects any config whose version parses
     * above 3.
     */
    private static final int CURRENTVERSION = 3;
    /**
     * Sent as the "tip" value in every tracked event built by getDownloadInfo and getMiHomeInfo.
     */
    private static final String TIP = "6.99.99.99";
    public static final String ID_MI_HOME = "id_mi_home";
    private static final int ADDTYPE = 6;
    // Device pop up time stamp
    public static HashMap mDeviceStamp = new HashMap();
    /**
     * Maps a Bluetooth address to a millisecond timestamp string taken from
     * "miui_nearby_delay_find_device". Pop-ups for that address are suppressed for 2 minutes after
     * it, as mDeviceStamp does for 5 minutes. Both maps are static, so every instance shares them.
     */
    public static HashMap mDeviceIgnoreStamp = new HashMap();
    /**
     * Selection with one placeholder. Every use binds it to a Bluetooth address.
     */
    private static final String DEVICEADDRESS = "deviceaddress = ?";
    private static final String COL_TIMES = "times";
    private static final String COL_WIFIMAC = "wifimac";
    /**
     * Maps the four-hex-digit Wi-Fi MAC suffix decoded from a combo device's scan record to the
     * Bluetooth address it was seen with. getComboDeviceTimes reads it back to find the address
     * for a suffix.
     */
    public static HashMap macBluetoothToWifi = new HashMap();
    // Cloudcontrol
    public String mCheckCloudSwitchTime = "";
    /**
     * Filled from the "appworktime" JSON object by parsePermissionTime. parsePermissionTime clears
     * them to empty at the start of every parse, so a rejected or missing config leaves them
     * empty.
     */
    public String mMainlandCheckTime = "";
    public String mGlobalCheckTime = "";
    public String mVersion = "";
    public String mBuildstamp = "";
    /**
     * When equal to "yes", parseScanRes raises the pop-up limit per device from 3 to 4.
     */
    public static String mDisableTimeCheck = "";
    public static HashMap mIgnoreTimes = new HashMap();
    private Context mContext;
    private MiuiMiHomeDownloadManager mDownloadManager;
    private ContentObserver mObserver;

    /**
     * A failure while parsing or registering is only logged, so the background thread still
     * starts. That thread uploads stored events and then parses the cloud settings a second time.
     */
    public MiuiMiHomeConnectController(Context context, MiuiMiHomeDownloadManager downloadManager) {
        mContext = context;
        mDownloadManager = downloadManager;

        try {
            parsePermissionTime();
            registerMiHomeObserver();
        } catch (Exception e) {
            Log.e(TAG, "exception " + e);
        }

        ControllerTaskRunnable controllerTaskRunnable = new ControllerTaskRunnable(this);
        new Thread(controllerTaskRunnable).start();
    }

    /**
     * Keeps the last three octets for logging, e.g. "AA:BB:CC:DD:EE:FF" becomes
     * "00:00:00:DD:EE:FF". Null or anything shorter than 17 characters gives all zeros.
     */
    public static String getMaskAddress(String addr) {
        if (addr == null || addr.length() < 17) {
            return "00:00:00:00:00:00";
        } else {
            return "00:00:00:" + addr.substring(9);
        }
    }

    /**
     * Static entry points that let other code in the package run the private upload and parse
     * steps on a given controller.
     */
    static void invokeUpLoadMiHomeMessage(MiuiMiHomeConnectController controller) {
        controller.upLoadMiHomeMessage();
    }

    static void invokeParsePermissionTime(MiuiMiHomeConnectController controller) {
        controller.parsePermissionTime();
    }

    /**
     * The first run only stores the current time, so nothing is sent until a full cycle has
     * passed. Once more than 86400 seconds have elapsed, e.g. stored 1000 and now 87401, each of
     * the "count" indexed events is replayed. Mode 4 is Context.MODE_MULTI_PROCESS.
     */
    private void upLoadMiHomeMessage() {
        try {
            SharedPreferences miHomeSp = mContext.getSharedPreferences("mi_home", 4);
            SharedPreferences.Editor editor = miHomeSp.edit();

            long current = Calendar.getInstance().getTimeInMillis() / 1000;
            long lastReportingTime = miHomeSp.getLong("time", 0);

            if (lastReportingTime == 0) {
                editor.putLong("time", current);
                editor.commit();
                lastReportingTime = current;
            }

            if ((current - lastReportingTime) > REPORTING_CYCLE_SECONDS) {
                String mi_uid = miHomeSp.getString("mi_uid", "");
                int count = miHomeSp.getInt("count", 0);

                for (int i = 0; i < count; ++i) {
                    upLoadInfo(i, miHomeSp);
                }

                // Clearing removes every indexed event key and "count", so the next cycle starts
                // from zero events. Only "mi_uid" and the new cycle start survive.
                editor.clear();
                editor.putString("mi_uid", mi_uid);
                editor.putLong("time", current);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "event"+index, e.g. "event2". Codes 1 and 5 are sent as "expose", 2, 4 and 6 as
     * "click", and 3 as "bind". Codes 0 and unknown values send nothing. Codes 5 and 6 use the
     * download-dialog fields; the others use the pop-up fields.
     */
    private void upLoadInfo(int curIndex, SharedPreferences mihomeSp) {
        try {
            Map paramsMap = new HashMap();
            int event = mihomeSp.getInt("event" + curIndex, 0);
            OneTrackTracker tracker = OneTrackTracker.getInstance();

            // The tracker is initialised before every event rather than once per upload.
            tracker.init(mContext);

            switch (event) {
                case 0:
                    break;
                case 1:
                    getMiHomeInfo(paramsMap, mihomeSp, curIndex);
                    tracker.track("expose", paramsMap);
                    break;
                case 2:
                    getMiHomeInfo(paramsMap, mihomeSp, curIndex);
                    paramsMap.put("item_name", "bind_start_link_button");
                    tracker.track("click", paramsMap);
                    break;
                case 3:
                    getMiHomeInfo(paramsMap, mihomeSp, curIndex);
                    paramsMap.put("item_name", "bind_start_link_button");
                    paramsMap.put("bind_status", "BIND_START");
                    tracker.track("bind", paramsMap);
                    break;
                case 4:
                    getMiHomeInfo(paramsMap, mihomeSp, curIndex);
                    paramsMap.put("item_name", "ignore_link_button");
                    tracker.track("click", paramsMap);
                    break;
                case 5:
                    getDownloadInfo(paramsMap, mihomeSp, curIndex);
                    tracker.track("expose", paramsMap);
                    break;
                case 6:
                    getDownloadInfo(paramsMap, mihomeSp, curIndex);
                    tracker.track("click", paramsMap);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields of the install-dialog event. A missing indexed "mi_uid" key gives null.
     */
    private void getDownloadInfo(Map map, SharedPreferences mihomesp, int index) {
        try {
            map.put("tip", TIP);
            map.put("mi_uid", mihomesp.getString("mi_uid" + index, null));
            map.put("user_platform", "Android_miui_dialog");
            map.put("dialog_name", "sc_miui_install_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields of the pop-up event from keys suffixed with the index. Missing keys give
     * null strings, sctype 0 and is_white_model true.
     */
    private void getMiHomeInfo(Map map, SharedPreferences mihomesp, int index) {
        try {
            map.put("tip", TIP);
            map.put("mi_uid", mihomesp.getString("mi_uid" + index, null));
            map.put("dialog_name", "sc_miui_dialog");
            map.put("addtype", ADDTYPE);
            map.put("sctype", mihomesp.getInt("sctype" + index, 0));
            map.put("did", mihomesp.getString("did" + index, null));
            map.put("mac", mihomesp.getString("mac" + index, null));
            map.put("user_platform", "Android_miui_dialog");
            map.put("is_white_model", mihomesp.getBoolean("scstatus" + index, true));
            map.put("device_model", mihomesp.getString("device_model" + index, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the "MihomeEnableTime" cloud data only when exactly one entry exists; otherwise it
     * returns with every field empty. If the read throws, the previous mCheckCloudSwitchTime is
     * parsed again.
     */
    private void parsePermissionTime() {
        try {
            mMainlandCheckTime = "";
            mGlobalCheckTime = "";
            mBuildstamp = "";
            mDisableTimeCheck = "";
            mVersion = "";

            List<CloudData> mihomeData = SettingsCloudData.getCloudDataList(
                    mContext.getContentResolver(), "MihomeEnableTime");
            if (mihomeData == null || mihomeData.size() != 1) {
                return;
            }
            for (CloudData data : mihomeData) {
                if (data != null) {
                    mCheckCloudSwitchTime = data.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }

        Log.d(TAG, "receive cloud data " + mCheckCloudSwitchTime);

        try {
            // Any occurrence of "dev" in the raw string limits the config to development builds.
            // On other builds it returns with the fields still empty, which makes checkCloudSwitch
            // fail.
            if (mCheckCloudSwitchTime.indexOf("dev") != -1) {
                if (!Build.IS_DEVELOPMENT_VERSION) {
                    Log.d(TAG, "current version is not dev");
                    return;
                }
            }
        } catch (Exception e1) {
            return;
        }

        try {
            // Expects
            // {"appworktime":{"mainland","global","version","buildstamp","disabletimecheck"}}.
            // optString gives "" for a missing key, and a missing object leaves every field empty.
            JSONObject cloudData = new JSONObject(mCheckCloudSwitchTime.trim());
            JSONObject jsonObject = cloudData.optJSONObject("appworktime");
            if (jsonObject != null) {
                mMainlandCheckTime = jsonObject.optString("mainland");
                mGlobalCheckTime = jsonObject.optString("global");
                mVersion = jsonObject.optString("version");
                mBuildstamp = jsonObject.optString("buildstamp");
                mDisableTimeCheck = jsonObject.optString("disabletimecheck");
            }
        } catch (Exception e) {
            Log.e(TAG, "cloud data failed" + e);
        }
    }

    /**
     * True only when the region is exactly "CN". An empty region or an exception gives false.
     */
    private boolean checkBuildRegion() {
        try {
            String region = DeviceUtils2.getRegion();
            if (!TextUtils.isEmpty(region) && region.equals("CN")) {
                return true;
            } else {
                Log.d(TAG, "checkBuildRegion " + region);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkBuildRegion " + e);
        }

        return false;
    }

    /**
     * Passes only when three checks hold: the version parses to 3 or less, the build is not older
     * than buildstamp, and the start time for the region has passed. An empty version goes to the
     * else branch, where parseInt("") throws, so the result stays false.
     */
    private boolean checkCloudSwitch() {
        boolean isValidPermission = false;
        String MMddYYYY;

        try {
            if (!TextUtils.isEmpty(mVersion) && CURRENTVERSION >= Integer.parseInt(mVersion)) {
                // Check Build Date
                MMddYYYY = SystemProperties.get("ro.build.date.utc");
                if (!TextUtils.isEmpty(MMddYYYY)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long buildDate = formatter.parse(mBuildstamp).getTime() / 1000;
                    if (buildDate > Long.parseLong(MMddYYYY)) {
                        Log.e(TAG, "build time is not permission" + buildDate + MMddYYYY);
                        return false;
                    }
                }

                // Mainland devices use the "mainland" start time and all other regions use
                // "global".
                if (checkBuildRegion()) {
                    MMddYYYY = mMainlandCheckTime;
                } else {
                    MMddYYYY = mGlobalCheckTime;
                }

                // An empty start time leaves the result false. Otherwise pop-ups are allowed once
                // the wall clock reaches the parsed time.
                if (!TextUtils.isEmpty(MMddYYYY)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(MMddYYYY);
                    long when = date.getTime();
                    long current = new Date().getTime();

                    if (when <= current) {
                        isValidPermission = true;
                    }
                }
            } else {
                Log.d(TAG, "cloud version is too new" + Integer.parseInt(mVersion));
            }
        } catch (Exception e) {
            Log.e(TAG, "error ");
        }

        return isValidPermission;
    }

    // Check whether should hide device pop-up window recently.
    private boolean checkMijiaIndicate() {
        // Returns true only when one of up to 100 running tasks has a base activity in
        // com.xiaomi.smarthome and global "mihome_pop_switch" is 0 (default 1). When no such task
        // exists, the switch is written back to 1, so a 0 suppresses pop-ups only while that app
        // has a task.
        try {
            ActivityManager activityManager = (ActivityManager) mContext.
                    getSystemService(Context.ACTIVITY_SERVICE) ;
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(100);

            if (runningTaskInfos.size() <= 0) {
                return false;
            }

            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if ("com.xiaomi.smarthome".equals(taskInfo.baseActivity.getPackageName())) {
                    int mihomePopSwitchStatus = Settings.Global.getInt(mContext.getContentResolver(),
                            "mihome_pop_switch", 1);
                    return mihomePopSwitchStatus == 0;
                }
            }
            Settings.Global.putInt(mContext.getContentResolver(), "mihome_pop_switch", 1);
        } catch (Exception e) {
            Log.e(TAG, "error set/get property " + e);
        }

        return false;
    }

    /**
     * Looks only at the top activity of the most recent task. That includes MiuiMiHomeActivity,
     * the pop-up this class starts, so a second pop-up is refused while one is showing.
     */
    public boolean isTopSmartHomeOrMihome() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            String className = cn.getClassName();
            if ("com.xiaomi.smarthome".equals(currentPackageName)
                    || "com.android.bluetooth.ble.app.mihome.MiuiMiHomeActivity".equals(className)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True while the keyguard restricts input, so no pop-up starts on a locked screen.
     */
    private static boolean isScreenLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    // Parse ScanResult got from scanner
    public void parseScanRes(byte[] scanRecord, BluetoothDevice device, ScanResult result) {
        // The gates run in order: inputs, cloud window, lock screen, foreground task, pop switch,
        // timers, pop-up count, record version, mesh binding, RSSI, resource name and orientation.
        // Any failing gate returns silently without showing anything.
        if (mDownloadManager == null || mContext == null
                || result == null || scanRecord == null || device == null) {
            Log.e(TAG, "parseScanRes " + mDownloadManager + ", " + mContext + ", " + result);
            return;
        }

        if (!checkCloudSwitch()) {
            Log.d(TAG, "cloud time is not ok");
            return;
        }

        if (isScreenLocked(mContext)) {
            Log.d(TAG, "ignore because of screen off");
            return;
        }

        if (isTopSmartHomeOrMihome()) {
            Log.d(TAG, "smart home runing ");
            return;
        }

        if (checkMijiaIndicate()) {
            Log.e(TAG, "mi home's indicate for temporary");
            return;
        }

        // Ignore the device pop-up 5 mins for a delayed device
        String delayDeviceAddress = Settings.Global.getString(mContext.getContentResolver(),
                "miui_nearby_delay_device");
        // The setting holds "address,millis". Only a value with exactly two parts is copied into
        // mDeviceStamp and then reset to "", so each value applies once.
        String delayDeviceArry[] = null;
        String delayAddress = null;
        String popTime = null;
        if (!TextUtils.isEmpty(delayDeviceAddress)) {
            delayDeviceArry = delayDeviceAddress.split("\\,");
            if (delayDeviceArry.length == 2) {
                delayAddress = delayDeviceArry[0];
                popTime = delayDeviceArry[1];
                mDeviceStamp.put(delayAddress, popTime);
                Settings.Global.putString(mContext.getContentResolver(), "miui_nearby_delay_device", "");
            }
        }

        // The window is 300000 ms. A stamp at t suppresses this address until t+300000.
        if (null != mDeviceStamp && null != mDeviceStamp.get(device.getAddress())) {
            if ((new Date().getTime() - Long.parseLong((String) mDeviceStamp.get(device.getAddress()))) < 5 * 60 * 1000) {
                Log.e(TAG, "Ignore the device pop-up less than 5 mins. " + getMaskAddress(device.getAddress()));
                return;
            }
        }

        // delayAddress is set only when the setting was consumed during this call. Any other
        // device scanned within 1000 ms of that pop time is then dropped.
        if (null != delayAddress && !delayAddress.equals(device.getAddress())) {
            if ((new Date().getTime() - Long.parseLong(popTime)) < 1 * 1000) {
                Log.e(TAG, "Ignore the device pop-up less than 1s .");
                return;
            }
        }

        //ignore find device
        String delayFindDevice = Settings.Global.getString(mContext.getContentResolver(),
                "miui_nearby_delay_find_device");
        // Same handling for "miui_nearby_delay_find_device", stored in mDeviceIgnoreStamp with a
        // window of 120000 ms.
        String findArry[] = null;
        if (!TextUtils.isEmpty(delayFindDevice)) {
            findArry = delayFindDevice.split("\\,");
            if (findArry.length == 2) {
                mDeviceIgnoreStamp.put(findArry[0], findArry[1]);
                Settings.Global.putString(mContext.getContentResolver(), "miui_nearby_delay_find_device", "");
            }
        }

        if (null != mDeviceIgnoreStamp && null != mDeviceIgnoreStamp.get(device.getAddress())) {
            if ((new Date().getTime() - Long.parseLong((String) mDeviceIgnoreStamp.get(device.getAddress()))) < 2 * 60 * 1000) {
                Log.e(TAG, "Ignore the device pop-up less than 2 mins. " + getMaskAddress(device.getAddress()));
                return;
            }
        }

        // Bit 5 of byte 0 is the combo flag and bit 4 selects the record layout. For example, 0x30
        // gives combo 1 and compatibility 1.
        byte miwearService = scanRecord[0];
        int mihomeComboDevice = (miwearService >> 5) & 1;
        int btMacCompatibility = (miwearService >> 4) & 1;
        int miwearType;

        // get the device type of a combo device
        if (1 == mihomeComboDevice) {
            // The type is bits 3–4 of byte 11 (compatible layout, at least 14 bytes) or of byte 5
            // (at least 8 bytes). For example, 0x18 >> 3 = 3 and 3 & 3 = 3, which marks a combo
            // device. A record that is too short gives 0.
            if (btMacCompatibility == 1 && scanRecord.length >= 14) {
                int type = scanRecord[11] >> 3;
                miwearType = type & 0x3;
            } else if (btMacCompatibility == 0 && scanRecord.length >= 8) {
                int type = scanRecord[5] >> 3;
                miwearType = type & 0x3;
            } else {
                miwearType = 0;
            }
        } else {
            miwearType = 0;
        }

        //针对双模设备获取wifiMac并检查
        String wifiMacLast2Bytes = "invalid";
        // For type 3, two little-endian bytes become upper-case hex, left-padded to four digits.
        // For example, bytes 0x0A and 0x01 give 0x010A, then "10A", then "010A". A record that is
        // too short keeps "invalid", which is still mapped.
        if (3 == miwearType) {
            if (btMacCompatibility == 1 && scanRecord.length >= 14) {
                // & 0xFF drops sign extension from the low byte, and & 0xFFFF keeps the shifted
                // high byte within 16 bits.
                int miwearGeneralType = (scanRecord[12] & 0x00FF) | ((scanRecord[13] << 8)
                        & 0xFFFF);
                wifiMacLast2Bytes = Integer.toHexString(miwearGeneralType).toUpperCase();
            } else if (btMacCompatibility == 0 && scanRecord.length >= 8) {
                int miwearGeneralType = (scanRecord[6] & 0x00FF)
                        | ((scanRecord[7] << 8) & 0xFFFF);
                wifiMacLast2Bytes = Integer.toHexString(miwearGeneralType).toUpperCase();
            }

            int wifiMacLast2BytesLen = wifiMacLast2Bytes.length();
            while (wifiMacLast2BytesLen < 4) {
                wifiMacLast2Bytes = "0" + wifiMacLast2Bytes;
                wifiMacLast2BytesLen = wifiMacLast2Bytes.length();
            }
            Log.d(TAG, "wifi mac last 2 bytes " + wifiMacLast2Bytes);
            macBluetoothToWifi.put(wifiMacLast2Bytes, device.getAddress());
        }

        // The count is -1 when the provider has no row, which always passes the limit check below.
        int popTimes;
        if (miwearType != 3) {
            popTimes = getDeviceTimes(device.getAddress());
        } else {
            popTimes = getComboDeviceTimes(wifiMacLast2Bytes);
        }

        //ignore times more than 2
        if(!TextUtils.isEmpty(mDisableTimeCheck) && "yes".equals(mDisableTimeCheck)) {
            Log.d(TAG, "no need to check times for : " + "mDisableTimeCheck " + mDisableTimeCheck);
            if (popTimes >= 4) {
                return;
            }
        } else{
            if (popTimes >= 3) {
                Log.e(TAG, "Ignore the device pop-up 3 times. " + getMaskAddress(device.getAddress()));
                return;
            }
        }

        // The later reads use bytes 1–3 and length-2, so at least 7 bytes are required here.
        if (scanRecord.length < 7) {
            return;
        }

        // The version is the upper nibble of byte 1. For example, 0x51 gives version 5 with bit 0
        // set, so the device counts as bonded and is dropped. Below version 5, only combo type 3
        // continues.
        int scrversion = (scanRecord[1] >> 4) & 0x0F;
        if (scrversion >= 5) {
            if ((scanRecord[1] & 0x1) == 1) {
                // device has bonded with mijia
                Log.d(TAG, "device has bonded with mijia" + scanRecord[1]);
                return;
            }
        } else if (miwearType != 3) {
            // device has low version
            Log.d(TAG, "device has version too low");
            return;
        }

        //mesh device
        int frameCtrlFlag = scanRecord[0] & 0x80;
        if (frameCtrlFlag != 0) {
            int serviceDataFactorLen = scanRecord.length - 2;
            int mesh_xiaoai_ota = scanRecord[serviceDataFactorLen];
            if ((mesh_xiaoai_ota & 0xc) != 0) {
                Log.d(TAG, "Mesh device is bonded!");
                return;
            }
        }

        // The product id is read little-endian from bytes 2–3, giving a value from 0 to 65535.
        int pid = (scanRecord[2] & 0x00FF) | ((scanRecord[3] << 8) & 0xFFFF);

        // Add the nearby rssi sync with the mihome server.
        Log.d(TAG, "result.getRssi = " + result.getRssi() + getMaskAddress(device.getAddress()));
        // The RSSI must be strictly above the server threshold for this pid. With a threshold of
        // -70, -70 is rejected and -69 passes.
        if (!(result.getRssi() > mDownloadManager.getServerRssiNum(pid))) {
            Log.d(TAG, "rssi num is not fit cloud data ");
            return;
        }

        boolean hasTagIdentifier;
        if (miwearType == 3) {
            hasTagIdentifier = true;
        } else {
            hasTagIdentifier = false;
        }

        boolean isInternational;
        if (frameCtrlFlag != 0) {
            isInternational = true;
        } else {
            isInternational = false;
        }

        // The name depends on pid, the combo flag and the mesh bit. A null or empty name means the
        // pid is unknown and no pop-up appears.
        String resourceName = mDownloadManager.getDeivceNameBy(
                pid, hasTagIdentifier, isInternational);
        if (pid < 0 || resourceName == null || TextUtils.isEmpty(resourceName)) {
            Log.d(TAG, "get the name failed " + resourceName);
            return;
        }

        if (BluetoothUtil.isLandscape(mContext)) {
            Log.d(TAG, "current orientation in landscape orientation.");
            return;
        }

        // MiuiMiHomeActivity reads these bundle keys. "wifiaddr" stays "invalid" for non-combo
        // devices. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is
        // not an activity.
        try {
            Log.d(TAG, "valid device, start to pop");

            Bundle mBundle = new Bundle();
            mBundle.putInt("pid", pid);
            mBundle.putString("deviceaddr", device.getAddress());
            mBundle.putString("wifiaddr", wifiMacLast2Bytes);
            mBundle.putParcelable("scanResult", result);
            mBundle.putString("resourcePath", mDownloadManager.getDevPath(pid));
            mBundle.putString("resourceName", mDownloadManager.getDeivceNameBy(pid, miwearType == 3, frameCtrlFlag != 0));
            mBundle.putString("deviceModel", mDownloadManager.getDeviceName(pid));
            mBundle.putInt("scType", mDownloadManager.getScType(pid));
            mBundle.putBoolean("scStatus", mDownloadManager.getScStatus(pid));

            // open the pop-up activity
            Intent intent = new Intent();
            intent.setClass(mContext, MiuiMiHomeActivity.class);
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            // Restricted to the smarthome package, so only that app receives the appearance
            // notice.
            Intent intent4 = new Intent("miui.intent.action.NEARBY_MIHOME_APPEAR");
            intent4.setPackage("com.xiaomi.smarthome");
            mContext.sendBroadcast(intent4);

            OneTrackInterfaceUtil.getInstance().trackMiHomeConnectInternal();

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
        }
    }

    /**
     * Counts pop-ups for one address from the provider. When several rows match, the last row's
     * times wins. No row or any failure gives -1.
     */
    private int getDeviceTimes(String deivceaddr) {
        Log.d(TAG, "getDeviceTimes");

        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome");
        Cursor mCursor = null;

        int times = -1;
        try {
            mCursor = mContext.getContentResolver().query(uri, new String[]{"times"},
                    DEVICEADDRESS, new String[]{deivceaddr}, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    times = mCursor.getInt(mCursor.getColumnIndex("times"));
                }
                mCursor.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        }
        return times;
    }

    // Pop-up times of a combo device, merging its bluetooth and wifi records
    private int getComboDeviceTimes(String wifimac) {
        // The Bluetooth address comes only from macBluetoothToWifi, which parseScanRes fills just
        // before this call. An unknown suffix gives -1.
        Log.d(TAG, "getComboDeviceTimes");
        int dbwifimacTimes = -1;
        int dbdeviceTimes = -1;
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome");
        Cursor mCursor = null;
        String deviceaddress = (String) macBluetoothToWifi.get(wifimac);
        if (deviceaddress == null) {
            return -1;
        }
        // The first query reads the address row's times and stored Wi-Fi suffix. A null cursor
        // throws into the catch and gives -1.
        try {
            String qwifimac = "";
            String wifimacdeviceaddress = "";
            mCursor = mContext.getContentResolver().query(uri, new String[]{"times,wifimac"},
                    DEVICEADDRESS, new String[]{deviceaddress}, null);
            if (mCursor.getCount() != 0) {
                while (mCursor.moveToNext()) {
                    dbdeviceTimes = mCursor.getInt(mCursor.getColumnIndex("times"));
                    qwifimac = mCursor.getString(mCursor.getColumnIndex("wifimac"));
                }
            }
            mCursor.close();

            // The second query reads the row keyed by the Wi-Fi suffix, keeping its id, times and
            // owning address.
            mCursor = mContext.getContentResolver().query(uri, new String[]{"id,times,deviceaddress"},
                    "wifimac = ?", new String[]{wifimac}, null);

            String _id = null;
            if (mCursor.getCount() != 0) {
                while (mCursor.moveToNext()) {
                    _id = mCursor.getString(mCursor.getColumnIndex("id"));
                    dbwifimacTimes = mCursor.getInt(mCursor.getColumnIndex("times"));
                    wifimacdeviceaddress = mCursor.getString(mCursor.getColumnIndex("deviceaddress"));
                }
            }

            // For example, an address row with suffix "AAAA" and a "020B" row for another address
            // with times 2: that row is deleted, the address row gets times 2 and suffix "020B",
            // and 2 is returned. With only the Wi-Fi row, its address is rewritten and its times
            // returned. With neither row, -1 is returned.
            boolean devhasdata = !(dbdeviceTimes == -1);
            boolean wifihasdata = !(dbwifimacTimes == -1);
            if (devhasdata) {
                if (!wifimacdeviceaddress.isEmpty() && !wifimacdeviceaddress.equals(deviceaddress)) {
                    //delete
                    Uri dbdeleteUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome/" + _id);
                    mContext.getContentResolver().delete(dbdeleteUri, null, null);
                }

                if (!qwifimac.isEmpty() && !qwifimac.equals(wifimac)) {
                    //update wifi
                    Uri dbupdateUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome/deviceaddress");
                    ContentValues values = new ContentValues();
                    values.put(COL_TIMES, dbwifimacTimes);
                    values.put(COL_WIFIMAC, wifimac);
                    mContext.getContentResolver().update(dbupdateUri, values,
                            DEVICEADDRESS, new String[]{deviceaddress});
                    return dbwifimacTimes;
                }
                return dbdeviceTimes;
            } else if (wifihasdata) {
                //update address
                Uri dbupdateUri = Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome/wifimac");
                ContentValues values = new ContentValues();
                values.put("deviceaddress", deviceaddress);
                values.put(COL_TIMES, dbwifimacTimes);
                values.put(COL_WIFIMAC, wifimac);
                mContext.getContentResolver().update(dbupdateUri, values,
                        "wifimac = ?", new String[]{wifimac});
                return dbwifimacTimes;
            } else {
                return -1;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return -1;
    }

    /**
     *  Observer for the cloud data change
     */
    private class SettingsObserver extends ContentObserver {

        SettingsObserver() {
            super(null);
        }

        /**
         *  Called when a cloud data change
         */
        public void onChange(boolean selfChange, Uri uri) {
            // Re-parses right away, so the next scan sees the new version and time window.
            parsePermissionTime();
        }
    }

    /**
     * The true argument also delivers changes to URIs below the cloud data notify URI.
     */
    private void registerMiHomeObserver() {
        mObserver = new SettingsObserver();
        mContext.getContentResolver().registerContentObserver(
                SettingsCloudData.getCloudDataNotifyUri(), true, mObserver);
    }

    /**
     * After this, cloud changes no longer refresh the settings. A failure is only logged.
     */
    public void cleanUp() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        } catch (Exception e) {
            Log.e(TAG, "clean ");
        }
    }

    /**
     * Runs on the thread started by the constructor: it uploads stored events first, then parses
     * the cloud settings.
     */
    private class ControllerTaskRunnable implements Runnable{
        private MiuiMiHomeConnectController mMiHomeConnectController;

        private ControllerTaskRunnable(MiuiMiHomeConnectController miHomeConnectController) {
            mMiHomeConnectController = miHomeConnectController;
        }

        @Override
        public void run() {
            mMiHomeConnectController.upLoadMiHomeMessage();
            mMiHomeConnectController.parsePermissionTime();
        }
    }
}
