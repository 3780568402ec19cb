/*
 * Wraps reflective access to classes the plugin does not link against: the host Bluetooth app's
 * constants class, its update service, activity and download callback, the Qigsaw split loader,
 * hidden Android APIs such as SystemProperties, Handler.hasEqualMessages and
 * ActivityManager.getCurrentUser, and MIUI build flags. Each helper looks up a class by name,
 * resolves a field or method on it, and reads or calls it; for static members the receiver
 * argument is ignored, so passing the Class object works. Most helpers catch any exception and
 * return a fallback such as false, 0, null or the caller's default, so a failed lookup looks the
 * same as a real false or zero. getDeviceStamp combines getProperty with a per-device class or a
 * resource array, choosing the path by SDK level.
 */
package com.xiaomi.bluetooth.peripheral.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ApiUtils {

    public static final String FEATURE_STATUS_PLATFORM_SERVICE = "gPlatformServiceRunning";
    public static final String FEATURE_STATUS_PLUGIN_UPDATE = "gPluginUpdateServiceRunning";

    private static final String TAG = "Plugin-ApiUtils";

    private ApiUtils() {}

    /**
     * Writes the static boolean field named by feature on the host constants class and returns
     * true only if the lookup and the write both succeed; an absent class or field, a non-boolean
     * type or an inaccessible field all give false.
     */
    public static boolean setServiceRunning(final String feature, final boolean running) {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.Constants");
            final Field field = clazz.getDeclaredField(feature);
            // The field is static, so the object argument to setBoolean is ignored and the Class
            // itself can be passed.
            field.setBoolean(clazz, running);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * Returns false both when the flag is false and when it cannot be read.
     */
    public static boolean getServiceRunning(final String feature) {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.Constants");
            final Field field = clazz.getDeclaredField(feature);
            return field.getBoolean(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * On any failure this returns 0, which callers cannot tell apart from a host value of 0.
     */
    public static int getNoConfigVersionIdentity() {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.Constants");
            final Field field = clazz.getDeclaredField("NO_CONFIG_VERSION");
            return field.getInt(clazz);
        } catch (Exception e) {
            Log.e(TAG, "getNoConfigVersionIdentity NO_CONFIG_VERSION get failed! use " +
                    "0 instead.", e);
        }
        return 0;
    }

    public static int getSupportConfigVersion() {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.Constants");
            final Field field = clazz.getDeclaredField("CONFIG_SUPPORT_VERSION");
            return field.getInt(clazz);
        } catch (Exception e) {
            Log.e(TAG, "getSupportConfigVersion CONFIG_SUPPORT_VERSION get failed! use 0 instead.", e);
        }

        return 0;
    }

    /**
     * Fetches the callback object from the update activity's static getBaseCallback, then invokes
     * downloadStatus(int) on it with per; when getBaseCallback returns null only a warning is
     * logged.
     */
    public static void notifyUpdateStatus(final int per) {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.MiuiBluetoothUpdateActivity");
            final Method method = clazz.getMethod("getBaseCallback");
            final Object callback = method.invoke(clazz);
            if (callback == null) {
                Log.w(TAG, "notifyUpdateStatus callback is null");
            } else {
                final Class<?> clzCallback = Class.forName("com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback");
                // The method is resolved on the callback type by name, so any object of that type,
                // including a subclass, is accepted as the receiver.
                Method methodCa = clzCallback.getMethod("downloadStatus", int.class);
                methodCa.invoke(callback, per);
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyUpdateStatus per = " + per + " failed:" + e);
        }
    }

    /**
     * Same lookup path as notifyUpdateStatus, but calls the no-argument updateFailed on the
     * callback.
     */
    public static void notifyUpdateFailed() {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.MiuiBluetoothUpdateActivity");
            final Method method = clazz.getMethod("getBaseCallback");
            final Object callback = method.invoke(clazz);
            if (callback == null) {
                Log.w(TAG, "notifyUpdateStatus callback is null");
            } else {
                final Class<?> clzCallback = Class.forName("com.android.bluetooth.ble.app.plugin.MiuiPluginDownloadCallback");
                Method methodCa = clzCallback.getMethod("updateFailed");
                methodCa.invoke(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopBasePluginUpdateService() {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.plugin.MiuiPluginService");
            final Method method = clazz.getMethod("stopBasePluginUpdateService");
            method.invoke(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isSilence is passed through unchanged to the host service's static starter; failures are
     * only printed.
     */
    public static void startBasePluginUpdateService(final Context context, final boolean isSilence) {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.plugin.MiuiPluginService");
            final Method method = clazz.getMethod("startBasePluginUpdateService",
                    Context.class, boolean.class);
            method.invoke(clazz, context, isSilence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result from the call makes the unboxing cast throw, which is caught, so the result
     * stays false.
     */
    public static boolean isBaseUpdating() {
        boolean isUpdating = false;
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.plugin.MiuiPluginService");
            final Method method = clazz.getMethod("isBaseUpdating");
            isUpdating = (Boolean) method.invoke(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUpdating;
    }

    /**
     * With showNotify set, calls the alert activity's static showNotification(Context); otherwise
     * launches that activity directly. Returns true only when the chosen action returns without an
     * exception.
     */
    public static boolean showAlertDialog(final Context context, final boolean showNotify) {
        try {
            final Class<?> clazz = Class.forName("com.android.bluetooth.ble.app.plugin" +
                    ".MiuiUpdatePluginsAlertActivity");
            if (showNotify) {
                final Method method = clazz.getMethod("showNotification", Context.class);
                method.invoke(clazz, context);
                return true;
            } else {
                final Intent intent = new Intent(context, clazz);
                // NEW_TASK lets startActivity succeed when context is not an activity, for example
                // a service or application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "showAlertDialog: Exception " + e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Gets the Qigsaw SplitInfoManager through SplitInfoManagerService.getInstance and asks it for
     * the current split-info version; returns null when the loader classes are absent, getInstance
     * returns null, or a call fails.
     */
    public static String getCurrentQigsawVersion() {
        String version = null;
        try {
            final Class<?> clz = Class.forName("com.iqiyi.android.qigsaw.core.splitrequest.splitinfo" +
                    ".SplitInfoManagerService");
            final Class<?> clzManager = Class.forName("com.iqiyi.android.qigsaw.core.splitrequest.splitinfo" +
                    ".SplitInfoManager");
            Method method = clz.getMethod("getInstance");
            final Object manager = method.invoke(clz);
            if (manager == null) {
                Log.e(TAG, "getCurrentQigsawVersion manager is null");
            } else {
                // The version method is resolved on the manager type, not on the service class
                // that produced the instance.
                method = clzManager.getMethod("getCurrentSplitInfoVersion");
                version = (String) method.invoke(manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return version;
    }

    public static void updateSplits(final Context context, final String name, final String ver) {
        try {
            final Class<?> clazz = Class.forName("com.iqiyi.android.qigsaw.core.Qigsaw");
            final Method method = clazz.getMethod("updateSplits",
                    Context.class, String.class, String.class);
            method.invoke(clazz, context, name, ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hidden SystemProperties.get(String); null is returned only when the reflective
     * call fails.
     */
    public static String getProperty(final String key) {
        String value = null;
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            value = (String) method.invoke(clazz, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * def is both the fallback on failure and the default handed to SystemProperties, so an unset
     * key and a failed call both yield def.
     */
    public static boolean getBooleanProperty(final String key, final boolean def) {
        boolean value = def;
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getBoolean", String.class, boolean.class);
            value = (Boolean) method.invoke(clazz, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * As with getBooleanProperty, def covers both an unset key and a reflection failure.
     */
    public static int getIntProperty(final String key, final int def) {
        int value = def;
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, int.class);
            value = (Integer) method.invoke(clazz, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void setProperty(final String key, final String value) {
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("set", String.class, String.class);
            method.invoke(clazz, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hasEqualMessages is an instance method, so unlike the static calls here the handler itself
     * is the receiver; false on any failure.
     */
    public static boolean hasEqualMessages(final Handler handler, final int what, final Object object) {
        boolean hasEqual = false;
        try {
            final Class<?> handlerC = Class.forName("android.os.Handler");
            Method method = handlerC.getMethod("hasEqualMessages", int.class, Object.class);
            hasEqual = (Boolean) method.invoke(handler, what, object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasEqual;
    }

    /**
     * Falls back to 0, the system user, when ActivityManager.getCurrentUser cannot be called.
     */
    public static int getForegroundUserId() {
        int userId = 0;
        try {
            final Class<?> clz = Class.forName("android.app.ActivityManager");
            final Method method = clz.getMethod("getCurrentUser");
            userId = (Integer) method.invoke(clz);
        } catch (Exception e) {
            Log.e(TAG, "getForegroundUserId, exception: " + e.getMessage());
            e.printStackTrace();
        }

        return  userId;
    }

    /**
     * Takes the hash code of the calling process's UserHandle as its user id; no reflection is
     * involved.
     */
    public static int getProcessUserId() {
        return Process.myUserHandle().hashCode();
    }

    /**
     * Asks the host's BluetoothPluginCloud whether featureId is supported at version; false when
     * the class is absent or the call fails.
     */
    public static boolean queryPluginFeatureSupport(final Context context, final String featureId,
                                                    final String version) {
        try {
            final Class<?> clz = Class.forName("com.android.bluetooth.ble.app.headset" +
                    ".BluetoothPluginCloud");
            final Method method = clz.getMethod("queryPluginFeatureSupport", Context.class,
                    String.class, String.class);
            return (Boolean) method.invoke(clz, context, featureId, version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * On SDK 31 (S) and below, reads the static TIMESTAMP of a per-device feature class named from
     * ro.product.device; above that, reads the TIME_STAMP array resource through getTimeStamp.
     */
    public static String getDeviceStamp(final Context context) {
        String deviceStamp = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            try {
                // The class keeps letters, digits and parentheses, since the brackets sit inside
                // the character class; a device value such as "ab_c-1" becomes "abc1", which then
                // forms the class-name suffix.
                final String devinceName = getProperty("ro.product.device").replaceAll("[^(0-9a-zA-Z)]", "");
                final Class<?> clzFeature = Class.forName("com.xiaomi.device_feature." + devinceName);
                final Field field = clzFeature.getDeclaredField("TIMESTAMP");
                // get(null) reads a static field; a null value makes toString throw, which is
                // caught and leaves the stamp empty.
                Object timestamp = field.get(null);
                deviceStamp = timestamp.toString();
            } catch (Exception e) {
                Log.w(TAG, "getDeviceStamp error:" + e);
            }
        } else {
            try {
                deviceStamp = getTimeStamp(context);
            } catch (Exception e) {
                Log.w(TAG, "getDeviceStamp null and try to get name error:" + e);
            }
        }
        // An empty stamp from either branch falls back to the raw ro.product.device value.
        return TextUtils.isEmpty(deviceStamp) ? getProperty("ro.product.device") : deviceStamp;
    }

    /**
     * Scans entries of the form "name+value" and returns the value of the first whose name equals
     * ro.product.device. Entries that do not split into exactly two parts are skipped, and empty
     * is returned when nothing matches or the device name or array is empty. For example, on
     * device "alpha" the array ["beta+7", "alpha+42"] yields "42"; dateType is only logged.
     */
    private static String getResourceValue(final String dateType, final String[] array) {
        String value = "";
        final String deviceName = SystemProperties.get("ro.product.device");
        if (!TextUtils.isEmpty(deviceName) && array != null && array.length > 0) {
            Log.d(TAG, "data type: " + dateType + ", " + Arrays.toString(array));
            for (final String item : array) {
                // The plus sign is escaped because split takes a regular expression.
                final String[] itemValues = item.split("\\+");
                if (itemValues != null && itemValues.length == 2) {
                    final String name = itemValues[0];
                    if (deviceName.equals(name)) {
                        value = itemValues[1];
                        break;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Finds the TIME_STAMP string-array resource of the calling package by name and returns the
     * whole array in Arrays.toString form, so {"x+1", "y+2"} gives "[x+1, y+2]". If the resource
     * is missing, getIdentifier returns 0, getStringArray throws, and the result stays empty.
     */
    public static String getTimeStamp(final Context context) {
        String deviceStamp = "";

        try {
            final String stampKey = "TIME_STAMP";
            final int resID = context.getResources().getIdentifier(stampKey, "array",
                    context.getPackageName());
            final String[] array = context.getResources().getStringArray(resID);
            if (array != null && array.length > 0) {
                deviceStamp = Arrays.toString(array);
                Log.d(TAG, "data type: " + stampKey + ", " + deviceStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceStamp;
    }

    /**
     * Reads the static MIUI build flag; false when the class or field is absent.
     */
    public static boolean isStableVersion() {
        boolean isStable = false;
        try {
            final Class<?> clz = Class.forName("miui.os.Build");
            final Field field = clz.getDeclaredField("IS_STABLE_VERSION");
            isStable = field.getBoolean(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isStable;
    }

    /**
     * Same as isStableVersion but for the development-build flag.
     */
    public static boolean isDevelopmentVersion() {
        boolean isDev = false;
        try {
            final Class<?> clz = Class.forName("miui.os.Build");
            final Field field = clz.getDeclaredField("IS_DEVELOPMENT_VERSION");
            isDev = field.getBoolean(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDev;
    }

    /**
     * Deletes depth-first: a directory's children go before the directory itself, because
     * File.delete does not remove a non-empty directory. A null file counts as done and returns
     * true; otherwise the result reports only whether an exception escaped, not the booleans from
     * delete or from the recursive calls.
     */
    public static boolean deleteFile(final File file) {
        try {
            if (file == null) {
                return true;
            }

            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                for (File f : files) {
                    deleteFile(f);
                }
                file.delete();
            } else {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
