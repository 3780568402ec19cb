/*
 * Reads per-device configuration from string-array resources of the caller's package and turns it
 * into a nickname string or boolean feature flags. Most lookups go through getValueForDevice,
 * which picks the entry whose device part equals this build's ro.product.device. The TIME_STAMP
 * array is instead returned whole as the nickname. Each resource read catches its own exceptions
 * and yields an empty string or false, so a missing array turns a feature off rather than failing.
 * containsAny is a standalone matcher for comma-separated lists such as those nickname strings.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class DeviceNickNameUtils {
    /**
     * Read once when the class loads; when it is empty, getValueForDevice returns "" for every
     * lookup.
     */
    static String productDevice = SystemProperties.get("ro.product.device", "");

    /**
     * True if str contains contained, or, when contained has commas, any comma-separated piece.
     * Brackets are stripped and pieces are trimmed: "[ab]" matches "xaby", and "[a, b]" matches
     * "xby". Null or empty input gives false.
     */
    public static boolean containsAny(String str, String contained) {
        if (str == null || TextUtils.isEmpty(str) || contained == null || TextUtils.isEmpty(contained)) {
            return false;
        }
        try {
            if (!contained.contains(",")) {
                if (str.contains(contained.replace("[", "").replace("]", ""))) {
                    return true;
                }
            } else {
                // Only this branch trims pieces; without a comma, "[ a]" is searched as " a" with
                // its space.
                for (String s : contained.replace("[", "").replace("]", "").split(",")) {
                    if (str.contains(s.trim())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the TIME_STAMP array in Arrays.toString form, so entries x and y give "[x, y]". With
     * no entries it falls back to the ro.product.device property, and on an exception it returns
     * whatever was read so far.
     */
    public static String getDeviceNickName(Context context) {
        String timeStamp = "";
        try {
            timeStamp = getTimeStamp(context);
            if (TextUtils.isEmpty(timeStamp)) {
                timeStamp = SystemProperties.get("ro.product.device");
                return timeStamp;
            }
            return timeStamp;
        } catch (Exception e) {
            Log.w("DeviceNickName", "getDeviceStamp null and try to get name error:" + e);
            return timeStamp;
        }
    }

    /**
     * Entries have the form device+value and are split on a literal plus, so with productDevice
     * "foo" the entry "foo+true" yields "true". Entries without exactly one plus are skipped and
     * the first matching entry wins. No match, an empty productDevice or an empty array all give
     * "".
     */
    private static String getValueForDevice(String type, String[] values) {
        if (!TextUtils.isEmpty(productDevice) && values != null && values.length > 0) {
            Log.d("DeviceNickName", "data type: " + type + ", " + Arrays.toString(values));
            for (String item : values) {
                String[] split = item.split("\\+");
                if (split != null && split.length == 2) {
                    String device = split[0];
                    if (productDevice.equals(device)) {
                        return split[1];
                    }
                }
            }
            return "";
        }
        return "";
    }

    public static boolean isSupportRedmiKeyboardFast(Context context) {
        String supportValue = getSupportRedmiKeyboardFast(context);
        if (!TextUtils.isEmpty(supportValue)) {
            // Comparison is case-sensitive here, so "TRUE" counts as false; the same holds for the
            // three checks below.
            return "true".equals(supportValue);
        }
        return false;
    }

    public static boolean isSupportV2Feature(Context context) {
        String supportValue = getSupportV2Feature(context);
        if (!TextUtils.isEmpty(supportValue)) {
            return "true".equals(supportValue);
        }
        return false;
    }

    public static boolean isSupportSplit(Context context) {
        String supportValue = getSupportSplit(context);
        if (!TextUtils.isEmpty(supportValue)) {
            return "true".equals(supportValue);
        }
        return false;
    }

    public static boolean isTargetProduct(Context context) {
        String supportValue = getTargetProduct(context);
        if (!TextUtils.isEmpty(supportValue)) {
            return "true".equals(supportValue);
        }
        return false;
    }

    private static String getTimeStamp(Context context) {
        try {
            // getIdentifier gives 0 for a missing array, and getStringArray then throws, which the
            // catch turns into "".
            int TIME_STAMP = context.getResources().getIdentifier("TIME_STAMP", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            if (strArray != null && strArray.length > 0) {
                // The whole array is joined rather than matched against productDevice, so every
                // device gets the same text.
                String value = Arrays.toString(strArray);
                Log.d("DeviceNickName", "data type: TIME_STAMP, " + value);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAllowTargetedUpgrade(Context context) {
        try {
            int TIME_STAMP = context.getResources().getIdentifier("ALLOW_TARGETED_UPGRADE", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            Log.d("DeviceNickName", "data type: ALLOW_TARGETED_UPGRADE, " + Arrays.toString(strArray));
            String targetProduct = getValueForDevice("ALLOW_TARGETED_UPGRADE", strArray);
            // Unlike the isSupport checks, the value is compared ignoring case, so "TRUE" enables
            // it; any lookup failure returns false.
            if (TextUtils.isEmpty(targetProduct) || !"true".equalsIgnoreCase(targetProduct)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getSupportRedmiKeyboardFast(Context context) {
        try {
            // Each private getter below repeats this pattern with its own array name: resolve the
            // id, log the raw array, then pick this device's value, returning "" on any exception.
            int TIME_STAMP = context.getResources().getIdentifier("SUPPORT_REDMI_KERBOARD_FAST", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            Log.d("DeviceNickName", "data type: SUPPORT_REDMI_KERBOARD_FAST, " + Arrays.toString(strArray));
            String data = getValueForDevice("SUPPORT_REDMI_KERBOARD_FAST", strArray);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getSupportSplit(Context context) {
        try {
            int TIME_STAMP = context.getResources().getIdentifier("IS_SUPPORT_SPLIT", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            Log.d("DeviceNickName", "data type: IS_SUPPORT_SPLIT, " + Arrays.toString(strArray));
            return getValueForDevice("IS_SUPPORT_SPLIT", strArray);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getSupportV2Feature(Context context) {
        try {
            int TIME_STAMP = context.getResources().getIdentifier("SUPPORT_V2_FEATURE", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            Log.d("DeviceNickName", "data type: SUPPORT_V2_FEATURE, " + Arrays.toString(strArray));
            String data = getValueForDevice("SUPPORT_V2_FEATURE", strArray);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getTargetProduct(Context context) {
        try {
            int TIME_STAMP = context.getResources().getIdentifier("TARGET_PRODUCT", "array", context.getPackageName());
            String[] strArray = context.getResources().getStringArray(TIME_STAMP);
            Log.d("DeviceNickName", "data type: TARGET_PRODUCT, " + Arrays.toString(strArray));
            String data = getValueForDevice("TARGET_PRODUCT", strArray);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
