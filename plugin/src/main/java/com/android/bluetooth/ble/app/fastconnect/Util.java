/*
 * Collects stateless static helpers for the fast-connect plugin: hex and byte formatting for logs
 * and commands, device-id parsing, system property reads for region, product, OS version and RAM,
 * Wi-Fi and network checks, and selection of a cloud-delivered plugin control object. The class
 * cannot be instantiated and keeps no state besides its constant fields and the ALL handle.
 * getCloudData picks one cloud record and passes its plugin control object to
 * grayscaleUpdateInternal. That method uses isTargetType to filter the object by build type, then
 * filters it by version and device model. Most helpers catch their own exceptions and fall back to
 * a default such as 0, -1, false, null or an empty string.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All utils.
 */
public class Util {

    private Util() {
    }

    public static UserHandle ALL = InflectHelper.UserHandle_ALL();
    public static final int ANDROID_U = 34;

    private static final String NULL_STRING = "";
    private static final String TAG = "MiuiBluetoothUtil_Plugin";

    /**
     * Starts from a fixed default and scans every package sharing the Bluetooth UID. Each name
     * beginning with the prefix overwrites pkgName, so when several match, the last one listed
     * wins. With a null context the default is returned unchanged.
     */
    public static String getBluetoothPkgName(Context context) {
        String pkgName = "com.android.bluetooth";
        if (context != null) {
            final PackageManager manager = context.getPackageManager();
            final String[] sharedUsers = manager.getPackagesForUid(Process.BLUETOOTH_UID);
            for (String packageName : sharedUsers) {
                if ((packageName != null) && !(packageName.isEmpty())
                        && (packageName.startsWith("com.android."))) {
                    pkgName = packageName;
                }
            }
        }
        return pkgName;
    }

    /**
     * Masks the first three octets of a colon-separated address and keeps everything from index 9
     * on, so "AA:BB:CC:DD:EE:FF" becomes "00:00:00:DD:EE:FF". Null input, or input shorter than 17
     * characters, yields an all-zero address instead of throwing.
     */
    static String getMaskAddress(String address) {
        if (address == null || address.length() < 17) {
            return "00:00:00:00:00:00";
        }
        return "00:00:00:" + address.substring(9);
    }

