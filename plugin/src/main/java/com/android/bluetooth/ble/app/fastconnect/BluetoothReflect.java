/*
 * Reaches hidden or non-public Bluetooth and Settings-library APIs through reflection, and maps
 * between paired addresses stored in the global setting "ble_audio_address". Most helpers look a
 * method or field up by name on the runtime class of the object passed in, invoke it, and turn any
 * exception into a fallback value such as -1, null, false or "". The address helpers read the
 * setting as fixed 18-character slots grouped in threes. hasConnectedLeAudioDevice chains them: it
 * checks the setting, splits the "br;le" pair from findLeAddress, then asks the LE audio profile
 * from the LocalBluetoothManager chain about each device. The later scanners build on each other:
 * headset service, then its handler, then objects held by that handler, then their methods.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.android.settingslib.bluetooth.LocalBluetoothManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Holds only static helpers and keeps no state; every lookup is repeated on each call.
 * getDeclaredMethod and getDeclaredField only see members declared on that exact class, not
 * inherited ones, so a subclass instance makes these lookups fail into their fallbacks.
 */
public class BluetoothReflect {
    public static final String TAG = "BluetoothReflect_plugin";
    /**
     * Width of one slot in the "ble_audio_address" string: a 17-character address plus one extra
     * character. Slot number is index / 18, and each group of three slots is read as one device
     * entry.
     */
    private static final int ADDRESS_LENGTH = 18;

    /**
     * Returns true only when the vendor LE audio mode property equals "ums-cg", ignoring case. The
     * default "" and any read failure both yield false.
     */
    public static boolean isTbsProfileEnabled() {
        try {
            return SystemProperties.get("persist.vendor.bluetooth.leaudio_mode",
                    "").equalsIgnoreCase("ums-cg");
        } catch (Exception e) {
            Log.e("BluetoothReflect_plugin", "isTbsProfileEnabled E: " + e.toString());
            return false;
        }
    }


