/*
 * Answers per-device feature questions for the running product, named by the ro.product.device
 * system property. Some answers come from string-array resources in the calling context's package,
 * where each entry has the form product+value. Others come from static members of a per-product
 * class found by reflection, and getDeviceStamp and getSupportV2Feature pick between these two
 * sources by SDK level. Errors are caught and logged or printed, and the method then falls back to
 * an empty string or false. containsDevice separately matches a string against a comma-separated
 * list.
 */
package com.android.bluetooth.ble.app.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class DeviceNickName {
    private static final String TAG = "DeviceNickName_Plugin";


    /**
     * Above SDK 31 the stamp is the whole TIME_STAMP resource array as printed by Arrays.toString,
     * e.g. "[a, b]", not a per-product entry. Otherwise it is the reflected TIMESTAMP field. If
     * either path gives an empty string, the raw ro.product.device value is returned.
     */
    public static String getDeviceStamp(final Context context) {
        String stamp = "";
        if (Build.VERSION.SDK_INT > 31) {
            try {
                stamp = getTimeStamp(context);
            } catch (Exception e) {
                Log.w(TAG, "getDeviceStamp null and try to get name error:" + e);
            }
        } else {
            try {
                // The bracket class keeps letters, digits and the literal characters ( and ), so
                // "ab_c-1" becomes "abc1", which then completes the class name.
                String productName = SystemProperties.get("ro.product.device").replaceAll("[^(0-9a-zA-Z)]", "");
                Class fCls = Class.forName("com.xiaomi.device_feature."+productName);
                Field field = fCls.getDeclaredField("TIMESTAMP");
                Object obj = field.get(null);
                // A null field value throws here and is caught, which leaves stamp empty so the
                // fallback below applies.
                stamp = obj.toString();
            } catch (Exception e) {
                Log.w(TAG, "getDeviceStamp error:" + e);
            }
        }
        if (TextUtils.isEmpty(stamp)){
            stamp = SystemProperties.get("ro.product.device");
        }
        return stamp;
    }

    /**
     * Above SDK 31, this product's resource entry must equal "true" exactly, with case counting.
     * Otherwise the reflected static method's boolean is used. Any failure gives false.
     */
    public static boolean getSupportV2Feature(Context context) {
        boolean supportV2Feature = false;
        if (Build.VERSION.SDK_INT > 31) {
            String supportV2 = isSupportV2Feature(context);
            if (!TextUtils.isEmpty(supportV2)) {
                supportV2Feature = "true".equals(supportV2);
            }
        } else {
            try {
                String productName = SystemProperties.get("ro.product.device").replaceAll("[^(0-9a-zA-Z)]", "");
                Class fCls = Class.forName("com.xiaomi.device_feature."+productName);
                Method getSupportV2FeatureMethod = fCls.getMethod("getSupportV2Feature");
                // The cast unboxes the returned Boolean. A null return would throw here, which the
                // catch turns into false.
                supportV2Feature = (boolean) getSupportV2FeatureMethod.invoke(null);
            } catch (Exception e) {
                Log.w(TAG, "getSupportV2Feature error:" + e);
            }
        }

        return supportV2Feature;
    }

    /**
     * Uses only resources, at every SDK level: the result is true only when this product's entry
     * in its resource array is exactly "true".
     */
    public static boolean getSupportKeyBoardFastFeature(Context context) {
        boolean supportKeyBoardFastFeature = false;
        String supportSplit = isSupportKeyBoardFastFeature(context);
        if (!TextUtils.isEmpty(supportSplit)) {
            supportKeyBoardFastFeature = "true".equals(supportSplit);
        }
        return supportKeyBoardFastFeature;
    }

    /**
     * Uses the resource lookup at every SDK level, unlike the no-argument getSurpportSplit below,
     * which uses reflection.
     */
    public static boolean getSurpportSplit(Context context) {
        boolean surpportSplit = false;
        String supportSplit = isSupportSplitFeature(context);
        if (!TextUtils.isEmpty(supportSplit)) {
            surpportSplit = "true".equals(supportSplit);
        }
        return surpportSplit;
    }

    /**
     * Returns the value of the first entry whose product equals the raw, unfiltered
     * ro.product.device value. For example, with device "foo", entries ["bar+true", "foo+false"]
     * give "false". An entry such as "foo+" splits to a single part and is skipped. An empty
     * device name, a null or empty array, or no match gives "".
     */
    private static String getResourceValue(String dataName, String[] sourceContent) {
        String key = SystemProperties.get("ro.product.device");
        String value = "";
        if (!TextUtils.isEmpty(key) && sourceContent != null && sourceContent.length > 0) {
            Log.d(TAG, "data type: " + dataName + ", " + Arrays.toString(sourceContent));
            String[] keyValue;
            String product;
            for (String arr : sourceContent) {
                keyValue = arr.split("\\+");
                if (keyValue != null && keyValue.length == 2) {
                    product = keyValue[0];
                    if (key.equals(product)) {
                        value = keyValue[1];
                        break;
                    }
                }
            }
        }
        return value;
    }

    private static String getTimeStamp(Context context) {
        try {
            String dataName = "TIME_STAMP";
            // getIdentifier returns 0 when no such array exists. getStringArray(0) then throws,
            // and the catch turns that into "".
            int identifier = context.getResources().getIdentifier(dataName, "array", context.getPackageName());
            String[] sourceContent = context.getResources().getStringArray(identifier);
            if (sourceContent != null && sourceContent.length > 0) {
                String sourceContentStr = Arrays.toString(sourceContent);
                Log.d(TAG, "data type: " + dataName + ", " + sourceContentStr);
                return sourceContentStr;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The three is* helpers differ only in the resource name they look up, and each returns "" on
     * any exception.
     */
    private static String isSupportSplitFeature(Context context) {
        String dataName = "IS_SUPPORT_SPLIT";
        try {
            int identifier = context.getResources().getIdentifier(dataName, "array", context.getPackageName());
            String[] sourceContent = context.getResources().getStringArray(identifier);
            Log.d(TAG, "data type: " + dataName + ", " + Arrays.toString(sourceContent));
            return getResourceValue(dataName, sourceContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String isSupportKeyBoardFastFeature(Context context) {
        String dataName = "SUPPORT_REDMI_KERBOARD_FAST";
        try {
            int identifier = context.getResources().getIdentifier(dataName, "array", context.getPackageName());
            String[] sourceContent = context.getResources().getStringArray(identifier);
            Log.d(TAG, "data type: " + dataName + ", " + Arrays.toString(sourceContent));
            return getResourceValue(dataName, sourceContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String isSupportV2Feature(Context context) {
        String dataName = "SUPPORT_V2_FEATURE";
        try {
            int identifier = context.getResources().getIdentifier(dataName, "array", context.getPackageName());
            String[] sourceContent = context.getResources().getStringArray(identifier);
            Log.d(TAG, "data type: " + dataName + ", " + Arrays.toString(sourceContent));
            return getResourceValue(dataName, sourceContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always uses reflection, whatever the SDK level: it calls the per-product class's static
     * getSurpportSplit, and any failure gives false.
     */
    public static boolean getSurpportSplit() {
        boolean surpportSplit = false;
        try {
            String productName = SystemProperties.get("ro.product.device").replaceAll("[^(0-9a-zA-Z)]", "");
            Class fCls = Class.forName("com.xiaomi.device_feature."+productName);
            Method getSurpportSplitMethod = fCls.getMethod("getSurpportSplit");
            surpportSplit = (boolean) getSurpportSplitMethod.invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "getSurpportSplit error:" + e);
        }
        return surpportSplit;
    }

    /**
     * True when str1 contains any comma-separated part of str2. Square brackets are stripped and
     * the parts are trimmed.
     */
    public static boolean containsDevice(String str1, String str2) {
        if (str1 == null || TextUtils.isEmpty(str1) || str2 == null || TextUtils.isEmpty(str2)) {
            return false;
        }
        try {
            // Without a comma, the whole of str2 is matched after the brackets are stripped, and
            // it is not trimmed. For example, "[ab]" becomes "ab", which matches "xaby".
            if (!str2.contains(",")) {
                str2 = str2.replace("[", "").replace("]", "");
                return str1.contains(str2);
            } else {
                // With commas, each part is trimmed before matching. An empty part, as in "a,,b",
                // matches any str1, because contains("") is true.
                String[] split = str2.replace("[", "").replace("]", "").split(",");
                for (String str : split) {
                    if (str1.contains(str.trim())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