    /**
     * Renders each key as four hex digits, followed by its bytes as two hex digits each with a
     * trailing comma. Entries are joined with no separator, so key 0x1 with bytes {0x0A, 0xFF}
     * gives "{0001=[0A,FF,]}".
     */
    static String sparseArrayToString(SparseArray<byte[]> array) {
        if (array == null) {
            return "null";
        }
        if (array.size() == 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        for (int index = 0; index < array.size(); index++) {
            buffer.append(String.format(Locale.US, "%04X", array.keyAt(index)));
            buffer.append('=');
            buffer.append('[');
            for (int i = 0; i < array.valueAt(index).length; i++) {
                buffer.append(String.format(Locale.US, "%02X,", array.valueAt(index)[i]));
            }
            buffer.append(']');
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Uses the same per-byte format for a flat array, with a comma after every byte: {1, 2} gives
     * "data=[01,02,]".
     */
    static String byteArrayToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("data=[");
        for (int index = 0; index < data.length; index++) {
            buffer.append(String.format(Locale.US, "%02X,", data[index]));
        }
        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Reads the first six characters of a hex device id as the major id; for "00002101" that is
     * 0x000021 = 33. A null, short or non-hex id is caught and yields 0.
     */
    static int getMajorIdFromDeviceId(String deviceId) {
        int majorId = 0;
        try {
            majorId = Integer.parseInt(deviceId.substring(0, 6), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return majorId;
    }

    /**
     * Reads every character after the first six as the minor id, so "00002101" gives 0x01 = 1. An
     * id of exactly six characters leaves an empty string, which fails to parse and yields 0, as
     * does any other failure.
     */
    static int getMinorIdFromDeviceId(String deviceId) {
        int minorId = 0;
        try {
            minorId = Integer.parseInt(deviceId.substring(6, deviceId.length()), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minorId;
    }

    /**
     * Returns 0 when the lookup fails for any reason, so a failure cannot be told apart from a
     * real version code of 0.
     */
    static long getLongVersionCode(Context context, String packageName) {
        long longVersionCode = 0;
        try {
            longVersionCode =
                    context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longVersionCode;
    }

    /**
     * Uses the first region property, which defaults to "CN" when absent. Only if that value comes
     * back empty does it fall back to the locale region property. An exception gives an empty
     * string.
     */
    public static String getRegion() {
        try {
            String region = SystemProperties.get("ro.miui.region", "CN");
            if (TextUtils.isEmpty(region)) {
                region = SystemProperties.get("ro.product.locale.region", "");
            }
            return region;
        } catch (Exception e) {
            Log.e(TAG, "getRegion Exception: ", e);
        }
        return "";
    }

    private static final int MIUI_15_VERSION = 15;
    private static final int MAX_SUPPORT_MAJOR_VERSION = 10;

    /**
     * A positive OS version code is mapped onto the older numbering by adding 14, so OS version 1
     * reports 15. Otherwise the UI version code is used as is, or 0 if that is also unset. A
     * failed property read reports 10.
     */
    static int getMiuiVersion() {
        int miui = -1;
        try {
            int miuiUI = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osVersion = SystemProperties.getInt("ro.mi.os.version.code", 0);
            if (osVersion > 0) {
                miui = 14 + osVersion;
            } else {
                miui = miuiUI;
            }
        } catch (Exception e) {
            Log.e(TAG, "getMiuiVersion Exception: ", e);
            miui = Integer.valueOf("10");
        }

        return miui;
    }

    static String getRegionBrackets() {
        return "[" + getRegion() + "]";
    }

    public static String getProduct() {
        return SystemProperties.get("ro.product.device", "");
    }

    public static String getSdkVersion() {
        return SystemProperties.get("ro.build.version.sdk", "");
    }

    static String getProductBrackets() {
        return "[" + getProduct() + "]";
    }

    static String getLocale() {
        try {
            return SystemProperties.get("ro.product.locale", "");
        } catch (Exception e) {
            Log.e(TAG, "getRegion Exception: ", e);
        }
        return "";
    }

    /**
     * Deletes depth first: every child of a directory is removed before the directory itself,
     * since File.delete() does nothing to a non-empty directory. The results of delete() are
     * ignored, so true means only that no exception was thrown. A null file counts as success, and
     * an exception during listing or deletion returns false.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return true;
        }
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File dirFile : files) {
                    deleteFile(dirFile);
                }
                file.delete();
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns true only when Wi-Fi is enabled and the current connection frequency lies in the 2.4
     * GHz band. A 5 GHz link such as 5180 MHz, a disabled radio, missing connection info or any
     * exception all give false.
     */
    public static boolean isWifiConnected(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return false;
            }
            if (!wifiManager.isWifiEnabled()) {
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                Log.d(TAG, "isWifiConnected is24G " + is24GHz(wifiInfo.getFrequency()));
                if (is24GHz(wifiInfo.getFrequency())) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "WifiState: Exception: " + e.toString());
        }
        return false;
    }

    /**
     * Both bounds are exclusive and in MHz: 2412 is inside, while 2400 and 2500 are not.
     */
    private static boolean is24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }
    /**
     * Answers from the active network rather than the Wi-Fi radio. It returns false when no
     * network is active or connected, and otherwise whether the active type is Wi-Fi. An exception
     * leaves the initial true, so a failure to read the state lets the caller proceed, as the log
     * message says.
     */
    static boolean isWifiConnect(Context ctx) {
        boolean isWifiCTS = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                Log.d(TAG, "activeInfo.getType(): " + activeInfo.getType());
                isWifiCTS = (activeInfo.getType() == ConnectivityManager.TYPE_WIFI);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "error to get the wifi info, allow to wugan config");
        }
        return isWifiCTS;
    }
    /**
     * Any exception along the chain of service, active network and capabilities lookups leaves the
     * result false, so the device then reports offline.
     */
    public static boolean isNetworkOnline(Context ctx) {
        boolean isOnline = false;            //init NET_CAPABILITY_VALIDATED，默认为false
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            //对应的API 为 NetworkCapabilities.NET_CAPABILITY_VALIDATED
            isOnline = networkCapabilities.hasCapability(16);
        } catch (Exception e) {
            Log.e(TAG, "error isNetworkOnline: " + e.toString());
        }

        return isOnline;
    }

    /**
     * Parses consecutive two-character hex pairs, so "0A1B" becomes {0x0A, 0x1B}. An odd trailing
     * character is ignored because the length is halved with integer division. A null or non-hex
     * string returns null rather than a partial array.
     */
    public static byte[] getBytesAtCommand(String hex) {
        byte[] data = null;
        try {
            int dataLength = hex.length() / 2;
            data = new byte[dataLength];
            for (int count = 0; count < data.length; count++) {
                data[count] = (byte) (Integer.parseInt(hex.substring(2 * count, 2 * count + 2),
                        16) & 0xff);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Expects the colon-separated form. Pairs are read at offsets 0, 3, 6, 9, 12 and 15, skipping
     * whatever character sits between them, so the string needs at least 17 characters. Any parse
     * or index failure returns null.
     */
    public static byte[] getByteMac(String mac) {
        byte[] data = null;
        try {
            data = new byte[6];
            for (int count = 0; count < data.length; count++) {
                data[count] = (byte) (Integer.parseInt(mac.substring(3 * count, 3 * count + 2),
                        16) & 0xff);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Unlike byteArrayToString, this produces bare uppercase hex with no separators or wrapper,
     * and it passes null through as null.
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            buffer.append(String.format(Locale.US, "%02X", data[i]));
        }

        return buffer.toString();
    }

    /**
     * Joins with commas and no spaces. A null list and an empty list both give the empty string,
     * and a null element appears as the text "null".
     */
    public static String listToString(List<String> list) {
        String result = NULL_STRING;
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (i == (list.size() - 1)) {
                    sb.append(list.get(i));
                } else {
                    sb.append(list.get(i));
                    sb.append(",");
                }

            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * Marks a device id as the static variant by appending "_1"; setStaticDiagramCut removes this
     * suffix and isStaticDeviceId tests for it.
     */
    public static String setStaticDiagramAdd(String deviceId) {
        return deviceId + "_1";
    }

    /**
     * Strips the last two characters without checking that they are "_1", so "ABC_1" gives "ABC"
     * and so does "ABCDE". Ids of two characters or fewer return null.
     */
    public static String setStaticDiagramCut(String deviceId) {
        String staticBleName = null;
        if (deviceId.length() > 2) {
            staticBleName = deviceId.substring(0, deviceId.length() - 2);
        } else {
            Log.e(TAG, "deviceId is not exist!");
        }

        return staticBleName;
    }

    public static boolean isStaticDeviceId(String deviceId) {
        if (deviceId.endsWith("_1")) {
            return true;
        }

        return false;
    }

    /**
     * Treats the device as low-RAM when the whole-GiB memory size is positive and no larger than
     * the threshold property. With the property unset the threshold is 0, so the result is false.
     * The result is also false when the memory lookup fails and returns -1.
     */
    public static final boolean isMiuiLiteVersion(){
        int threshold = SystemProperties.getInt("ro.config.low_ram.threshold_gb", 0);
        return getTotalPhysicalRam()>0&&getTotalPhysicalRam() <= threshold;
    }

    /**
     * Looks up the memory size through a static no-argument method called by reflection, then
     * truncates bytes to whole GiB. So 3.8 GiB reports 3, and anything under 1 GiB reports 0. Any
     * failure to find or call the method returns -1.
     */
    private static final int getTotalPhysicalRam() {
        int memsize;

        try {
            Class clss = Class.forName("miui.util.HardwareInfo");
            Method method = clss.getMethod("getTotalPhysicalMemory", (Class[]) null);
            long physicalMemory = ((Long) method.invoke(null, (Object[]) null)).longValue();
            memsize = (int) (physicalMemory / 1024 / 1024 / 1024);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return -1;
        }
        return memsize;
    }

    /**
     * Writes two characters per byte, high nibble first, by indexing the shared character table.
     * The unsigned shift plus the 0x0f mask keeps negative bytes in the range 0 to 15, so 0xAB
     * maps to table entries 10 and 11.
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        int pos = 0;
        for (byte b : bytes) {
            result[pos++] = MiuiAdvDataConstantsV2.HEX_CHAR[(b >>> 4) & 0x0f];
            result[pos++] = MiuiAdvDataConstantsV2.HEX_CHAR[b & 0x0f];
        }
        return new String(result);

    }

    /**
     * A package counts as installed when the package manager returns info whose name equals the
     * requested one. A lookup exception, such as NameNotFoundException for an absent package,
     * returns false without logging. Only the empty-name and name-mismatch paths reach the log
     * line.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    if (packageName.equals(packageInfo.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        Log.e(TAG, "package not installed. package: " + packageName);
        return false;
    }

    /**
     * Support is detected by whether any activity in the named package resolves the given action
     * with default matching. A null context or any query exception means no support.
     */
    public static boolean isSupportAutoConfigNet(Context context) {
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent();
                intent.setPackage("com.xiaomi.smarthome");
                intent.setAction("com.xiaomi.smarthome.wugan.enable");
                List<ResolveInfo> services = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!services.isEmpty()) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "isSupportWugan Exception： " + e.toString());
            }
        }

        return false;
    }

    /**
     * Applies the same version mapping as getMiuiVersion and permits only at 15 or above. So OS
     * version code 1 maps to 15 and passes, while UI version code 14 fails. Unlike getMiuiVersion,
     * an exception here yields false rather than a fallback of 10.
     */
    public static boolean checkMiuiVersionPermit() {
        boolean permit = false;
        try {
            int miuiUI = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int osVersion = SystemProperties.getInt("ro.mi.os.version.code", 0);
            int miui = 0;
            if (osVersion > 0) {
                miui = 14 + osVersion;
            } else {
                miui = miuiUI;
            }
            if (miui >= MIUI_15_VERSION) {
                permit = true;
            } else {
                permit = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permit;
    }

    /**
     * Calls the static current-user method by reflection; invoke ignores its receiver argument for
     * a static method. Returns -1 if the method cannot be found or called.
     */
    public static int getActivityManagerCurrentUser() {
        int currentUser = -1;
        try {
            Class<?> cls = Class.forName("android.app.ActivityManager");
            Method method = cls.getMethod("getCurrentUser", new Class<?>[]{});
            currentUser = (Integer) method.invoke(cls, new Object[]{});
            Log.d(TAG, "getCurrentUser + " + currentUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentUser;
    }

    /**
     * Returns true for every major id except the eight listed values, so 0x21 gives false and 0x26
     * gives true.
     */
    public static boolean isMiTws(int majorId) {
        Log.d(TAG, "the device majorId = " + majorId);
        boolean result = (majorId != 0x21) && (majorId != 0x20)
                && (majorId != 0x22) && (majorId != 0x23)
                && (majorId != 0x24) && (majorId != 0x25)
                && (majorId != 0x10120) && (majorId != 0x10121);
        return result;
    }

    /**
     * Derives the local build type from the constant flags: stable takes priority over dev, and
     * "pre" is used otherwise. The array is accepted if any element equals that type exactly. A
     * null array is rejected.
     */
    private static boolean isTargetType(JSONArray types) {
        if (types == null) {
            return false;
        }

        String localType = "pre";
        if (Constants.IS_STABLE_VERSION) {
            localType = "stable";
        } else if (Constants.IS_DEVELOPMENT_VERSION) {
            localType = "dev";
        }

        String type;
        Log.d(TAG, "localType is " + localType);
        for (int i = 0; i < types.length(); i++) {
            type = types.optString(i);
            Log.d(TAG, "type is " + type);
            if (localType.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the "PluginBased" sub-object only when every check passes, in this order. The object
     * must exist, and its buildType list must include the local build type. Its majorVersion must
     * not exceed GRAYSCALE_UPDATE_VERSION, and its model list must contain this device name or
     * "FullModel". Each failed check, and any exception, returns null.
     */
    private static JSONObject grayscaleUpdateInternal(JSONObject cloudData) {
        try {
            if (cloudData == null) {
                Log.d(TAG, "cloudData is null");
                return null;
            }
            String jsonString = "PluginBased";
            if (!cloudData.has(jsonString)) {
                Log.w(TAG, "cloudDataInUse does not contain " + jsonString);
                return null;
            }
            JSONObject jsonObject = cloudData.optJSONObject(jsonString);
            if (jsonObject == null) {
                Log.d(TAG, "jsonObject is null");
                return null;
            } else {
                Log.d(TAG, "grayscaleUpdate cloudContentData really is " + jsonObject);
            }
            JSONArray buildType = jsonObject.optJSONArray("buildType");
            Log.d(TAG, "buildType is " + buildType);
            if (!isTargetType(buildType)) {
                return null;
            }

            int cloudType = jsonObject.optInt("majorVersion");
            // A missing majorVersion reads as 0 and passes; a cloud value of 2 or more rejects the
            // update.
            if (GRAYSCALE_UPDATE_VERSION < cloudType) {
                Log.w(TAG, "majorVersion(" + GRAYSCALE_UPDATE_VERSION + ") "
                        + "< cloudVersion(" + cloudType + "), no need to grayscale update");
                return null;
            }

            String deviceType = SystemProperties.get("ro.product.device", "");
            JSONArray device = jsonObject.optJSONArray("model");
            Log.d(TAG, "device : " + deviceType + "model : " + device);
            if (device == null || deviceType == null) {
                return null;
            }
            // optString returns an empty string rather than null for a missing entry, so only
            // exact matches against the device name or the wildcard entry succeed.
            for (int i = 0; i < device.length(); i++) {
                if ((device.optString(i) != null && device.optString(i).equals(deviceType))
                        || (device.optString(i) != null && device.optString(i).equals("FullModel"))) {
                    Log.d(TAG, "the device need to update plugin!");
                    return jsonObject;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "grayscaleUpdateInternal : " + e);
            return null;
        }
    }

    /**
     * The highest majorVersion in the plugin control object that grayscaleUpdateInternal accepts.
     */
    private static final int GRAYSCALE_UPDATE_VERSION = 1;

    /**
     * Loads every cloud record for the feature key and ignores records whose majorVersion exceeds
     * MAX_SUPPORT_MAJOR_VERSION. Of the rest it keeps the one with the highest majorVersion, then
     * the highest minorVersion. Equal pairs keep the earlier record, so versions (3,2), (3,5),
     * (11,0), (3,5) select the first (3,5). The winner's "plugincontrol" object is then filtered
     * by grayscaleUpdateInternal. No records, no eligible record, or any exception returns null.
     */
    public static JSONObject getCloudData(Context context) {
        try {
            Log.d(TAG, "start to get cloud data!");
            String key = "btpluginfeature";
            List<MiuiSettings.SettingsCloudData.CloudData> absData =
                    MiuiSettings.SettingsCloudData.getCloudDataList(context.getContentResolver(), key);
            Log.d(TAG, "absData is " + absData);
            if (absData != null && absData.size() > 0) {
                JSONObject selected_obj = null;
                Log.d(TAG, "getCloudData MAX_VERSION: " + MAX_SUPPORT_MAJOR_VERSION);
                for (int i = 0; i < absData.size(); i++) {
                    JSONObject tempCloudData = absData.get(i).json();
                    Log.d(TAG, "tempCloudData is " + tempCloudData);
                    if (tempCloudData != null) {
                        int remoteMajor = tempCloudData.optInt("majorVersion");
                        int remoteMinor = tempCloudData.optInt("minorVersion");
                        if (remoteMajor > MAX_SUPPORT_MAJOR_VERSION) {
                            Log.i(TAG, "getCloudData skip major version, remote: " + remoteMajor
                                    + ", local: " + MAX_SUPPORT_MAJOR_VERSION);
                            continue;
                        }
                        if (selected_obj != null) {
                            int seletedMajor = selected_obj.optInt("majorVersion");
                            int seletedMinor = selected_obj.optInt("minorVersion");
                            if (remoteMajor < seletedMajor) {
                                Log.i(TAG, "getCloudData skip major version, remote: " + remoteMajor
                                        + ", cur: " + seletedMajor);
                                continue;
                            } else if (remoteMajor == seletedMajor && remoteMinor <= seletedMinor) {
                                Log.i(TAG, "getCloudData skip major version:" + remoteMajor
                                        + ",minor remote: " + remoteMinor + ",minor cur: "
                                        + seletedMinor);
                                continue;
                            }
                        }
                        selected_obj = tempCloudData;
                    }
                }
                if (selected_obj == null) {
                    Log.d(TAG, "the selected_obj is null");
                    return null;
                } else {
                    JSONObject json = selected_obj.optJSONObject("plugincontrol");
                    Log.d(TAG, "using cloud data: " + json);
                    return grayscaleUpdateInternal(json);
                }
            }
        } catch (Exception error) {
            Log.d(TAG, "syncDataInternal error " + error);

        }
        return null;
    }
}