    /**
     * Plain substring test on the setting, so the address counts as dual-mode if it appears
     * anywhere in it. A null setting or an exception gives false, and an empty address matches any
     * non-null setting.
     */
    public static boolean isDualModeDevice(String address, Context context) {
        try {
            final String deviceStr =
                android.provider.Settings.Global.getString(
                context.getApplicationContext().getContentResolver(), "ble_audio_address");
            if (deviceStr != null) {
                if (deviceStr.contains(address)) {
                    Log.d(TAG, "Device isDualModeDevice");
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, "isDualModeDevice Exception " + ex);
        }
        return false;
    }

    /**
     * Invokes getConnectionStatus(BluetoothDevice) on the profile and parses the result's string
     * form as an int. A null profile, a missing method, a null result or a non-numeric string all
     * return -1, which matches no BluetoothProfile state.
     */
    public static int getConnectionStatus(Object profile, BluetoothDevice device) {
        try {
            Method method = profile.getClass()
                    .getDeclaredMethod("getConnectionStatus", BluetoothDevice.class);
            Object res = method.invoke(profile, device);
            int state = Integer.parseInt(res.toString());
            Log.d(TAG, "profile " + profile + "state" + state);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
        return -1;
    }

    /**
     * Calls connect(boolean) on the profile, always passing true. Failures are only logged, so
     * callers cannot tell whether the call happened.
     */
    public static void connect(Object profile) {
        try {
            Method method = profile.getClass().getDeclaredMethod("connect", boolean.class);
            method.invoke(profile, true);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the manager chain from the application context: LocalBluetoothManager, then its
     * cached-device manager and profile manager. It then hands off to the four-argument overload.
     * Each step may yield null, which the overload turns into a null result.
     */
    public static Object getCachedDevice(BluetoothDevice mDevice, Context mContext) {
        Object mLocalBluetoothManager = BluetoothReflect.getLocalBluetoothManager(
                mContext.getApplicationContext(), null);
        Object mCachedDeviceManager = BluetoothReflect
                .getCachedDeviceManager(mLocalBluetoothManager);
        Object mLocalBluetoothProfileManager = BluetoothReflect
                .getLocalBluetoothProfileManager(mLocalBluetoothManager);
        return getCachedDevice(mCachedDeviceManager, mLocalBluetoothProfileManager,
                mDevice, mContext.getApplicationContext());
     }

    /**
     * Tries three sources in order: findDevice, then addDevice, then direct construction of
     * CachedBluetoothDevice. The constructor is looked up with the runtime class of the profile
     * manager, so it must match that class exactly. A null cached-device manager returns null
     * without trying anything. A null profile manager fails at construction and also returns null.
     */
    public static Object getCachedDevice(
            Object mCachedDeviceManager, Object mLocalBluetoothProfileManager,
            BluetoothDevice mDevice, Context context) {
        Object cachedDevice = null;
        try {
            if (mCachedDeviceManager != null) {
                Method method = mCachedDeviceManager.getClass().getDeclaredMethod(
                        "findDevice", BluetoothDevice.class);
                cachedDevice = method.invoke(mCachedDeviceManager, mDevice);
                if (cachedDevice == null) {
                    method = mCachedDeviceManager.getClass().getDeclaredMethod(
                            "addDevice", BluetoothDevice.class);
                    cachedDevice = method.invoke(mCachedDeviceManager, mDevice);
                }
                if (cachedDevice == null) {
                    cachedDevice =
                    Class.forName("com.android.settingslib.bluetooth.CachedBluetoothDevice").
                    getConstructor(Context.class, mLocalBluetoothProfileManager.getClass(),
                    BluetoothDevice.class).newInstance(context, mLocalBluetoothProfileManager,
                    mDevice);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
        return cachedDevice;
    }

    /**
     * Invokes the no-argument getLeAudioStatus and converts its string form with Integer.valueOf.
     * Any failure, including a null result, returns -1.
     */
    public static int getLeAudioStatus(Object profile) {
        try {
            Method method = profile.getClass()
                    .getDeclaredMethod("getLeAudioStatus");
            Object res = method.invoke(profile);
            Log.d(TAG, "isConnectableDevice res " + res);
            return Integer.valueOf(res.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reports success as the string "true" and failure as "", not as a boolean.
     */
    public static String setLeAudioStatus(Object profile, int value) {
        try {
            Method method = profile.getClass().getDeclaredMethod(
                    "setLeAudioStatus", int.class);
            method.invoke(profile, value);
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same pattern as getConnectionStatus but calls getLeAudioConnectionStatus; returns -1 on any
     * failure.
     */
    public static int getLeAudioConnectionStatus(Object profile, BluetoothDevice device) {
        try {
            Method method = profile.getClass()
                    .getDeclaredMethod("getLeAudioConnectionStatus", BluetoothDevice.class);
            Object res = method.invoke(profile, device);
            Log.d(TAG, "getLeAudioConnectionStatus res " + res);
            return Integer.valueOf(res.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A null manager throws inside the try and yields null, so null passes down the whole chain
     * instead of stopping it.
     */
    public static Object getCachedDeviceManager(Object mLocalBluetoothManager) {
        Object mCachedDeviceManager = null;
        try {
            Method method = mLocalBluetoothManager.getClass().getDeclaredMethod(
                "getCachedDeviceManager");
            mCachedDeviceManager = method.invoke(mLocalBluetoothManager);
            Log.d(TAG, "getCachedDeviceManager res " + mCachedDeviceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCachedDeviceManager;
    }

    /**
     * Returns null when the profile manager is null or has no getLeAudioProfile method.
     * hasConnectedLeAudioDevice relies on that null to return false.
     */
    public static Object getLeAudioProfile(Object mLocalBluetoothProfileManager) {
        Object mLeAudioProfile = null;
        try {
            Method method = mLocalBluetoothProfileManager.getClass().getDeclaredMethod(
                "getLeAudioProfile");
            mLeAudioProfile = method.invoke(mLocalBluetoothProfileManager);
            Log.d(TAG, "getLeAudioProfile res " + mLeAudioProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLeAudioProfile;
    }

    public static Object getLocalBluetoothProfileManager(Object mLocalBluetoothManager) {
        Object mLocalBluetoothProfileManager = null;
        try {
            Method method = mLocalBluetoothManager.getClass().getDeclaredMethod(
                "getProfileManager");
            mLocalBluetoothProfileManager = method.invoke(mLocalBluetoothManager);
            Log.d(TAG, "getLocalBluetoothProfileManager res " + mLocalBluetoothProfileManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLocalBluetoothProfileManager;
    }

    /**
     * getInstance is static, so it is invoked with a null receiver. The callback parameter is not
     * forwarded; null is passed in its place.
     */
    public static Object getLocalBluetoothManager (Context context,
                LocalBluetoothManager.BluetoothManagerCallback callback) {
        Object mLocalBluetoothManager = null;
        try {
            Method method = Class.forName("com.android.settingslib.bluetooth.LocalBluetoothManager")
               .getDeclaredMethod("getInstance", Context.class,
               LocalBluetoothManager.BluetoothManagerCallback.class);
            mLocalBluetoothManager = method.invoke(null, context, null);
            Log.d(TAG, "getLocalBluetoothManager res " + mLocalBluetoothManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLocalBluetoothManager;
    }

    /**
     * Finds the address in the setting and returns the next two slots as "br;le". Example: address
     * at index 0 gives br = chars 18..35 and le = chars 36..53. The length check needs index + 53
     * characters. A missing address fails the contains test, and a too-short string or any error
     * leaves both parts empty, giving ";".
     */
    public static String findLeAddress(String address, Context context) {
        String brAddress = "";
        String leAddress = "";
        try {
            final String deviceStr =
                android.provider.Settings.Global.getString(
                context.getApplicationContext().getContentResolver(), "ble_audio_address");
            if (deviceStr != null) {
                int index = deviceStr.indexOf(address);
                if (deviceStr.length() >= index + 18 + 18 + 17&&
                                    deviceStr.contains(address)) {
                    brAddress = deviceStr.substring(index + 18, index + 18 + 17);
                    leAddress = deviceStr.substring(index + 18 + 18, index + 18 + 18 + 17);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "findLeAddress Exception " + e);
        }
        return brAddress + ";" + leAddress;
    }

    /**
     * Returns the first address of the three-slot group holding leAddress. Slot = index / 18 and
     * position = slot % 3. Example: index 36 gives slot 2, position 2, and substring(0, 17). Index
     * 18 gives position 1 and also substring(0, 17). Position 0 returns the argument itself. Not
     * found returns "", and a null setting or error returns "".
     */
    public static String findBrAddress(String leAddress, Context context) {
        String deviceStr = "";
        String brAddress = "";
        try {
            deviceStr =
                android.provider.Settings.Global.getString(
                context.getApplicationContext().getContentResolver(), "ble_audio_address");
            if (deviceStr != null) {
                int index = deviceStr.indexOf(leAddress);
                if (index == -1)
                  return "";

                // Integer division maps any index inside a slot to that slot, so this assumes the
                // match starts at a slot boundary.
                if (index / ADDRESS_LENGTH % 3 == 0) {
                    brAddress = leAddress;
                } else if (index / ADDRESS_LENGTH % 3 == 1) {
                    brAddress = deviceStr.substring(index - ADDRESS_LENGTH, index - 1);
                } else if (index / ADDRESS_LENGTH % 3 == 2) {
                    brAddress = deviceStr.substring(index - ADDRESS_LENGTH - ADDRESS_LENGTH,
                            index - 18 - 1);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "findBrAddress Exception " + e);
        }
        return brAddress;
    }

    /**
     * Returns false early unless the address appears in the setting. Without both a br and an le
     * address, or without an LE audio profile, it also returns false.
     */
    public static boolean hasConnectedLeAudioDevice(String address, Context context) {
        if (!isDualModeDevice(address, context)) {
            return false;
        }
        String res = "";
        String leAddress = "";
        String brAddress = "";
        boolean connected = false;

        res = findLeAddress(address, context);
        if (res != null) {
            String[] addresses = res.split(";");
            // findLeAddress returns ";" on failure, which split turns into an empty array. This
            // length check keeps both addresses empty in that case.
            if (addresses.length > 1) {
                brAddress = addresses[0];
                leAddress = addresses[1];
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !"".equals(brAddress) && !"".equals(leAddress)) {
            BluetoothDevice brDevice = adapter.getRemoteDevice(brAddress);
            BluetoothDevice leDevice = adapter.getRemoteDevice(leAddress);
            Object mLocalBluetoothManager = BluetoothReflect.getLocalBluetoothManager(context, null);
            Object mLocalBluetoothProfileManager = BluetoothReflect
                .getLocalBluetoothProfileManager(mLocalBluetoothManager);
            Object profile = BluetoothReflect.getLeAudioProfile(mLocalBluetoothProfileManager);
            if (profile == null) {
                return false;
            }
            // The br device is checked first and the le device only if the first is not connected.
            // STATE_CONNECTED on either counts, and the -1 error value never matches.
            if (brDevice != null &&
                    BluetoothReflect.getConnectionStatus(
                    profile, brDevice) == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
            } else if (leDevice != null &&
                    BluetoothReflect.getConnectionStatus(profile,
                    leDevice) == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
            } else {
                connected = false;
            }
            return connected;
        }
        return false;
    }

    /**
     * Invokes unpair on the cached device's runtime class; errors are printed and swallowed.
     */
    public static void unpair(Object cachedDevice) {
        try {
            Method method = cachedDevice.getClass().getDeclaredMethod(
                "unpair");
            method.invoke(cachedDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes createBond(int) with the given transport value. Any failure, including a null
     * device, is printed and swallowed.
     */
    public static void createBond(BluetoothDevice mDevice, int transport) {
        try {
            Method method = mDevice.getClass().getDeclaredMethod(
                "createBond", int.class);
            method.invoke(mDevice, transport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unboxing cast needs a Boolean result. A null or other type throws, is caught, and
     * returns false.
     */
    public static boolean isConnectedLeAudioDevice(Object cachedDevice) {
        try {
            Method method = cachedDevice.getClass().getDeclaredMethod(
                "isConnectedLeAudioDevice");
            Object res = method.invoke(cachedDevice);
            Log.d(TAG, "isConnectedLeAudioDevice res " + res);
            return (boolean)res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the raw result of getCodecStatus(BluetoothDevice), or null on any failure. Callers
     * must know its runtime type.
     */
    public static Object getCodecStatus(Object profile, BluetoothDevice device) {
        Object res = null;
        try {
            Method method = profile.getClass()
                    .getDeclaredMethod("getCodecStatus", BluetoothDevice.class);
            res = method.invoke(profile, device);
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The method is looked up on BluetoothDevice itself rather than the argument's class. The
     * result is parsed from its string form, and 0 is returned on failure.
     */
    public static int getRemoteDeviceType(BluetoothDevice device, int status) {
        int res = 0;
        try {
            Method method = android.bluetooth.BluetoothDevice.class.getDeclaredMethod(
                "getRemoteDeviceTypeData", int.class);
            res = Integer.parseInt(method.invoke(device, status).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getRemoteDeviceType error " + e);
        }
        return res;
    }

    /**
     * Reads the static field mBluetoothHeadsetService with a null receiver. Returns null if the
     * class or field is absent, or if the field is not static, because get(null) then throws.
     */
    public static Object getBluetoothHeadsetService() {
        Object object = null;
        try {
            Class cls =
                Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService");
            Field field = cls.getDeclaredField("mBluetoothHeadsetService");
            field.setAccessible(true);
            object = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Finds a field of the headset service whose type's direct superclass is Handler and reads it
     * from the service instance. That handler is returned as soon as one of its declared fields is
     * a static final Uri. Otherwise the scan moves to the next Handler-typed field. A null service
     * or handler value throws and yields null.
     */
    public static Object getFragmentHandler() {
        try {
            Class cls =
                Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService");
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                Class type = field.getType().getSuperclass();
                if (type == null) continue;
                String typeName = type.getName();
                if (typeName.equals("android.os.Handler")) {
                    Object serviceLocal = getBluetoothHeadsetService();
                    field.setAccessible(true);
                    Object handlerLocal = field.get(serviceLocal);
                    Field[] fieldsLocal = handlerLocal.getClass().getDeclaredFields();
                    int i = 0;
                    for (Field fs : fieldsLocal) {
                        Class t = fs.getType();
                        if (t.equals(android.net.Uri.class) &&
                                Modifier.isStatic(fs.getModifiers()) &&
                                Modifier.isFinal(fs.getModifiers())) {
                            i++;
                        }
                        // Because the counter is tested right after it may be increased, the first
                        // qualifying Uri field triggers the return.
                        if (i > 0) {
                            return handlerLocal;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFragmentHandler: ", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the handler's fields, skipping those typed Uri, String, AudioManager or int, and reads
     * each remaining value. The first non-null value whose class declares a static field of the
     * named engine type is returned. A null handler throws on getClass and yields null.
     */
    public static Object getCommandTools() {
        try {
            Object object = getFragmentHandler();
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Class t = field.getType();
                if (!t.equals(android.net.Uri.class) &&
                        !t.equals(java.lang.String.class) &&
                        !t.equals(android.media.AudioManager.class) &&
                        !t.equals(int.class)) {
                    Object objectLocal = field.get(object);
                    if (objectLocal != null) {
                        Field[] fieldsLocal = objectLocal.getClass().getDeclaredFields();
                        for (Field fl : fieldsLocal) {
                            fl.setAccessible(true);
                            Class tl = fl.getType();
                            if (tl.getName().equals(
                                    "com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl") &&
                                            Modifier.isStatic(fl.getModifiers())) {
                                return objectLocal;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCommandTools: ", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first declared method of the command-tools object with three parameters whose
     * second and third are String. getDeclaredMethods has no fixed order, so if several methods
     * match, which one wins is not defined. The result is already made accessible and is typed
     * Object, so callers must cast it to Method.
     */
    public static Object getConfigMethod() {
        try {
            Object object = getCommandTools();
            Method[] methods = object.getClass().getDeclaredMethods();
            for (Method method : methods) {
                method.setAccessible(true);
                Class[] parameters = method.getParameterTypes();
                if (parameters != null && parameters.length == 3) {
                    if (parameters[1].equals(java.lang.String.class) &&
                            parameters[2].equals(java.lang.String.class)) {
                        return method;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getConfigMethod: ", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scan as getCommandTools, but the held object must declare a non-static field of the
     * named engine type. That lets the two methods pick different objects from the same handler.
     */
    public static Object getConnectManager() {
        try {
            Object object = getFragmentHandler();
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Class t = field.getType();
                if (!t.equals(android.net.Uri.class) &&
                        !t.equals(java.lang.String.class) &&
                        !t.equals(android.media.AudioManager.class) &&
                        !t.equals(int.class)) {
                    Object objectLocal = field.get(object);
                    if (objectLocal != null) {
                        Field[] fieldsLocal = objectLocal.getClass().getDeclaredFields();
                        for (Field fl : fieldsLocal) {
                            fl.setAccessible(true);
                            Class tl = fl.getType();
                            if (tl.getName().equals(
                                    "com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl") &&
                                            !Modifier.isStatic(fl.getModifiers())) {
                                return objectLocal;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getConnectManager: ", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Invokes the first declared single-String-parameter method of the connect manager with the
     * device's address string. Method order is unspecified, so any one-String method may be
     * chosen. A null manager or device throws and yields null.
     */
    public static Object getDeviceExtByAddress(BluetoothDevice device) {
        try {
            Object object = getConnectManager();
            Method[] methods = object.getClass().getDeclaredMethods();
            for (Method method : methods) {
                method.setAccessible(true);
                Class[] parameters = method.getParameterTypes();
                if (parameters != null && parameters.length == 1) {
                    if (parameters[0].equals(java.lang.String.class)) {
                        Object result = null;
                        result = method.invoke(object, device.getAddress());
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceExtByAddress: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up getDeviceCommonConfig(BluetoothDevice, String, String) on the headset service class
     * and makes it accessible. It returns the Method typed as Object, or null if the class or
     * method is missing.
     */
    public static Object getDeviceConfigMethod() {
        Object method = null;
        try {
            Class cls =
                Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService");
            method = cls.getDeclaredMethod("getDeviceCommonConfig",
                BluetoothDevice.class, String.class, String.class);
            ((Method)method).setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, "getDeviceConfigMethod error", e);
            e.printStackTrace();
        }
        return method;
    }
}
