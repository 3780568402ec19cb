/*
 * Decides, for each BLE advertisement passed to parseScanRes, whether to launch
 * MiuiConfigNetActivity and offer setup for the advertising device. The gates draw on several
 * sources: a cloud settings entry parsed into version, build-stamp and enable-time fields, and the
 * build region and screen state. They also use a global setting in which the popup reports the
 * last device it showed, and a queue of recent popup stamps. Further inputs are a per-address
 * popup count from the confignet provider and a per-product RSSI threshold and package name from
 * the download manager. The static mPackageName set during parsing is what the running-task checks
 * compare against.
 */
package com.android.bluetooth.ble.app.confignet;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.bluetooth.ble.DeviceUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import miui.os.Build;

import org.json.JSONObject;

public class MiuiConfigNetConnectController {
    /**
     * checkCloudSwitch accepts cloud data only when its version parses to 2, the same number as
     * this constant.
     */
    private static final int CURRENTVERSION = 2;
    private static final String TAG = "MiuiConfigNetConnectController ";
    /**
     * Because this field is static, the package chosen for the last accepted scan is shared by all
     * instances and read by both task checks.
     */
    public static String mPackageName = "";
    private ContentObserver mObserver;
    private Context mContext = null;
    private MiuiConfigNetDownloadManager mDownloadManager = null;
    public String mCheckCloudSwitchTime = "";
    public String mMainlandCheckTime = "";
    public String mGlobalCheckTime = "";
    public String mVersion = "";
    public String mBuildStamp = "";
    private String mLastDevice = null;
    private String mLastDeviceTime = null;
    private boolean mAllowPop = true;
    /**
     * Counts the scans rejected while a popup is pending and the delay setting is still empty;
     * after three, the gate reopens.
     */
    private int mEmptyPopCount = 0;
    private String mDeviceAddress = "";
    /**
     * Holds addresses whose cloud data proved unusable; entries are only ever added, so a listed
     * address stays rejected for this object's lifetime.
     */
    private HashMap mDeviceBlackList = new HashMap();
    /**
     * Holds pairs of address and epoch-millisecond string for popups reported as shown; it backs
     * the five-minute repeat window.
     */
    public ConcurrentLinkedQueue mDeviceStamp = new ConcurrentLinkedQueue();

