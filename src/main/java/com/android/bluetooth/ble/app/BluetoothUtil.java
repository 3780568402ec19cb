/*
 * Static helpers for the BLE app: list and hex formatting, MAC-address parsing and masking,
 * reading and writing one key at a time through the targeted-plugin content URI, and choosing a
 * cloud plugin configuration. fetchCloudPluginConfig picks the newest acceptable cloud entry and
 * passes its "plugincontrol" object to selectGrayscaleConfig, which uses matchesBuildType. The
 * other methods are independent of each other and keep no state. Many methods catch their own
 * exceptions and return a fallback (null, "", 0, -1 or false) instead of throwing, so callers must
 * check what they get back.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothUtil {
    private static final String TAG = "MiuiBluetoothUtil";

    /**
     * Joins the elements with commas and no spaces, with no separator after the last one, so
     * ["a","b","c"] gives "a,b,c". A null list and an empty list both give "", and a null element
     * is appended as the text "null".
     */
    public static String joinWithComma(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    sb.append(list.get(i));
                } else {
                    sb.append(list.get(i));
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Reads the value stored under key at Constants.targetedPluginUri by projecting only that
     * column and reading it from the first row. Returns "" when the resolver is null, the key is
     * empty, the query yields no cursor, or any step throws. The finally block closes any cursor
     * that was opened.
     */
    public static String queryTargetedUpgradeInfo2(ContentResolver resolver, String key) {
        Cursor cursor = null;
        if (resolver != null) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    cursor = resolver.query(Constants.targetedPluginUri, new String[]{key}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String value = cursor.getString(cursor.getColumnIndex(key));
                        Log.d(TAG, "queryTargetedUpgradeInfo() key: " + key + ", value: " + value);
                        return value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
            return "";
        }
        closeQuietly(cursor);
        return "";
    }

    /**
     * Appends "_1", so "abc" becomes "abc_1"; stripSuffix and hasSuffix are the counterparts.
     */
    public static String addSuffix(String str) {
        return str + "_1";
    }

    /**
     * Removes the last two characters, which is the length of the "_1" suffix, so "abc_1" gives
     * "abc". A string of two characters or fewer logs an error and returns null, and a null
     * argument throws.
     */
    public static String stripSuffix(String str) {
        if (str.length() > 2) {
            return str.substring(0, str.length() - 2);
        }
        Log.e(TAG, "deviceId is not exist!");
        return null;
    }

    /**
     * Returns a new array with length bytes of src, starting at offset. System.arraycopy throws if
     * that range runs past the end of src.
     */
    public static byte[] copyBytes(byte[] src, int offset, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(src, offset, dest, 0, length);
        return dest;
    }

    /**
     * Writes key=value as one row by inserting at the same URI that queryTargetedUpgradeInfo2
     * reads. A null resolver, an empty key or an empty value makes the call do nothing, and
     * exceptions are only printed.
     */
    public static void updateTargetedUpgradeInfo2(ContentResolver resolver, String key, String value) {
        try {
            if (resolver != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                ContentValues contentValues = new ContentValues();
                Log.d(TAG, "updateTargetedUpgradeInfo() key: " + key + ", value: " + value);
                contentValues.put(key, value);
                resolver.insert(Constants.targetedPluginUri, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each byte as two uppercase hex digits followed by a comma, and keeps the comma after
     * the last byte, so {0x0A, 0xFF} gives "data=[0A,FF,]". Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    static String bytesToDebugString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("data=[");
        for (int i = 0; i < data.length; i++) {
            stringBuilder.append(String.format(Locale.US, "%02X,", new Object[]{Byte.valueOf(data[i])}));
        }
        stringBuilder.append(']');
        return stringBuilder.toString();
    }

    /**
     * Writes two characters per byte, high nibble first, looked up in AdvDataUtils.HEX_DIGITS.
     * Masking with 255 turns a negative byte into 0..255, so both indexes stay within 0..15. For b
     * = -1, v = 255 and both lookups use index 15. A null array throws.
     */
    public static String toHexChars(byte[] bytes) {
        char[] tempChars = new char[(bytes.length * 2)];
        int index = 0;
        for (byte b : bytes) {
            int v = b & 255;
            // i is the slot for the low nibble, and index then moves past both slots, so byte k
            // fills positions 2k and 2k+1.
            int i = index + 1;
            tempChars[index] = AdvDataUtils.HEX_DIGITS[v >>> 4];
            index = i + 1;
            tempChars[i] = AdvDataUtils.HEX_DIGITS[v & 15];
        }
        return new String(tempChars);
    }

    /**
     * Joins two uppercase hex digits per byte with no separator, so {0x0A, 0xFF} gives "0AFF". A
     * null array returns null and an empty array returns "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : data) {
            stringBuilder.append(String.format(Locale.US, "%02X", new Object[]{Byte.valueOf(b)}));
        }
        return stringBuilder.toString();
    }

    /**
     * Works out the same effective version as getMiuiVersion and compares it with 15. A positive
     * ro.mi.os.version.code replaces the MIUI code with that code + 14, so 1 gives 15 and true.
     * Otherwise the MIUI code is used, and 14 gives false. Both properties default to 0, so a
     * device with neither set reports false, and so does any exception.
     */
    public static boolean isMiuiAtLeast15() {
        boolean z = true;
        try {
            int version = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int hyperOsVersion = SystemProperties.getInt("ro.mi.os.version.code", 0);
            if (hyperOsVersion > 0) {
                version = hyperOsVersion + 14;
            }
            if (version < 15) {
                z = false;
            }
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes a cursor or stream without passing on any failure; a null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the children before the directory itself, because File.delete cannot remove a
     * directory that still has entries. The result of each delete is ignored, so true only means
     * that no exception was thrown. False comes from a caught exception, for example when
     * listFiles yields null. A null file counts as success.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return true;
        }
        try {
            File[] listFiles;
            if (file.isDirectory()) {
                listFiles = file.listFiles();
                int length = listFiles.length;
                for (int i = 0; i < length; i++) {
                    deleteRecursively(listFiles[i]);
                }
                file.delete();
            } else {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects the colon form "AA:BB:CC:DD:EE:FF". Byte j is the two hex digits at offset 3j, so j
     * = 2 reads characters 6 and 7, and the separator characters are never checked. Input shorter
     * than 17 characters, null input or non-hex input returns null.
     */
    public static byte[] parseMacAddress(String macAddress) {
        try {
            byte[] addressBytes = new byte[6];
            for (int j = 0; j < addressBytes.length; j++) {
                addressBytes[j] = (byte) (Integer.parseInt(macAddress.substring(j * 3, (j * 3) + 2), 16) & 255);
            }
            return addressBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns each pair of hex digits into one byte, in upper or lower case. An odd last character
     * is ignored, so "ABC" gives the single byte 0xAB. Null or non-hex input returns null.
     */
    public static byte[] hexStringToBytes(String s) {
        try {
            byte[] d = new byte[(s.length() / 2)];
            for (int i = 0; i < d.length; i++) {
                d[i] = (byte) (Integer.parseInt(s.substring(i * 2, (i * 2) + 2), 16) & 255);
            }
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks one of the cloud entries for "btpluginfeature": the one with the highest majorVersion
     * that is not above 10, and within that major the highest minorVersion. On a tie the earlier
     * entry wins. For entries (3,2), (11,0), (3,5), (2,9) the result is (3,5): 11 is above the
     * local maximum and 2 is below the current major. The entry's "plugincontrol" object then goes
     * through selectGrayscaleConfig. Returns null when there is no data, every entry is skipped,
     * or anything throws.
     */
    public static JSONObject fetchCloudPluginConfig(Context context) {
        try {
            Log.d(TAG, "start to get cloud data!");
            List absCloudData = MiuiSettings.SettingsCloudData.getCloudDataList(context.getContentResolver(), "btpluginfeature");
            Log.d(TAG, "absData is " + absCloudData);
            if (absCloudData != null && absCloudData.size() > 0) {
                Log.d(TAG, "getCloudData MAX_VERSION: 10");
                JSONObject json = null;
                for (int i = 0; i < absCloudData.size(); i++) {
                    JSONObject tempCloudData = ((MiuiSettings.SettingsCloudData.CloudData) absCloudData.get(i)).json();
                    Log.d(TAG, "tempCloudData is " + tempCloudData);
                    if (tempCloudData != null) {
                        // optInt reads a missing field as 0, so an entry without version fields
                        // counts as version 0.0.
                        int majorVersion = tempCloudData.optInt("majorVersion");
                        int minorVersion = tempCloudData.optInt("minorVersion");
                        if (majorVersion > 10) {
                            Log.i(TAG, "getCloudData skip major version, remote: " + majorVersion + ", local: 10");
                        } else if (json == null) {
                            json = tempCloudData;
                        } else if (majorVersion < json.optInt("majorVersion")) {
                            Log.i(TAG, "getCloudData skip major version, remote: " + majorVersion + ", cur: " + json.optInt("majorVersion"));
                        } else if (majorVersion == json.optInt("majorVersion") && minorVersion <= json.optInt("minorVersion")) {
                            Log.i(TAG, "getCloudData skip major version:" + majorVersion + ",minor remote: " + minorVersion + ",minor cur: " + json.optInt("minorVersion"));
                        } else {
                            json = tempCloudData;
                        }
                    }
                }
                if (json == null) {
                    Log.d(TAG, "the selected_obj is null");
                    return null;
                }
                JSONObject cloudContentData = json.optJSONObject("plugincontrol");
                Log.d(TAG, "using cloud data: " + cloudContentData);
                return selectGrayscaleConfig(cloudContentData);
            }
        } catch (Exception e) {
            Log.d(TAG, "syncDataInternal error " + e);
        }
        return null;
    }

    /**
     * Returns the "PluginBased" object only when every check passes. Its "buildType" array must
     * contain this build's type. Its majorVersion must be at most 1, and a missing value reads as
     * 0 and passes. Its "model" array must contain this device's ro.product.device value or
     * "FullModel". A failed check, a missing object or an exception gives null.
     */
    private static JSONObject selectGrayscaleConfig(JSONObject cloudContentData) {
        try {
            if (cloudContentData == null) {
                Log.d(TAG, "cloudData is null");
                return null;
            } else if (cloudContentData.has("PluginBased")) {
                JSONObject jsonObject = cloudContentData.optJSONObject("PluginBased");
                if (jsonObject == null) {
                    Log.d(TAG, "jsonObject is null");
                    return null;
                }
                Log.d(TAG, "grayscaleUpdate cloudContentData really is " + jsonObject);
                JSONArray type = jsonObject.optJSONArray("buildType");
                Log.d(TAG, "buildType is " + type);
                if (!matchesBuildType(type)) {
                    return null;
                }
                int cloudVersion = jsonObject.optInt("majorVersion");
                if (1 < cloudVersion) {
                    Log.w(TAG, "majorVersion(1) < cloudVersion(" + cloudVersion + "), no need to grayscale update");
                    return null;
                }
                String deviceProduct = SystemProperties.get("ro.product.device", "");
                JSONArray needToUpdateDevices = jsonObject.optJSONArray("model");
                Log.d(TAG, "device : " + deviceProduct + "model : " + needToUpdateDevices);
                if (needToUpdateDevices == null || deviceProduct == null) {
                    return null;
                }
                int i = 0;
                while (true) {
                    if (i >= needToUpdateDevices.length()) {
                        return null;
                    }
                    // Stops at the first element that equals the device name or "FullModel". If
                    // the loop reaches the end without a match, it returns null.
                    if ((needToUpdateDevices.optString(i) != null && needToUpdateDevices.optString(i).equals(deviceProduct)) || (needToUpdateDevices.optString(i) != null && needToUpdateDevices.optString(i).equals("FullModel"))) {
                        break;
                    } else {
                        i++;
                    }
                }
                Log.d(TAG, "the device need to update plugin!");
                return jsonObject;
            } else {
                Log.w(TAG, "cloudDataInUse does not contain PluginBased");
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "grayscaleUpdateInternal : " + e);
            return null;
        }
    }

    /**
     * Maps the build flags to one label, checking stable first, then dev, and using "pre" for
     * everything else. It then looks for that exact label among the array's elements. A null array
     * or no match gives false.
     */
    private static boolean matchesBuildType(JSONArray types) {
        String localType;
        if (types == null) {
            return false;
        }
        if (Constants.isStableVersion) {
            localType = "stable";
        } else if (Constants.isDevelopmentVersion) {
            localType = "dev";
        } else {
            localType = "pre";
        }
        Log.d(TAG, "localType is " + localType);
        int i = 0;
        while (true) {
            if (i >= types.length()) {
                return false;
            }
            String type = types.optString(i);
            Log.d(TAG, "type is " + type);
            if (localType.equals(type)) {
                return true;
            }
            i++;
        }
    }

    /**
     * True only when Wi-Fi is on, connection info is available, and the frequency is strictly
     * between 2400 and 2500 MHz. Any exception is logged and gives false.
     */
    public static boolean isWifi24GHzConnected(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return false;
                }
                if (isFrequency24GHz(wifiInfo.getFrequency())) {
                    Log.d(TAG, "WifiState: is24GHz true ");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "WifiState: Exception: " + e.toString());
        }
        return false;
    }

    /**
     * Both bounds are excluded: 2412 gives true, while 2400, 2500 and a 5 GHz value such as 5180
     * give false.
     */
    public static boolean isFrequency24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. A null context, any other
     * orientation and any exception give false.
     */
    public static boolean isLandscape(Context context) {
        if (context != null) {
            try {
                if (context.getResources().getConfiguration().orientation == 2) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "isLandscapeOrientation Exception: ", e);
            }
        }
        return false;
    }

    /**
     * Rejects exactly the eight listed ids and accepts every other value.
     */
    public static boolean isSupportedMajorId(int majorId) {
        Log.d(TAG, "the device majorId = " + majorId);
        switch (majorId) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 65824:
            case 65825:
                return false;
            default:
                return true;
        }
    }

    /**
     * Same effective version as isMiuiAtLeast15: a positive ro.mi.os.version.code plus 14,
     * otherwise ro.miui.ui.version.code, or 0 when neither is set. Only an exception returns the
     * fallback 10.
     */
    public static int getMiuiVersion() {
        try {
            int version = SystemProperties.getInt("ro.miui.ui.version.code", 0);
            int hyperOsVersion = SystemProperties.getInt("ro.mi.os.version.code", 0);
            if (hyperOsVersion > 0) {
                version = hyperOsVersion + 14;
            }
            return version;
        } catch (Exception e) {
            Log.e(TAG, "getMiuiVersion Exception: ", e);
            return Integer.valueOf("10").intValue();
        }
    }

    /**
     * Parses the first six characters as hex, so "A1B2C3D4E5F6" gives 0xA1B2C3 = 10597059. Input
     * shorter than six characters, or with non-hex characters such as colons, returns 0.
     */
    static int parseHexPrefix(String macAddress) {
        int r = 0;
        try {
            r = Integer.parseInt(macAddress.substring(0, 6), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Parses everything after the sixth character, which is "D4E5F6" in the same example. An empty
     * tail, a non-hex tail or one too large for an int returns 0.
     */
    static int parseHexSuffix(String macAddress) {
        int r = 0;
        try {
            r = Integer.parseInt(macAddress.substring(6, macAddress.length()), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Keeps the last three octets of a colon-form address and zeroes the first three, so
     * "AA:BB:CC:DD:EE:FF" gives "00:00:00:DD:EE:FF". Null or shorter input returns the all-zero
     * address.
     */
    static String maskMacAddress(String address) {
        if (address == null || address.length() < 17) {
            return "00:00:00:00:00:00";
        }
        return "00:00:00:" + address.substring(9);
    }

    /**
     * Returns the pid of the first running process whose name matches exactly. Returns -1 when
     * nothing matches, the context is null, the name is empty, or an exception occurs.
     */
    public static int getProcessPid(Context context, String processName) {
        int pid = -1;
        if (!(context == null || TextUtils.isEmpty(processName))) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                if (am != null) {
                    for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                        if (processName.equals(info.processName)) {
                            pid = info.pid;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pid;
    }

    static String getProductDevice() {
        return SystemProperties.get("ro.product.device", "");
    }

    /**
     * Returns 0 when the package is not installed or any other error occurs.
     */
    static long getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    static String getDeviceTag() {
        return "[" + getProductDevice() + "]";
    }

    /**
     * Reads ro.miui.region with "CN" as the default. It reads ro.product.locale.region instead
     * only when the first lookup gives an empty string. An exception gives "".
     */
    static String getRegion() {
        try {
            String region = SystemProperties.get("ro.miui.region", "CN");
            if (TextUtils.isEmpty(region)) {
                return SystemProperties.get("ro.product.locale.region", "");
            }
            return region;
        } catch (Exception e) {
            Log.e(TAG, "getRegion Exception: ", e);
            return "";
        }
    }

    /**
     * Puts the region in brackets, for example "[CN]", the same way getDeviceTag does for the
     * device name.
     */
    static String getRegionTag() {
        return "[" + getRegion() + "]";
    }

    /**
     * Counterpart of addSuffix: "abc_1" gives true, and a null id throws.
     */
    public static boolean hasSuffix(String deviceId) {
        return deviceId.endsWith("_1");
    }
}
