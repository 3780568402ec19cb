/*
 * Reaches hidden Android Bluetooth methods, settings-library classes and plugin classes through
 * reflection, so callers get a typed result without linking against those APIs. Almost every
 * method follows one pattern: look up a method or field by name, invoke it on the object passed
 * in, convert the result through its string form, and return a fallback of -1, false, null or an
 * empty string if any step throws. The LE Audio helpers need a chain of calls:
 * getLocalBluetoothManager, then getLocalBluetoothProfileManager, then getLeAudioProfile or
 * getCachedDeviceManager, and each link passes null on when it fails. isDualModeDevice,
 * findLeAddress and findBrAddress all parse the same global setting, "ble_audio_address". The
 * lea*, spatial-data and spatial-HID helpers share the static mInstance of one plugin helper
 * service.
 */
package com.android.bluetooth.ble.app.utils;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.settingslib.bluetooth.LocalBluetoothManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

/**
 * Has no fields other than constants, so the methods can be called from any context without setup.
 * Each method handles its own failures and never lets a reflection exception reach the caller.
 */
public class BluetoothReflect {

    /**
     * Every log line in this class is written under this tag, including messages from methods
     * whose names differ from the logged text.
     */
    public static final String TAG = "BluetoothReflectUtils";
    /**
     * Eighteen is one 17-character address plus its separator. findLeAddress and findBrAddress use
     * this same step in their literal offsets of 18 and 36.
     */
    private static final int ADDRESS_LENGTH = 18;

