/*
 * Reaches framework, platform and host classes by reflection, looking each one up by its name at
 * call time, so this code needs no build-time link to any of them. Factory methods create or fetch
 * an opaque object, such as a nearby service, a feature manager, a download manager or a connect
 * controller. The caller keeps that object and passes it back into the matching helper, so the
 * factory must be called first. Nothing is cached: every call repeats its class and member lookup.
 * Every failure is caught and logged, and the method returns a fallback (null, false, -1 or 2)
 * instead of throwing; doParseScanRes is the only partial exception.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.UserHandle;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InflectHelper {
    private static final String TAG = "InflectHelper_Plugin";

    /**
     * Reads the static field ALL of UserHandle; returns null if the lookup or the read fails, so
     * callers must handle a null handle.
     */
    public static UserHandle UserHandle_ALL() {
        UserHandle userHandle = null;
        try {
            // A static field is read with a null receiver; the cast fails if the field holds
            // something other than a UserHandle, and that failure is caught below.
            userHandle = (UserHandle) Class.forName("android.os.UserHandle").getDeclaredField("ALL").get(null);
            return userHandle;
        } catch (Exception e) {
            Log.d(TAG, "UserHandle_ALL Exception = " + e);
            e.printStackTrace();
            return userHandle;
        }
    }

    /**
     * Calls the static FileUtils.copyFile(File, File); any failure only prints a stack trace, so
     * the caller cannot tell whether the copy took place.
     */
    public static void CopyFile(File srcFile, File destFile) {
        try {
            Method method = Class.forName("android.os.FileUtils").getDeclaredMethod("copyFile", File.class, File.class);
            method.invoke(null, srcFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the int value of a public static Intent field named by the caller; getField finds
     * only public fields, so any other name, or an unknown one, ends in -1.
     */
    public static int getIntent(String name) {
        try {
            Class<?> intentClass = Class.forName("android.content.Intent");
            Field field = intentClass.getField(name);
            // A field that is not an int makes this cast throw, and that also yields -1.
            return ((Integer) field.get(null)).intValue();
        } catch (Exception e) {
            Log.d(TAG, "getIntent error" + e);
            return -1;
        }
    }

    /**
     * Invokes a static, no-argument getNearbyService on the nearby service class; the result is
     * the receiver that both doUpdateCallBack overloads expect, or null on failure.
     */
    public static Object getNearbyService() {
        try {
            Method methodgetNearbyService = Class.forName("com.android.bluetooth.ble.app.MiuiNearbyService").getDeclaredMethod("getNearbyService", new Class[0]);
            Object mNearbyService = methodgetNearbyService.invoke(null, new Object[0]);
            return mNearbyService;
        } catch (Exception e) {
            Log.e(TAG, "getNearbyService Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls updateCallBack(int, ScanResult) on the object from getNearbyService; a null or
     * wrong-typed receiver makes invoke throw, which is only logged.
     */
    public static void doUpdateCallBack(Object mNearbyService, int type, ScanResult sr) {
        try {
            Method methodupdateCallBack = Class.forName("com.android.bluetooth.ble.app.MiuiNearbyService").getDeclaredMethod("updateCallBack", Integer.TYPE, ScanResult.class);
            methodupdateCallBack.invoke(mNearbyService, Integer.valueOf(type), sr);
        } catch (Exception e) {
            Log.e(TAG, "doUpdateCallBack Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves the three-argument updateCallBack(int, ScanResult, String), a separate method from
     * the two-argument overload above.
     */
    public static void doUpdateCallBack(Object mNearbyService, int opcode, ScanResult sr, String addr) {
        try {
            Method methodupdateCallBack = Class.forName("com.android.bluetooth.ble.app.MiuiNearbyService").getDeclaredMethod("updateCallBack", Integer.TYPE, ScanResult.class, String.class);
            methodupdateCallBack.invoke(mNearbyService, Integer.valueOf(opcode), sr, addr);
        } catch (Exception e) {
            Log.e(TAG, "doUpdateCallBack Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * The method is looked up on the runtime class of the given object; getDeclaredMethod sees
     * only that class's own methods, so one inherited from a superclass is not found. A null
     * argument fails at getClass and is logged.
     */
    public static void fetchAndParseList(Object mMiuiMiHomeDownloadManager) {
        try {
            Method methodfetchAndParseList = mMiuiMiHomeDownloadManager.getClass().getDeclaredMethod("fetchAndParseList", new Class[0]);
            methodfetchAndParseList.invoke(mMiuiMiHomeDownloadManager, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "fetchAndParseList Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Same lookup rule as fetchAndParseList: the no-argument method must be declared on the
     * object's own runtime class.
     */
    public static void ParseBtHalfOnResource(Object mMiuiMiHomeDownloadManager) {
        try {
            Method methodParseBtHalfOnResource = mMiuiMiHomeDownloadManager.getClass().getDeclaredMethod("ParseBtHalfOnResource", new Class[0]);
            methodParseBtHalfOnResource.invoke(mMiuiMiHomeDownloadManager, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "ParseBtHalfOnResource Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Gets the feature manager through its static getInstance(Context); the returned object is the
     * receiver for doUpdateSplit, doGetDeviceInfo, getIsPluginDeviceSupport and
     * isSupportedFeature.
     */
    public static Object getMultiFeatureManagerinstance(Context mContext) {
        try {
            Method classgetInstance = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getDeclaredMethod("getInstance", Context.class);
            Object mMultiFeatureManager = classgetInstance.invoke(null, mContext);
            return mMultiFeatureManager;
        } catch (Exception e) {
            Log.e(TAG, "getMultiFeatureManagerinstance Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static void doUpdateSplit(Object mMultiFeatureManager) {
        try {
            Method classupdateSplit = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getDeclaredMethod("updateSplit", new Class[0]);
            classupdateSplit.invoke(mMultiFeatureManager, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "doUpdateSplit Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the toString of the getDeviceInfo result; a null result makes toString throw, so
     * this returns null as well.
     */
    public static String doGetDeviceInfo(Object mMultiFeatureManager) {
        try {
            Method buildercontructor = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getDeclaredMethod("getDeviceInfo", new Class[0]);
            Object malDeviceInfo = buildercontructor.invoke(mMultiFeatureManager, new Object[0]);
            return malDeviceInfo.toString();
        } catch (Exception e) {
            Log.e(TAG, "doGetDeviceInfo Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reflective result is turned into a Boolean through its text, so only a value whose text
     * is "true" in any letter case yields true; a null result or any failure yields false.
     */
    public static Boolean getIsPluginDeviceSupport(Object mMultiFeatureManager, String name) {
        try {
            Method methodisPluginDeviceSupport = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getDeclaredMethod("isPluginDeviceSupport", String.class);
            Object isPluginDeviceSupport = methodisPluginDeviceSupport.invoke(mMultiFeatureManager, name);
            return Boolean.valueOf(Boolean.parseBoolean(isPluginDeviceSupport.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getIsPluginDeviceSupport Exception = " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same text-to-Boolean rule as getIsPluginDeviceSupport, but failures are only printed, not
     * logged under TAG.
     */
    public static Boolean isSupportedFeature(Object mMultiFeatureManager, String name) {
        try {
            Method classisSupportedFeature = Class.forName("com.xiaomi.bluetooth.qigsaw.MultiFeatureManager").getDeclaredMethod("isSupportedFeature", String.class);
            Object isSupportedFeature = classisSupportedFeature.invoke(mMultiFeatureManager, name);
            return Boolean.valueOf(Boolean.parseBoolean(isSupportedFeature.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new cloud-settings instance from the context, calls its parseCloudDataFromFDS once
     * and drops it, so no instance outlives the call.
     */
    public static void toParseCloudDataFromFDS(Context mContext) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.headset.SettingsPluginCloud");
            Constructor buildercontructor = clazz.getConstructor(Context.class);
            Object mSettingsPluginCloud = buildercontructor.newInstance(mContext);
            Method methodparseCloudDataFromFDS = clazz.getDeclaredMethod("parseCloudDataFromFDS", new Class[0]);
            methodparseCloudDataFromFDS.invoke(mSettingsPluginCloud, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "toParseCloudDataFromFDS Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps as toParseCloudDataFromFDS, applied to the BluetoothPluginCloud class.
     */
    public static void toParseCloudDataFromFDSTwo(Context mContext) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothPluginCloud");
            Constructor buildercontructor = clazz.getConstructor(Context.class);
            Object mBluetoothPluginCloud = buildercontructor.newInstance(mContext);
            Method methodparseCloudDataFromFDS = clazz.getDeclaredMethod("parseCloudDataFromFDS", new Class[0]);
            methodparseCloudDataFromFDS.invoke(mBluetoothPluginCloud, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "toParseCloudDataFromFDSTwo Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * getCurrentIndex is declared on DrawableContainer, a superclass of AnimationDrawable, so the
     * method is taken from that class and invoked on the animation; the result is parsed back from
     * its text and -1 is returned on failure.
     */
    public static int toGetCurrentIndex(AnimationDrawable mmihomeAni) {
        try {
            Method methodgetCurrentIndex = Class.forName("android.graphics.drawable.DrawableContainer").getDeclaredMethod("getCurrentIndex", new Class[0]);
            Object res = methodgetCurrentIndex.invoke(mmihomeAni, new Object[0]);
            return Integer.parseInt(res.toString());
        } catch (Exception e) {
            Log.e(TAG, "toGetCurrentIndex Exception = " + e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Calls addMiuiFlags(int) on the given intent; if the lookup or the call fails, the intent
     * keeps its flags unchanged.
     */
    public static void addMiuiFlag(Intent intent, int flag) {
        try {
            Method methodgetaddMiuiFlags = Class.forName("android.content.Intent").getDeclaredMethod("addMiuiFlags", Integer.TYPE);
            methodgetaddMiuiFlags.invoke(intent, Integer.valueOf(flag));
        } catch (Exception e) {
            Log.e(TAG, "addMiuiFlag Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever Intent.getExtra(String) yields for the key, which may itself be null; a
     * failure also gives null.
     */
    public static Object doGetExtra(Intent intent, String recordKey) {
        try {
            Method methodgetExtra = Class.forName("android.content.Intent").getDeclaredMethod("getExtra", String.class);
            return methodgetExtra.invoke(intent, recordKey);
        } catch (Exception e) {
            Log.e(TAG, "doGetExtra Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static ScanRecord doParseFromBytes(byte[] recordBytes) {
        try {
            Method methodparseFromBytes = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            // The byte array is wrapped in an Object array so that invoke passes it as the single
            // argument of the static parseFromBytes.
            ScanRecord mScanRecord = (ScanRecord) methodparseFromBytes.invoke(null, new Object[]{recordBytes});
            return mScanRecord;
        } catch (Exception e) {
            Log.e(TAG, "doParseFromBytes Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new download manager from a public (Context) constructor; the result is the object
     * fetchAndParseList and ParseBtHalfOnResource expect.
     */
    public static Object getMiuiMiHomeDownloadManager(Context mContext) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.mihome.MiuiMiHomeDownloadManager");
            Constructor constructor = clazz.getConstructor(Context.class);
            Object mMiuiMiHomeDownloadManager = constructor.newInstance(mContext);
            return mMiuiMiHomeDownloadManager;
        } catch (Exception e) {
            Log.e(TAG, "getMiuiMiHomeDownloadManager Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static Object getMiuiMiHomeConnectController(Context mContext, Object o) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.mihome.MiuiMiHomeConnectController");
            // The constructor is matched on the runtime class of o, so it is found only if its
            // second parameter is declared with exactly that class; a null o throws at getClass
            // and yields null.
            Constructor constructor = clazz.getDeclaredConstructor(Context.class, o.getClass());
            Object mMiuiMiHomeConnectController = constructor.newInstance(mContext, o);
            return mMiuiMiHomeConnectController;
        } catch (Exception e) {
            Log.d(TAG, "getMiuiMiHomeConnectController = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the config-net download manager through its public (Context) constructor, or returns
     * null.
     */
    public static Object getMiuiConfigNetDownloadManager(Context mContext) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.confignet.MiuiConfigNetDownloadManager");
            Constructor constructor = clazz.getConstructor(Context.class);
            Object mMiuiConfigNetDownloadManager = constructor.newInstance(mContext);
            return mMiuiConfigNetDownloadManager;
        } catch (Exception e) {
            Log.e(TAG, "getMiuiConfigNetDownloadManager Exception = " + e);
            e.printStackTrace();
            return null;
        }
    }

    public static Object getMiuiConfigNetConnectController(Context mContext, Object o) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.app.confignet.MiuiConfigNetConnectController");
            // Same exact-runtime-class rule for o as in getMiuiMiHomeConnectController.
            Constructor constructor = clazz.getDeclaredConstructor(Context.class, o.getClass());
            Object mMiuiConfigNetConnectController = constructor.newInstance(mContext, o);
            return mMiuiConfigNetConnectController;
        } catch (Exception e) {
            Log.d(TAG, "getMiuiConfigNetConnectController = " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls a no-argument cleanUp declared on the runtime class of the given controller.
     */
    public static void doCleanUp(Object mMiuiMiHomeConnectController) {
        try {
            Method methoddoCleanUp = mMiuiMiHomeConnectController.getClass().getDeclaredMethod("cleanUp", new Class[0]);
            methoddoCleanUp.invoke(mMiuiMiHomeConnectController, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "doCleanUp Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this catches only the four checked reflection exceptions, so
     * runtime failures such as a null or wrong-typed controller (NullPointerException,
     * IllegalArgumentException) reach the caller.
     */
    public static void doParseScanRes(Object mMiuiMiHomeConnectController, byte[] mSignature, BluetoothDevice device, ScanResult prefetch) {
        try {
            Method methodparseScanRes = Class.forName("com.android.bluetooth.ble.app.mihome.MiuiMiHomeConnectController").getDeclaredMethod("parseScanRes", byte[].class, BluetoothDevice.class, ScanResult.class);
            methodparseScanRes.invoke(mMiuiMiHomeConnectController, mSignature, device, prefetch);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "doParseScanRes InvocationTargetException = " + e);
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            Log.e(TAG, "doParseScanRes NoSuchMethodException = " + e2);
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            Log.e(TAG, "doParseScanRes IllegalAccessException = " + e3);
            e3.printStackTrace();
        } catch (ClassNotFoundException e4) {
            Log.e(TAG, "doParseScanRes ClassNotFoundException = " + e4);
            e4.printStackTrace();
        }
    }

    /**
     * Same parseScanRes call on the config-net controller, except that its result is read as a
     * Boolean through its text and every failure yields false.
     */
    public static Boolean doParseScanResTwo(Object mMiuiConfigNetConnectController, byte[] mSignature, BluetoothDevice device, ScanResult prefetch) {
        try {
            Method methodparseScanRes = Class.forName("com.android.bluetooth.ble.app.confignet.MiuiConfigNetConnectController").getDeclaredMethod("parseScanRes", byte[].class, BluetoothDevice.class, ScanResult.class);
            Object res = methodparseScanRes.invoke(mMiuiConfigNetConnectController, mSignature, device, prefetch);
            return Boolean.valueOf(Boolean.parseBoolean(res.toString()));
        } catch (Exception e) {
            Log.e(TAG, "doParseScanResTwo Exception = " + e);
            e.printStackTrace();
            return false;
        }
    }

    public static void toTrackBluetoothFastConnectInternal(String value) {
        try {
            Class clazz = Class.forName("com.android.bluetooth.ble.OneTrackInterfaceUtil");
            Method methodgetInstance = clazz.getMethod("getInstance", new Class[0]);
            // getInstance is static, so the receiver passed to invoke is ignored. getMethod is
            // used here and finds public methods, including inherited ones.
            Object instance = methodgetInstance.invoke(clazz, new Object[0]);
            Method methodtrackBluetoothFastConnectInternal = clazz.getMethod("trackBluetoothFastConnectInternal", String.class);
            methodtrackBluetoothFastConnectInternal.invoke(instance, value);
        } catch (Exception e) {
            Log.e(TAG, "toTrackBluetoothFastConnectInternal Exception = " + e);
        }
    }

    public static String doGetTwsPlusPeerAddress(BluetoothDevice device) {
        String res = null;
        try {
            Method methodgetTwsPlusPeerAddress = BluetoothDevice.class.getDeclaredMethod("getTwsPlusPeerAddress", new Class[0]);
            // A null return from getTwsPlusPeerAddress makes toString throw, leaving res null.
            res = methodgetTwsPlusPeerAddress.invoke(device, new Object[0]).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doGetTwsPlusPeerAddress error = " + e);
        }
        return res;
    }

    public static Boolean doIsTwsPlusDevice(BluetoothDevice device) {
        boolean res = false;
        try {
            Method methodisTwsPlusDevice = BluetoothDevice.class.getDeclaredMethod("isTwsPlusDevice", new Class[0]);
            // Boolean.valueOf on the text gives true only for "true" in any letter case; res stays
            // false on failure.
            res = Boolean.valueOf(methodisTwsPlusDevice.invoke(device, new Object[0]).toString()).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doIsTwsPlusDevice error = " + e);
        }
        return Boolean.valueOf(res);
    }

    /**
     * Calls the removeBond method of BluetoothDevice; any failure is logged and the bond is left
     * as it was.
     */
    public static void removeBond(BluetoothDevice device) {
        try {
            Method methodremoveBond = BluetoothDevice.class.getDeclaredMethod("removeBond", new Class[0]);
            methodremoveBond.invoke(device, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error " + e);
        }
    }

    public static int getSpecificCodecStatus(Object mQMafBluetoothHeadset, String device) {
        // Returned unchanged when the lookup, call or integer parse fails.
        int res = 2;
        try {
            Method methodgetSpecificCodecStatus = mQMafBluetoothHeadset.getClass().getDeclaredMethod("getSpecificCodecStatus", String.class);
            res = Integer.parseInt(methodgetSpecificCodecStatus.invoke(mQMafBluetoothHeadset, device).toString());
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
            e.printStackTrace();
        }
        return res;
    }
}