    public MiuiConfigNetConnectController(Context context, MiuiConfigNetDownloadManager mgr) {
        this.mContext = context;
        this.mDownloadManager = mgr;
        try {
            parsePermissionTime();
            registerConfigNetObserver();
            // Clearing the delay setting means parseScanRes treats no popup as reported until the
            // popup writes the setting again.
            Settings.Global.putString(this.mContext.getContentResolver(), "miui_config_nearby_delay_device", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void reloadPermissionTime(MiuiConfigNetConnectController controller) {
        controller.parsePermissionTime();
    }

    private boolean checkBuildRegion() {
        try {
            String buildRegion = DeviceUtils2.getRegion();
            // Only a region equal to cn, ignoring case, counts as mainland; an empty region or a
            // failing lookup counts as global.
            if (TextUtils.isEmpty(buildRegion) || !buildRegion.equalsIgnoreCase("cn")) {
                Log.d(TAG, "checkBuildRegion " + buildRegion);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "checkBuildRegion " + e);
            return false;
        }
    }

    private boolean checkCloudSwitch() {
        try {
            // A version other than exactly 2 disables popups; text that is not a number throws,
            // lands in the catch and also returns false.
            if (TextUtils.isEmpty(this.mVersion) || 2 != Integer.parseInt(this.mVersion.trim())) {
                Log.d(TAG, "cloud version is too new" + this.mVersion);
                return false;
            }
            String buildStamp = SystemProperties.get("ro.build.date.utc");
            Log.d(TAG, "buildStamp: " + buildStamp);
            String time;
            // Without a build timestamp property, only the region's enable time is compared with
            // the current time.
            if (TextUtils.isEmpty(buildStamp)) {
                if (checkBuildRegion()) {
                    time = this.mMainlandCheckTime;
                } else {
                    time = this.mGlobalCheckTime;
                }
                if (TextUtils.isEmpty(time)) {
                    return false;
                }
                // The time is parsed in the default time zone, and a time equal to or before now
                // enables popups.
                if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() <= new Date().getTime()) {
                    return true;
                }
                return false;
            }
            // The cloud build stamp is cut to seconds to match the property, which holds seconds;
            // a stamp of 1200 s against a build of 1000 s rejects this build. An empty stamp fails
            // to parse and returns false.
            long recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.mBuildStamp).getTime() / 1000;
            if (recordTime > Long.parseLong(buildStamp)) {
                Log.e(TAG, "build time is not permission" + recordTime + buildStamp);
                return false;
            } else if (checkBuildRegion()) {
                time = this.mMainlandCheckTime;
            } else {
                time = this.mGlobalCheckTime;
            }
            if (TextUtils.isEmpty(time)) {
                return false;
            }
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() <= new Date().getTime()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean checkConfigNetIndicate() {
        boolean indicate = true;
        try {
            ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");
            // Searches at most 100 running tasks for the first one whose base activity belongs to
            // the current target package.
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
            if (tasksInfo.size() <= 0) {
                return false;
            }
            for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
                if (mPackageName.equals(taskInfo.baseActivity.getPackageName())) {
                    // A matching task suppresses the popup only when confignet_pop_switch is 0,
                    // since it defaults to 1; when no task matches, the method also returns false.
                    if (Settings.Global.getInt(this.mContext.getContentResolver(),
                            "confignet_pop_switch", 1) != 0) {
                        indicate = false;
                    }
                    return indicate;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "error set/get property " + e);
            return false;
        }
    }

    /**
     * Builds a MAC from advertisement bytes 10 down to 5, so record[10]=0xAB and record[5]=0x01
     * give AB:..:01. A record shorter than 11 bytes throws inside the loop, and the method returns
     * null.
     */
    private String getBleMac(byte[] record) {
        try {
            StringBuilder macString = new StringBuilder();
            int i = 10;
            while (i >= 5) {
                try {
                    macString.append(String.format(Locale.US, "%02X", new Object[]{Integer.valueOf(record[i] & 255)}));
                    if (i != 5) {
                        macString.append(":");
                    }
                    i--;
                } catch (Exception e) {
                    Log.e(TAG, "get ble mac failed! " + e);
                    return null;
                }
            }
            return macString.toString().toUpperCase();
        } catch (Exception e2) {
            Log.e(TAG, "get ble mac failed! " + e2);
            return null;
        }
    }

    private int getDeviceTimes(String deviceaddress) {
        Log.d(TAG, "getDeviceTimes " + deviceaddress);
        Cursor cursor = null;
        int times = -1;
        try {
            // Popup counts are kept per device address in the confignet table behind the provider
            // authority.
            cursor = this.mContext.getContentResolver().query(Uri.parse("content://com.android.bluetooth.ble.app.confignet.provider/confignet"), new String[]{"times"}, "deviceaddress = ?", new String[]{deviceaddress}, null);
            if (cursor != null) {
                // When several rows match, the last row's times value wins; no row or an error
                // leaves -1.
                while (cursor.moveToNext()) {
                    times = cursor.getInt(cursor.getColumnIndex("times"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return times;
    }

    public static String getMaskAddress(String addr) {
        // Keeps the last three octets of a 17-character address, so AA:BB:CC:DD:EE:FF logs as
        // 00:00:00:DD:EE:FF; shorter or null input gives the fixed zeroed form.
        if (addr == null || 17 > addr.length()) {
            return "00:00:00:00:00:00";
        }
        return "00:00:00:" + addr.substring(9);
    }

    private static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
    }

    private void parsePermissionTime() {
        try {
            // The fields are cleared first, so any early return or parse failure leaves them empty
            // and checkCloudSwitch then returns false.
            this.mMainlandCheckTime = "";
            this.mGlobalCheckTime = "";
            this.mBuildStamp = "";
            this.mVersion = "";
            List<MiuiSettings.SettingsCloudData.CloudData> mList = MiuiSettings.SettingsCloudData.getCloudDataList(this.mContext.getContentResolver(), "MihomeEnableTime");
            // Exactly one cloud entry is required; otherwise the whole method returns at once and
            // mCheckCloudSwitchTime keeps its previous text.
            if (mList == null || mList.size() != 1) {
                return;
            }
            for (MiuiSettings.SettingsCloudData.CloudData data : mList) {
                if (data != null) {
                    this.mCheckCloudSwitchTime = data.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "receive cloud data " + this.mCheckCloudSwitchTime);
        try {
            // Cloud data marked dev is ignored on builds that are not development versions, which
            // leaves the cleared fields empty.
            if (this.mCheckCloudSwitchTime.indexOf("dev") != -1 && !Build.IS_DEVELOPMENT_VERSION) {
                Log.d(TAG, "current version is not dev");
                return;
            }
            try {
                JSONObject cloudJson = new JSONObject(this.mCheckCloudSwitchTime.trim());
                Log.d(TAG, "CloudSwitch obj: " + cloudJson);
                // The expected shape is an object whose confignetwork member holds mainland,
                // global, version and buildstamp strings; optString gives empty text for any
                // missing key.
                JSONObject configNet = cloudJson.optJSONObject("confignetwork");
                if (configNet != null) {
                    this.mMainlandCheckTime = configNet.optString("mainland");
                    this.mGlobalCheckTime = configNet.optString("global");
                    this.mVersion = configNet.optString("version");
                    this.mBuildStamp = configNet.optString("buildstamp");
                }
            } catch (Exception e2) {
                Log.e(TAG, "cloud data failed" + e2);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private void registerConfigNetObserver() {
        this.mObserver = new ConfigNetContentObserver(this, null);
    }

    public void cleanUp() {
        try {
            this.mContext.getContentResolver().unregisterContentObserver(this.mObserver);
            this.mObserver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTopConfigNetApp() {
        ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");

        // Only the top activity of the first task is checked, against the target package, the
        // smart-home app and the three popup activity classes.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0) {
            ComponentName componentInfo = (tasksInfo.get(0)).topActivity;
            if (mPackageName.equals(componentInfo.getPackageName()) || "com.xiaomi.smarthome".equals(componentInfo.getPackageName()) || "com.android.bluetooth.ble.app.confignet.MiuiConfigNetActivity".equals(componentInfo.getClassName()) || "com.android.bluetooth.ble.app.mihome.MiuiMiHomeActivity".equals(componentInfo.getClassName()) || "com.android.bluetooth.ble.app.MiuiFastConnectActivity".equals(componentInfo.getClassName())) {
                Log.d(TAG, "current packagename: " + mPackageName);
                return true;
            }
        }
        return false;
    }

    public boolean parseScanRes(byte[] record, BluetoothDevice device, ScanResult result) {
        try {
            // Level 2 is VERBOSE; when the MiuiConfignetTest tag is loggable at that level, the
            // three-popup limit below is skipped.
            boolean isTestMode = Log.isLoggable("MiuiConfignetTest", 2);
            if (this.mDownloadManager == null || this.mContext == null || result == null || record == null) {
                Log.e(TAG, "parseScanRes " + this.mDownloadManager + ", " + this.mContext + ", " + result);
                return false;
            }
            // Records under 7 bytes are rejected; bytes 0 to 3 are read below, and getBleMac needs
            // at least 11.
            if (record.length < 7) {
                return false;
            }
            if (!checkCloudSwitch()) {
                Log.d(TAG, "cloud time is not ok");
                return false;
            }
            // A locked screen returns true without a popup, unlike the rejections below that
            // return false.
            if (isScreenLocked(this.mContext)) {
                Log.d(TAG, "ignore because of screen off");
                return true;
            }
            int orientation = this.mContext.getResources().getConfiguration().orientation;
            // Orientation 2 is landscape, where no popup is shown.
            if (orientation == 2) {
                Log.d(TAG, "current orientation: " + orientation);
                return false;
            }
            String lastDeviceMessage = Settings.Global.getString(this.mContext.getContentResolver(), "miui_config_nearby_delay_device");
            String[] str;
            if (TextUtils.isEmpty(lastDeviceMessage)) {
                Log.e(TAG, "empty last pop");
            } else {
                Log.d(TAG, "last is " + lastDeviceMessage + " current is " + device);
                // The popup reports itself as address,epoch-millis, and only a value with exactly
                // two comma-separated parts is consumed.
                str = lastDeviceMessage.split("\\,");
                if (str.length == 2) {
                    this.mLastDevice = str[0];
                    this.mLastDeviceTime = str[1];
                    Log.d(TAG, "last succeed " + this.mLastDevice);
                    // The reported device's older stamp is removed, so the queue keeps one entry
                    // per device.
                    Iterator localIterator = this.mDeviceStamp.iterator();
                    while (localIterator.hasNext()) {
                        Pair previous = (Pair) localIterator.next();
                        if (((String) previous.first).equals(this.mLastDevice)) {
                            localIterator.remove();
                            break;
                        }
                    }
                    // The size check runs before the add, so the queue reaches at most 21 pairs,
                    // with the oldest head entry dropped first.
                    if (this.mDeviceStamp.size() > 20) {
                        Log.d(TAG, "mDeviceStamp is oversize ");
                        this.mDeviceStamp.poll();
                    }
                    this.mDeviceStamp.add(new Pair(str[0], str[1]));
                    // Clearing the setting and resetting the gate marks the pending popup as
                    // confirmed and allows the next one.
                    Settings.Global.putString(this.mContext.getContentResolver(), "miui_config_nearby_delay_device", "");
                    this.mAllowPop = true;
                    this.mEmptyPopCount = 0;
                }
            }
            if (this.mDeviceStamp == null || device == null) {
                Log.d(TAG, "DeviceStamp or device is empty " + new Date().getTime());
                return false;
            }
            // Mainland builds, and advertisements with bit 4 of byte 0 clear, use the scanned
            // address; otherwise the MAC comes from bytes 5 to 10. For example, byte 0 of 0x10 on
            // a global build reads the record's MAC.
            if (checkBuildRegion() || (record[0] >> 4 & 1) != 1) {
                this.mDeviceAddress = device.getAddress();
            } else {
                this.mDeviceAddress = getBleMac(record);
            }
            if (TextUtils.isEmpty(this.mDeviceAddress)) {
                Log.d(TAG, "DeviceAddress is empty!");
                return false;
            }
            // Any other device is held back for 1000 ms after the last reported popup; a time that
            // is not a number throws, and the catch returns true.
            if (this.mLastDevice != null && !this.mLastDevice.equals(this.mDeviceAddress) && new Date().getTime() - Long.parseLong(this.mLastDeviceTime) < 1000) {
                Log.e(TAG, "Ignore the device pop-up less than 1s .");
                return true;
            }
            Iterator iterator = this.mDeviceStamp.iterator();
            while (iterator.hasNext()) {
                Pair<String, String> temp = (Pair) iterator.next();
                // A device popped within 300000 ms (five minutes) is skipped: a stamp 120000 ms
                // old blocks it, while one 300000 ms old does not.
                if (!(temp == null || !temp.first.equals(this.mDeviceAddress) || (new Date().getTime() - Long.parseLong(temp.second) >= 300000))) {
                    Log.e(TAG, "Ignore the device pop-up less than 5 mins, " + getMaskAddress(this.mDeviceAddress));
                    return true;
                }
            }
            int times = getDeviceTimes(this.mDeviceAddress);
            Log.d(TAG, "deviceTimes: " + times);
            // Three recorded popups for an address stop further ones, unless test mode is on.
            if (!isTestMode && times >= 3) {
                Log.e(TAG, "ignore the device pop-uo 3 times. " + getMaskAddress(this.mDeviceAddress));
                return false;
            }
            // Byte 1 holds a configuration stage in its high nibble and a status flag in bit 0;
            // 0x51 gives stage 5 and status 1, which counts as already bonded.
            int completeConfig = record[1] >> 4 & 15;
            int deviceStatus = record[1] & 1;
            if (completeConfig >= 5 && deviceStatus == 1) {
                Log.d(TAG, "device has bonded with app" + record[1]);
                return true;
            }
            if (!this.mDeviceBlackList.isEmpty() && this.mDeviceBlackList.containsKey(this.mDeviceAddress) && ((Boolean) this.mDeviceBlackList.get(this.mDeviceAddress)).booleanValue()) {
                Log.d(TAG, "device is in the DeviceBlackList: " + this.mDeviceAddress);
                return false;
            }
            // The product id is little-endian in bytes 2 and 3, and the mask drops sign extension,
            // so 0x34 and 0x12 give 0x1234, which is 4660.
            int wantedPid = (record[2] & 255) | ((record[3] << 8) & 65535);
            String rssiNum = this.mDownloadManager.getRssiNum(wantedPid);
            // No threshold, or 0, for the product blacklists this address for the controller's
            // lifetime.
            if (TextUtils.isEmpty(rssiNum) || rssiNum.equals("0")) {
                this.mDeviceBlackList.put(this.mDeviceAddress, Boolean.valueOf(true));
                return false;
            }
            // cloud value is "<rssi threshold>:<package name>"
            str = rssiNum.split(":");
            String rssiThreshold;
            if (str != null && str.length == 2) {
                rssiThreshold = str[0];
                // A value without exactly two parts leaves mPackageName as it was and the
                // threshold empty, which the next check then blacklists.
                mPackageName = str[1];
            } else {
                rssiThreshold = "";
            }
            Log.d(TAG, "result.getrssi = " + result.getRssi() + ", rssiNum = " + rssiThreshold + ", device address = " + getMaskAddress(this.mDeviceAddress));
            if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(rssiThreshold) || rssiThreshold.equals("0")) {
                Log.d(TAG, "rssi num is not fit cloud data ");
                this.mDeviceBlackList.put(this.mDeviceAddress, Boolean.valueOf(true));
                return false;
            }
            // The scan must be strictly stronger than the threshold. With -60, an RSSI of -70 or
            // -60 returns true without a popup, while -50 continues; a threshold that is not a
            // number throws, and the catch returns true.
            if (result.getRssi() <= Integer.parseInt(rssiThreshold)) {
                Log.d(TAG, "rssi num is smaller than threshold!");
                return true;
            }
            String deviceName = this.mDownloadManager.getDeviceName(mPackageName, wantedPid);
            if (TextUtils.isEmpty(deviceName)) {
                Log.d(TAG, "not vaild device");
                this.mDeviceBlackList.put(this.mDeviceAddress, Boolean.valueOf(true));
                return false;
            }
            if (!checkBuildRegion()) {
                // Outside mainland, the health package is swapped for the wearable package, after
                // the device name was already looked up with the original one.
                if ("com.mi.health".equals(mPackageName)) {
                    mPackageName = "com.xiaomi.wearable";
                }
            }
            // When the target app or a popup activity is already on top, the method returns true;
            // when the pop switch suppresses the target's task, it returns false.
            if (isTopConfigNetApp()) {
                Log.d(TAG, "ConfigNet App is running!");
                return true;
            }
            if (checkConfigNetIndicate()) {
                Log.d(TAG, "ConfigNet 's indicate for temporary");
                return false;
            }
            // After a popup starts, mAllowPop stays false until the popup writes the delay
            // setting. While that setting is empty, the next three scans return false, and the
            // fourth reopens the gate and pops; a null setting skips this check.
            if (!this.mAllowPop && lastDeviceMessage != null && lastDeviceMessage.length() == 0) {
                Log.d(TAG, "delayMessage is empty!");
                if (this.mEmptyPopCount < 3) {
                    this.mEmptyPopCount++;
                    return false;
                }
                this.mAllowPop = true;
                this.mEmptyPopCount = 0;
            }
            Log.d(TAG, "vaild device, start to pop");
            this.mAllowPop = false;
            Bundle mBundle = new Bundle();
            mBundle.putInt("pid", wantedPid);
            mBundle.putString("deviceaddr", this.mDeviceAddress);
            mBundle.putParcelable("scanResult", result);
            mBundle.putString("resourcePath", this.mDownloadManager.getDevPath(wantedPid, ""));
            mBundle.putString("packagename", mPackageName);
            mBundle.putString("resourceName", deviceName);
            Intent intent = new Intent();
            intent.setClass(this.mContext, MiuiConfigNetActivity.class);
            intent.putExtras(mBundle);
            // NEW_TASK lets the start succeed when mContext is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(intent);
        } catch (Exception e) {
            // Any exception above, such as a failed number parse, is printed, and the method still
            // returns true.
            e.printStackTrace();
        }
        return true;
    }
}