    /**
     * Returns true only when the vendor LE Audio mode property equals "ums-cg", ignoring case. Any
     * other value, an empty value or a failure while reading the property gives false.
     */
    public static boolean isTbsProfileEnabled() {
        try {
            // The default is "", so leAudioMode is never null here; the comparison ignores case.
            String leAudioMode = SystemProperties.get("persist.vendor.bluetooth.leaudio_mode", "");
            if (leAudioMode.equalsIgnoreCase("ums-cg")) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isTbsProfileEnabled E: " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Gives true only when the invoked method's result prints as "true", ignoring case. A missing
     * class or method, a null result (its toString throws) or an exception inside the call is
     * logged and gives false. The Boolean is unboxed and boxed again, so the returned object is
     * never null.
     */
    public static Boolean getIsSupportedFeature(Object object, String deviceId) {
        Boolean bool = false;
        try {
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager");
            // The method is looked up on the class loaded by name rather than on object's class,
            // so object must be an instance of that class or invoke throws and the catch block
            // returns false.
            bool = Boolean.parseBoolean(cls.getDeclaredMethod("isPFPluginDeviceSupport", new Class[]{String.class}).invoke(object, new Object[]{deviceId}).toString());
        } catch (Exception e) {
            Log.e(TAG, "getIsSupportedFeature Exception = " + e);
            e.printStackTrace();
        }
        return bool.booleanValue();
    }

    /**
     * Builds a new instance from the context and calls its no-argument register method. Each call
     * creates a separate instance. Any failure, such as the class not being present, is only
     * logged, so the caller cannot tell whether registration happened.
     */
    public static void toRegisterSettingsPluginCloud(Context context) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.headset.SettingsPluginCloud");
            Object instance = cls.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
            cls.getDeclaredMethod("register", new Class[0]).invoke(instance, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "toRegisterSettingsPluginCloud Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as toRegisterSettingsPluginCloud, but for the Bluetooth plugin class: it
     * creates a fresh instance per call, invokes register, and only logs a failure.
     */
    public static void toRegisterBluetoothPluginCloud(Context context) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothPluginCloud");
            Object instance = cls.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
            cls.getDeclaredMethod("register", new Class[0]).invoke(instance, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "toRegisterBluetoothPluginCloud Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Field.get ignores its argument for a static field, so the intent's contents are never read.
     * It returns the platform flag's value, or -1 if the field cannot be found or read.
     */
    public static int getReceiveBackgroundFlag(Intent intent) {
        try {
            Class<?> cls = Class.forName("android.content.Intent");
            return ((Integer) cls.getDeclaredField("FLAG_RECEIVER_INCLUDE_BACKGROUND").get(intent)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns a new instance built with the given context, or null if the class or its Context
     * constructor is missing or the constructor throws. Callers must check for null before using
     * the result.
     */
    public static Object getMiuiDataBaseUtils(Context context) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiDataBaseUtils");
            return cls.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
        } catch (Exception e) {
            Log.e(TAG, "getMiuiMiHomeDownloadManager Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * object is expected to be a NotificationManager. The id is boxed to match the declared int
     * parameter, and a wrong receiver or a blocked hidden API is logged and swallowed, so no
     * notification is posted.
     */
    public static void notifyAsUser(Object object, String tag, int id, Notification notification, UserHandle userHandle) {
        try {
            Class<?> cls = Class.forName("android.app.NotificationManager");
            cls.getDeclaredMethod("notifyAsUser", new Class[]{String.class, Integer.TYPE, Notification.class, UserHandle.class}).invoke(object, new Object[]{tag, Integer.valueOf(id), notification, userHandle});
        } catch (Exception e) {
            Log.e(TAG, "notifyAsUser Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * This is the cancel counterpart of notifyAsUser. It uses the same tag, id and user matching,
     * and a failed call is logged and swallowed.
     */
    public static void cancelAsUser(Object object, String tag, int id, UserHandle userHandle) {
        try {
            Class<?> cls = Class.forName("android.app.NotificationManager");
            cls.getDeclaredMethod("cancelAsUser", new Class[]{String.class, Integer.TYPE, UserHandle.class}).invoke(object, new Object[]{tag, Integer.valueOf(id), userHandle});
        } catch (Exception e) {
            Log.e(TAG, "cancelAsUser Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the address appears in the global setting. A missing setting gives false,
     * and a null address makes contains throw, which is logged at verbose level and also gives
     * false.
     */
    public static boolean isDualModeDevice(String address, Context context) {
        try {
            String addresses = Settings.Global.getString(context.getApplicationContext().getContentResolver(), "ble_audio_address");
            // This is a plain substring test: a partial address matches, and an empty address matches
            // any stored value.
            if (addresses == null || !addresses.contains(address)) {
                return false;
            }
            Log.d(TAG, "Device isDualModeDevice");
            return true;
        } catch (Exception e) {
            Log.v(TAG, "isDualModeDevice Exception " + e);
            return false;
        }
    }

    /**
     * getDeclaredMethod searches only the runtime class itself, not its superclasses, so the
     * profile object's own class must declare getConnectionStatus. A null result is rejected by
     * requireNonNull, and both that and a non-numeric result fall to -1. hasConnectedLeAudioDevice
     * compares the value with 2.
     */
    public static int getConnectionStatus(Object object, BluetoothDevice bluetoothDevice) {
        try {
            int state = Integer.parseInt(Objects.requireNonNull(object.getClass().getDeclaredMethod("getConnectionStatus", BluetoothDevice.class).invoke(object, bluetoothDevice)).toString());
            Log.d(TAG, "profile " + object + "state" + state);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Invokes connect(boolean) with true on the given object. Any failure, including a class that
     * does not declare that exact signature, is logged and ignored.
     */
    public static void connect(Object object) {
        try {
            object.getClass().getDeclaredMethod("connect", Boolean.TYPE).invoke(object, true);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context both for the manager lookup and for a newly built device. If
     * the manager chain yields null, the four-argument overload receives a null cached-device
     * manager and returns null.
     */
    public static Object getCachedDevice(BluetoothDevice bluetoothDevice, Context context) {
        Object localBluetoothManager = getLocalBluetoothManager(context.getApplicationContext(), null);
        return getCachedDevice(getCachedDeviceManager(localBluetoothManager), getLocalBluetoothProfileManager(localBluetoothManager), bluetoothDevice, context.getApplicationContext());
    }

    /**
     * Returns the cached device in three tries: look it up, then ask the manager to add it, then
     * build one directly. A null manager skips all three and returns null.
     */
    public static Object getCachedDevice(Object cachedDeviceManager, Object profileManager, BluetoothDevice bluetoothDevice, Context context) {
        Object cachedDevice = null;
        if (cachedDeviceManager != null) {
            try {
                // An existing entry is preferred so that callers share the manager's single cached
                // object for this device.
                cachedDevice = cachedDeviceManager.getClass().getDeclaredMethod("findDevice", BluetoothDevice.class).invoke(cachedDeviceManager, bluetoothDevice);
                if (cachedDevice == null) {
                    // addDevice is tried only when findDevice gave null. An exception in either
                    // call jumps to the catch block and skips the constructor fallback, which
                    // leaves cachedDevice at whatever it last held.
                    cachedDevice = cachedDeviceManager.getClass().getDeclaredMethod("addDevice", BluetoothDevice.class).invoke(cachedDeviceManager, bluetoothDevice);
                }
                if (cachedDevice == null) {
                    Class<?> cls = Class.forName("com.android.settingslib.bluetooth.CachedBluetoothDevice");
                    // getConstructor matches parameter types exactly, so profileManager's runtime
                    // class must be the declared parameter type. A null profileManager throws
                    // here, and the still-null cachedDevice is returned.
                    cachedDevice = cls.getConstructor(Context.class, profileManager.getClass(), BluetoothDevice.class).newInstance(new Object[]{context, profileManager, bluetoothDevice});
                }
            } catch (Exception e) {
                Log.e(TAG, "error " + e);
                e.printStackTrace();
            }
        }
        return cachedDevice;
    }

    /**
     * Returns the raw codec status object, still untyped, or null on any failure. Callers must
     * cast it and check for null.
     */
    public static Object getCodecStatus(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return object.getClass().getDeclaredMethod("getCodecStatus", BluetoothDevice.class).invoke(object, bluetoothDevice);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is parsed from its string form. A null result or a value that is not numeric
     * gives -1, which the caller cannot tell apart from a real -1 returned by the stack.
     */
    public static int isOptionalCodecsEnabled(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("isOptionalCodecsEnabled", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Passes the address, codec name and flag straight through to the same-named method. Nothing
     * is returned, and a failure is only logged.
     */
    public static void setSupportedCodec(Object object, String address, String codec, boolean enabled) {
        try {
            object.getClass().getDeclaredMethod("setSupportedCodec", String.class, String.class, Boolean.TYPE).invoke(object, new Object[]{address, codec, Boolean.valueOf(enabled)});
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the codec type from a codec-config-like object. A missing method, a null result or a
     * non-numeric result gives -1.
     */
    public static int getCodecType(Object object) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getCodecType", new Class[0]).invoke(object, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Reads a field declared directly on the object's runtime class. get(object) works for both
     * static and instance fields, and a missing or inaccessible field gives -1.
     */
    public static int SOURCE_CODEC_TYPE_SBC(Object object) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredField("SOURCE_CODEC_TYPE_SBC").get(object).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns the ordinal that the object reports as an int, or -1 when the lookup, the call or
     * the parse fails.
     */
    public static int getOrdinal(Object object) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getOrdinal", new Class[0]).invoke(object, new Object[0]).toString());
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Parses the resource id returned for the device. On failure it returns -1, which is not a
     * valid resource id.
     */
    public static int getNameResource(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getNameResource", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Invokes toString only when the runtime class itself declares it. A class that merely
     * inherits toString throws NoSuchMethodException here, and the method then returns an empty
     * string instead of the inherited text.
     */
    public static String toString(Object object) {
        try {
            return object.getClass().getDeclaredMethod("toString", new Class[0]).invoke(object, new Object[0]).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return "";
        }
    }

    /**
     * The method is looked up on BluetoothDevice itself. On failure only the stack trace is
     * printed, with no log line, and -1 is returned.
     */
    public static int getSpecificCodecStatus(BluetoothDevice bluetoothDevice, String codec) {
        try {
            return Integer.parseInt(BluetoothDevice.class.getDeclaredMethod("getSpecificCodecStatus", String.class).invoke(bluetoothDevice, new Object[]{codec}).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The second parameter type is taken from codecConfig's runtime class, so it must match the
     * declared parameter type exactly. A null codecConfig throws inside the try and is logged.
     */
    public static void setCodecConfigPreference(Object object, BluetoothDevice bluetoothDevice, Object codecConfig) {
        try {
            object.getClass().getDeclaredMethod("setCodecConfigPreference", BluetoothDevice.class, codecConfig.getClass()).invoke(object, new Object[]{bluetoothDevice, codecConfig});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Forwards the string and the boxed int choice to the same-named method, and only logs a
     * failure.
     */
    public static void setDialogChoice(Object object, String str, int i) {
        try {
            object.getClass().getDeclaredMethod("setDialogChoice", String.class, Integer.TYPE).invoke(object, new Object[]{str, Integer.valueOf(i)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Sets the name on any object whose own class declares setName(String). A failure is logged
     * and ignored.
     */
    public static void setName(Object object, String name) {
        try {
            object.getClass().getDeclaredMethod("setName", String.class).invoke(object, new Object[]{name});
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the name's string form, or an empty string if the lookup fails or the name is null,
     * because toString on a null result throws.
     */
    public static String getName(Object object) {
        try {
            return object.getClass().getDeclaredMethod("getName", new Class[0]).invoke(object, new Object[0]).toString();
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Calls the hidden setter on the BluetoothDevice instance with the codec name and the boxed
     * status.
     */
    public static void setSpecificCodecStatus(BluetoothDevice bluetoothDevice, String codec, int status) {
        try {
            BluetoothDevice.class.getDeclaredMethod("setSpecificCodecStatus", String.class, Integer.TYPE).invoke(bluetoothDevice, new Object[]{codec, Integer.valueOf(status)});
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Forwards the command and argument for the device unchanged. Nothing is returned, so a
     * failure is visible only in the log.
     */
    public static void sendVendorSpecificResultCode(Object object, BluetoothDevice bluetoothDevice, String command, String arg) {
        try {
            object.getClass().getDeclaredMethod("sendVendorSpecificResultCode", BluetoothDevice.class, String.class, String.class).invoke(object, new Object[]{bluetoothDevice, command, arg});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Performs the same lookup as getHfpActive. Which active device comes back depends only on the
     * profile object passed in. The cast fails, and null is returned, if the result is not a
     * BluetoothDevice.
     */
    public static BluetoothDevice getA2dpActive(Object object) {
        try {
            return (BluetoothDevice) object.getClass().getDeclaredMethod("getActiveDevice", new Class[0]).invoke(object, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return null;
        }
    }

    /**
     * Uses the same getActiveDevice lookup as getA2dpActive on whatever profile object is given,
     * and returns null on failure.
     */
    public static BluetoothDevice getHfpActive(Object object) {
        try {
            return (BluetoothDevice) object.getClass().getDeclaredMethod("getActiveDevice", new Class[0]).invoke(object, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return null;
        }
    }

    /**
     * Returns true only when setActiveDevice reports true. A null result makes toString throw,
     * which gives false.
     */
    public static boolean setHfpActiveDevice(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("setActiveDevice", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Uses the same lookup and parsing as setHfpActiveDevice. The object passed in decides which
     * profile is changed.
     */
    public static boolean setA2dpActiveDevice(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("setActiveDevice", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * setAccessible lets a non-public method be called. A null result fails the Boolean unboxing
     * and gives false.
     */
    public static boolean isAudioOn(Object object) {
        try {
            Method declaredMethod = object.getClass().getDeclaredMethod("isAudioOn", new Class[0]);
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(object, new Object[0])).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, " error " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the hidden isConnected method accessible before invoking it. isConnected below makes
     * the same call but parses the result from its string form instead of casting it.
     */
    public static boolean isBluetoothHeadsetConnected(BluetoothDevice bluetoothDevice) {
        try {
            Method declaredMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", new Class[0]);
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(bluetoothDevice, new Object[0])).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " error " + e);
            return false;
        }
    }

    /**
     * Parses the profile's connection state. hfpGetConnectionState and a2dpGetConnectionState do
     * exactly the same thing, and all three give -1 on failure.
     */
    public static int getConnectionState(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getConnectionState", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Parses the string form of the result, so a null result gives false through the caught
     * exception rather than through a failed cast.
     */
    public static boolean isConnected(BluetoothDevice bluetoothDevice) {
        try {
            return Boolean.parseBoolean(BluetoothDevice.class.getDeclaredMethod("isConnected", new Class[0]).invoke(bluetoothDevice, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Returns true only when the object reports true, and false when it reports anything else or
     * the call fails.
     */
    public static boolean isConnectedA2dpDevice(Object object) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isConnectedA2dpDevice", new Class[0]).invoke(object, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Passes the literal int 2 as the argument to isActiveDevice. Any failure, or a result other
     * than "true", gives false.
     */
    public static boolean isActiveDeviceA2dp(Object object) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isActiveDevice", Integer.TYPE).invoke(object, 2).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Identical to getConnectionState; the object passed in decides which profile is queried.
     */
    public static int hfpGetConnectionState(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getConnectionState", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns the hidden battery level of the device, or -1 when the call fails or its result is
     * not numeric.
     */
    public static int getBatteryLevel(BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", new Class[0]).invoke(bluetoothDevice, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * The disconnect result is parsed as an int. A boolean or a null result cannot be parsed and
     * gives -1.
     */
    public static int devDisconnect(BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(BluetoothDevice.class.getDeclaredMethod("disconnect", new Class[0]).invoke(bluetoothDevice, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns the profile object from the manager, or null. The result can be passed to
     * a2dpGetConnectionState and a2dpSetConnectionPolicy.
     */
    public static Object getA2dpProfile(Object object) {
        try {
            return object.getClass().getDeclaredMethod("getA2dpProfile", new Class[0]).invoke(object, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return null;
        }
    }

    /**
     * Identical to getConnectionState; -1 means the query failed.
     */
    public static int a2dpGetConnectionState(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getConnectionState", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns true only when setConnectionPolicy reports true. hfpSetConnectionPolicy and
     * setConnectionPolicy below use the same lookup.
     */
    public static boolean a2dpSetConnectionPolicy(Object object, BluetoothDevice bluetoothDevice, int connectionPolicy) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("setConnectionPolicy", BluetoothDevice.class, Integer.TYPE).invoke(object, bluetoothDevice, Integer.valueOf(connectionPolicy)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Identical in behaviour to a2dpSetConnectionPolicy; only the profile object passed in
     * differs.
     */
    public static boolean hfpSetConnectionPolicy(Object object, BluetoothDevice bluetoothDevice, int connectionPolicy) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("setConnectionPolicy", BluetoothDevice.class, Integer.TYPE).invoke(object, bluetoothDevice, Integer.valueOf(connectionPolicy)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * The service instance is read from the static mInstance field, with null as the receiver. If
     * that field is null, invoking the instance method throws, so the method returns false until
     * the service has set it.
     */
    public static boolean leaSetConnectionPolicy(BluetoothDevice bluetoothDevice, int connectionPolicy) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            return Boolean.parseBoolean(Objects.requireNonNull(cls.getDeclaredMethod("setConnectionPolicy",  new Class[]{BluetoothDevice.class, Integer.TYPE}).invoke(instance, bluetoothDevice, Integer.valueOf(connectionPolicy))).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Uses the same singleton lookup as leaSetConnectionPolicy. requireNonNull turns a null result
     * into the -1 fallback.
     */
    public static int leaGetConnectionPolicy(BluetoothDevice bluetoothDevice) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            return Integer.parseInt(Objects.requireNonNull(cls.getDeclaredMethod("getConnectionPolicy", BluetoothDevice.class).invoke(instance, bluetoothDevice)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Returns true only when the service's disconnect reports true. A missing or null singleton
     * gives false.
     */
    public static boolean leaDisconnect(BluetoothDevice bluetoothDevice) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            return Boolean.parseBoolean(Objects.requireNonNull(cls.getDeclaredMethod("disconnect", new Class[]{BluetoothDevice.class}).invoke(instance, bluetoothDevice)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Reads the LE Audio connection state through the service singleton, with -1 meaning the state
     * could not be read.
     */
    public static int leaGetConnectionState(BluetoothDevice bluetoothDevice) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            return Integer.parseInt(Objects.requireNonNull(cls.getDeclaredMethod("getConnectionState", BluetoothDevice.class).invoke(instance, bluetoothDevice)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }

    /**
     * Asks the object whether the codec is supported for the address, and gives false on any
     * failure.
     */
    public static boolean isSupportedCodec(Object object, String address, String codec) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isSupportedCodec", String.class, String.class).invoke(object, address, codec).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return false;
        }
    }

    /**
     * Invokes the hidden adapter method for the device. A failure is logged, and the caller gets
     * no signal of it.
     */
    public static void connectAllEnabledProfiles(BluetoothAdapter bluetoothAdapter, BluetoothDevice bluetoothDevice) {
        try {
            BluetoothAdapter.class.getDeclaredMethod("connectAllEnabledProfiles", BluetoothDevice.class).invoke(bluetoothAdapter, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * The raw List is returned without checking its elements. null means the call failed, which
     * differs from an empty list returned by the adapter.
     */
    public static List<BluetoothDevice> AdapterGetActiveDevice(BluetoothAdapter bluetoothAdapter, int profile) {
        try {
            return (List) BluetoothAdapter.class.getDeclaredMethod("getActiveDevices", Integer.TYPE).invoke(bluetoothAdapter, Integer.valueOf(profile));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return null;
        }
    }

    /**
     * The transport int is passed through unchanged to the hidden createBond overload.
     */
    public static void createBond(BluetoothDevice bluetoothDevice, int transport) {
        try {
            BluetoothDevice.class.getDeclaredMethod("createBond", Integer.TYPE).invoke(bluetoothDevice, Integer.valueOf(transport));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Returns the device held by the object, or null when the lookup fails or the result is not a
     * BluetoothDevice.
     */
    public static BluetoothDevice getDevice(Object object) {
        try {
            return (BluetoothDevice) object.getClass().getDeclaredMethod("getDevice", new Class[0]).invoke(object, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return null;
        }
    }

    /**
     * A null result makes toString throw, which gives -1. The value is logged before it is parsed.
     */
    public static int getLeAudioStatus(Object object) {
        try {
            Object result = object.getClass().getDeclaredMethod("getLeAudioStatus", new Class[0]).invoke(object, new Object[0]);
            Log.d(TAG, "isConnectableDevice res " + result);
            return Integer.parseInt(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A failure prints only a stack trace, with no log line, so unpairing can fail without any
     * record under TAG.
     */
    public static void unpair(Object object) {
        try {
            object.getClass().getDeclaredMethod("unpair", new Class[0]).invoke(object, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports success as the string "true" and failure as an empty string, not as a boolean. Only
     * whether invoke threw is reflected; the setter's own result is ignored.
     */
    public static String setLeAudioStatus(Object object, int status) {
        try {
            object.getClass().getDeclaredMethod("setLeAudioStatus", Integer.TYPE).invoke(object, Integer.valueOf(status));
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true when either LE address paired with this classic address has connection status 2
     * on the LE Audio profile. Addresses not found in the setting return false early.
     */
    public static boolean hasConnectedLeAudioDevice(String str, Context context) {
        if (!isDualModeDevice(str, context)) {
            return false;
        }
        // findLeAddress always returns a string with one separator, so leAddresses is never null
        // and the else branch below is not reached from this call.
        String leAddresses = findLeAddress(str, context);
        String firstLeAddress = "";
        if (leAddresses != null) {
            // String.split drops trailing empty parts. ";" gives no parts, "A;" gives one, and
            // only a result with a non-empty second address reaches the branch with two parts.
            String[] parts = leAddresses.split(";");
            if (parts.length > 1) {
                firstLeAddress = parts[0];
                str = parts[1];
            } else {
                str = "";
            }
        } else {
            str = firstLeAddress;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // An empty first address fails this check too. For example, ";B" splits into "" and "B"
        // and returns false here.
        if (defaultAdapter == null || "".equals(firstLeAddress) || "".equals(str)) {
            return false;
        }
        // getRemoteDevice expects a well-formed address. The substrings come from fixed offsets in
        // the setting, so they are only as valid as the stored text.
        BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(firstLeAddress);
        BluetoothDevice secondRemoteDevice = defaultAdapter.getRemoteDevice(str);
        // The manager chain passes null along on failure. Any broken link ends in a null profile,
        // which returns false below.
        Object leAudioProfile = getLeAudioProfile(getLocalBluetoothProfileManager(getLocalBluetoothManager(context, null)));
        if (leAudioProfile == null) {
            return false;
        }
        // The first LE address is checked before the second, and the first connected one ends the
        // search.
        if (remoteDevice != null && getConnectionStatus(leAudioProfile, remoteDevice) == 2) {
            return true;
        }
        if (secondRemoteDevice != null && getConnectionStatus(leAudioProfile, secondRemoteDevice) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Behaves like getLeAudioStatus but takes a device. Integer.valueOf followed by intValue gives
     * the same result as parseInt, and a null result gives -1.
     */
    public static int getLeAudioConnectionStatus(Object object, BluetoothDevice bluetoothDevice) {
        try {
            Object result = object.getClass().getDeclaredMethod("getLeAudioConnectionStatus", BluetoothDevice.class).invoke(object, bluetoothDevice);
            Log.d(TAG, "getLeAudioConnectionStatus res " + result);
            return Integer.valueOf(result.toString()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * result is assigned only after invoke returns, so the method returns null whenever the
     * lookup, the call or a null object throws.
     */
    public static Object getCachedDeviceManager(Object object) {
        Object result = null;
        try {
            result = object.getClass().getDeclaredMethod("getCachedDeviceManager", new Class[0]).invoke(object, new Object[0]);
            Log.d(TAG, "getCachedDeviceManager res " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Returns the LE Audio profile from a profile manager, or null. isProflieEnable and
     * getConnectionStatus accept that null and fall back.
     */
    public static Object getLeAudioProfile(Object object) {
        Object result = null;
        try {
            result = object.getClass().getDeclaredMethod("getLeAudioProfile", new Class[0]).invoke(object, new Object[0]);
            Log.d(TAG, "getLeAudioProfile res " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Invokes getProfileManager on the local manager. A null manager throws at getClass inside the
     * try and yields null.
     */
    public static Object getLocalBluetoothProfileManager(Object object) {
        Object result = null;
        try {
            result = object.getClass().getDeclaredMethod("getProfileManager", new Class[0]).invoke(object, new Object[0]);
            Log.d(TAG, "getLocalBluetoothProfileManager res " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * getInstance is static, so invoke is given null as its target. The result is the shared
     * manager instance, or null when the class is absent or getInstance fails.
     */
    public static Object getLocalBluetoothManager(Context context, LocalBluetoothManager.BluetoothManagerCallback bluetoothManagerCallback) {
        Object result = null;
        try {
            result = Class.forName("com.android.settingslib.bluetooth.LocalBluetoothManager").getDeclaredMethod("getInstance", Context.class, LocalBluetoothManager.BluetoothManagerCallback.class).invoke(null, context, null);
            Log.d(TAG, "getLocalBluetoothManager res " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    // The setting holds groups of three addresses (17 characters each, plus a separator):
    // the classic address followed by its two LE addresses.
    public static String findLeAddress(String str, Context context) {
        // Returns the first and second LE addresses joined by ";", with either part empty when it
        // is not found. For example, an unknown address gives ";".
        String firstLeAddress = "";
        String secondLeAddress;
        try {
            String addresses = Settings.Global.getString(context.getApplicationContext().getContentResolver(), "ble_audio_address");
            if (addresses != null) {
                // Each LE address is read at a fixed offset from where str is found, so str must
                // be the classic address that starts a group.
                int index = addresses.indexOf(str);
                int end = index + 53;
                // Requires all 53 characters of the group to be present. For example, with str at
                // index 0 the setting must be at least 53 characters long.
                if (addresses.length() >= end && addresses.contains(str)) {
                    // With str at index 0, the first LE address is characters 18 to 34 and the
                    // second is characters 36 to 52, so the separators at 17 and 35 are skipped.
                    firstLeAddress = addresses.substring(index + 18, index + 35);
                    secondLeAddress = addresses.substring(index + 36, end);
                } else {
                    secondLeAddress = "";
                }
            } else {
                secondLeAddress = "";
            }
        } catch (Exception e) {
            Log.v(TAG, "findLeAddress Exception " + e);
            secondLeAddress = "";
        }
        // The first LE address is returned even when the second could not be read after an
        // exception.
        return firstLeAddress + ";" + secondLeAddress;
    }

    /**
     * Maps any of the three addresses in a group back to its classic address. It returns "" when
     * str is not in the setting, and str itself when str is in the classic position.
     */
    public static String findBrAddress(String str, Context context) {
        String brAddress = "";
        try {
            String addresses = Settings.Global.getString(context.getApplicationContext().getContentResolver(), "ble_audio_address");
            if (addresses != null) {
                int index = addresses.indexOf(str);
                if (index == -1) {
                    return "";
                }
                // The position within the group of three tells how far back the classic address is.
                if (index / 18 % 3 == 0) {
                    return str;
                }
                if (index / 18 % 3 == 1) {
                    // For example, index 72 gives 72 / 18 = 4 and 4 % 3 = 1, so the classic
                    // address is characters 54 to 70.
                    brAddress = addresses.substring(index - 18, index - 1);
                } else if (index / 18 % 3 == 2) {
                    // For example, index 36 is slot 2, so substring(0, 17) returns the group's
                    // first address.
                    brAddress = addresses.substring(index - 36, (index - 18) - 1);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "findBrAddress Exception " + e);
        }
        return brAddress;
    }

    /**
     * The cached device object must declare a no-argument findLeAddress that returns a String. Any
     * failure is logged as a warning and gives an empty string.
     */
    public static String findLeAddressForCachedDevice(Object object) {
        try {
            String str = (String) object.getClass().getDeclaredMethod("findLeAddress", new Class[0]).invoke(object, new Object[0]);
            Log.d(TAG, "findLeAddressForCachedDevice leStr = " + str);
            return str;
        } catch (Exception e) {
            Log.w(TAG, "failed to loadClass,", e);
            return "";
        }
    }

    /**
     * Returns true only when the object reports true. A failure prints only a stack trace and
     * gives false.
     */
    public static boolean isBluetoothScoOn(Object object) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isBluetoothScoOn", new Class[0]).invoke(object, new Object[0]).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The lookup expects a BluetoothDevice parameter, so invoke rejects any other kind of device
     * object and the method returns false.
     */
    public static boolean isAudioConnected(Object object, Object device) {
        try {
            return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isAudioConnected", BluetoothDevice.class).invoke(object, device).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null object is checked for here and logged. Without the check, getClass would throw, and
     * the call would still return false, but only a stack trace would be printed.
     */
    public static boolean isLEAConnected(Object object) {
        try {
            if (object != null) {
                return Boolean.parseBoolean(object.getClass().getDeclaredMethod("isLEAConnected", new Class[0]).invoke(object, new Object[0]).toString());
            }
            Log.e(TAG, "isLEAConnected null");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null device is logged and returns false before any reflection. A null object throws inside
     * the try and also gives false.
     */
    public static boolean setConnectionPolicy(Object object, BluetoothDevice bluetoothDevice, int i) {
        try {
            if (bluetoothDevice != null) {
                return Boolean.parseBoolean(object.getClass().getDeclaredMethod("setConnectionPolicy", BluetoothDevice.class, Integer.TYPE).invoke(object, bluetoothDevice, Integer.valueOf(i)).toString());
            }
            Log.e(TAG, "setConnectionPolicy device is null");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the address string and the float array to the service singleton. Failures are logged,
     * and the caller gets no result.
     */
    public static void sendSpatialData(String str, float[] fArr) {
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            cls.getDeclaredMethod("sendSpatialDataHelper",  new Class[]{String.class, float[].class}).invoke(instance, str, fArr);
        } catch (Exception e) {
            Log.e(TAG, "sendSpatialData error " + e);
        }
    }

    /**
     * Returns the helper's reported result, or false if the singleton is missing or the call
     * throws.
     */
    public static boolean createSpatialHid(String str) {
        boolean z = false;
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            z = Boolean.parseBoolean(cls.getDeclaredMethod("createSpatialHidHelper", String.class).invoke(instance, str).toString());
            return z;
        } catch (Exception e) {
            Log.e(TAG, "createSpatialHid error " + e);
            e.printStackTrace();
            return z;
        }
    }

    /**
     * Only a log line is written on failure, with no stack trace, and false is returned.
     */
    public static boolean destroySpatialHid() {
        boolean z = false;
        try {
            Class<?> cls = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Object instance = cls.getDeclaredField("mInstance").get(null);
            z = Boolean.parseBoolean(cls.getDeclaredMethod("destroySpatialHidHelper", new Class[0]).invoke(instance, new Object[0]).toString());
            return z;
        } catch (Exception e) {
            Log.e(TAG, "destroySpatialHid error " + e);
            return z;
        }
    }

    /**
     * Calls the accessor on the status object and returns its list. null means the call failed.
     */
    public static List<BluetoothCodecConfig> getCodecsSelectableCapabilities(BluetoothCodecStatus bluetoothCodecStatus) {
        try {
            return (List) BluetoothCodecStatus.class.getDeclaredMethod("getCodecsSelectableCapabilities").invoke(bluetoothCodecStatus);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the manager, then the profile manager, then the LE Audio profile. A null device or
     * context skips the lookup, and every failure leaves the result false.
     */
    public static boolean isLeAudioEnable(BluetoothDevice bluetoothDevice, Context context) {
        boolean enabled = false;
        if (bluetoothDevice != null && context != null) {
            try {
                Object localBluetoothManager = getLocalBluetoothManager(context, null);
                if (localBluetoothManager != null) {
                    Object localBluetoothProfileManager = getLocalBluetoothProfileManager(localBluetoothManager);
                    if (localBluetoothProfileManager != null) {
                        // getLeAudioProfile may return null, and isProflieEnable handles that by
                        // logging it and returning false.
                        enabled = isProflieEnable(getLeAudioProfile(localBluetoothProfileManager), bluetoothDevice);
                    } else {
                        Log.d(TAG, "isLeAudioEnable, profileManager is null");
                    }
                } else {
                    Log.d(TAG, "isLeAudioEnable, localManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "leaudio on" + enabled);
        return enabled;
    }

    /**
     * Returns true only when the profile's isEnabled result prints as "true". A null profile is
     * logged and gives false without reflection.
     */
    public static boolean isProflieEnable(Object object, BluetoothDevice bluetoothDevice) {
        boolean enabled = false;
        try {
            if (object != null) {
                String state = object.getClass().getDeclaredMethod("isEnabled", BluetoothDevice.class).invoke(object, bluetoothDevice).toString();
                enabled = Boolean.parseBoolean(state);
                Log.d(TAG, "profile " + object + "state" + state);
            } else {
                Log.d(TAG, "profile is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
        return enabled;
    }

    /**
     * Parses the connection policy from the profile, with -1 meaning the lookup, the call or the
     * parse failed.
     */
    public static int getConnectionPolicy(Object object, BluetoothDevice bluetoothDevice) {
        try {
            return Integer.parseInt(object.getClass().getDeclaredMethod("getConnectionPolicy", BluetoothDevice.class).invoke(object, bluetoothDevice).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
            return -1;
        }
    }
}
