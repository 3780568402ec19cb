/*
 * Bound Android service whose methods pass calls on to headset and MMA plugin classes, a
 * spatial-audio controller, an authentication wrapper and the LE Audio profile proxy. Clients
 * either bind and receive the ServiceBinder, or reach the running instance through the static
 * accessor. That accessor holds whichever instance last passed through onCreate, onBind or
 * onStartCommand, and it is cleared in onDestroy. onCreate builds the collaborators and asks the
 * adapter for the LE Audio proxy, which lives in static fields together with a connected flag set
 * through the package-level setters. Plugin targets are looked up by reflection on every call, and
 * every exception is caught, so callers get false, an empty string, null, -1 or a disconnected
 * state instead of a throw.
 */
package com.android.bluetooth.ble.app.broadcast;

import bluetooth.mma.MiuiMmaManager;
import bluetooth.mma.MmaCallback;
import bluetooth.mma.MmaServiceEventCallback;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.ble.broadcast.ServiceBinder;

import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.headset.Spatialcontroller;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothAuth;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;

import java.lang.reflect.Method;

public class BluetoothPluginHelperService extends Service {
    private static final String TAG = "BluetoothPluginHelperService";

    /**
     * The binder is built once per service object and handed out unchanged by every onBind, so all
     * bound clients share one binder that points back to this instance.
     */
    private ServiceBinder mBinder = new ServiceBinder(this);

    /**
     * Public static handle to the current instance. It is null before the first lifecycle callback
     * and after onDestroy, so readers must check for null before calling through it.
     */
    public static BluetoothPluginHelperService mInstance;

    /**
     * Comes from the MMA manager singleton in onCreate and may stay null. In that case
     * mBluetoothAuth is never created and every auth helper below returns its failure value.
     */
    private BluetoothEngineImpl mEngineImpl;

    private BluetoothAuth mBluetoothAuth;

    private Spatialcontroller mSpatialcontroller;

    /**
     * Static, so it outlives any single service object. The LE Audio methods at the end use it
     * only while mOnServiceConnected is also true.
     */
    private static BluetoothLeAudio mBluetoothLeAudioProxy;

    private static boolean mOnServiceConnected = false;

    public BluetoothPluginHelperService() {
        Log.d(TAG, "init plugin service");
    }

    // Updated by LeAudioServiceListener when the LE Audio profile proxy connects or disconnects
    static void setBluetoothLeAudioProxy(BluetoothLeAudio proxy) {
        mBluetoothLeAudioProxy = proxy;
    }

    /**
     * This flag and the proxy field are checked together by disconnect, setConnectionPolicy,
     * getConnectionPolicy and getConnectionState. Both must be set before any of those calls reach
     * the profile.
     */
    static void setOnServiceConnected(boolean onServiceConnected) {
        mOnServiceConnected = onServiceConnected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: bindSuccess!");
        // onBind, onCreate and onStartCommand each store this. Whichever callback runs first,
        // getPluginHelperService then returns a live instance.
        mInstance = this;
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mInstance = this;

        // The engine has to be fetched before the auth wrapper is built, because BluetoothAuth
        // wraps it. A null engine leaves mBluetoothAuth null.
        if (mEngineImpl == null) {
            mEngineImpl = MiuiMmaManager.getInstance(getApplicationContext()).getEngine();
        }
        if (mEngineImpl != null) {
            if (mBluetoothAuth == null) {
                mBluetoothAuth = new BluetoothAuth(mEngineImpl);
            }
        }
        if (mSpatialcontroller == null) {
            mSpatialcontroller = new Spatialcontroller();
        }
        // The listener is static and is not reset in onDestroy, so the proxy request is made only
        // the first time any instance is created in the process. getProfileProxy answers
        // asynchronously through the listener, so the LE Audio methods return their defaults until
        // the proxy and flag are set.
        if (mLeAudioServiceListener == null) {
            mLeAudioServiceListener = new LeAudioServiceListener(this);
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(getApplicationContext(), mLeAudioServiceListener, BluetoothProfile.LE_AUDIO);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        mInstance = this;
        // START_NOT_STICKY means the system will not recreate this service after killing it unless
        // new start intents are pending. A later bind or start is then needed to make mInstance
        // non-null again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, " onDestroy");
        // Only the instance handle and the per-instance collaborators are dropped here. The static
        // LE Audio proxy, connected flag and listener keep their values.
        mInstance = null;
        mEngineImpl = null;
        mBluetoothAuth = null;
        mSpatialcontroller = null;
        super.onDestroy();
    }

    /**
     * Synchronized on the class object. It returns null when no instance is alive, so the returned
     * value needs a null check.
     */
    public static synchronized BluetoothPluginHelperService getPluginHelperService() {
        Log.v(TAG, "get PluginHelperService: " + mInstance);
        return mInstance;
    }

    /**
     * Every headset call below follows this pattern. It loads the plugin class through this
     * service's class loader, reads its static service field as the receiver, looks up the method
     * by exact parameter types and invokes it. A missing class, field or method, a null receiver,
     * or an exception thrown inside the plugin is caught and logged, and the call silently does
     * nothing.
     */
    public void registerDevice(IMiuiHeadsetCallback callback) {
        try {
            // Passing false only defers static initialisation of the class. Reading the static
            // field on the next line triggers it.
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            // get(null) works only because the field is static. The value it returns becomes the
            // receiver for the method invoked next.
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            // getDeclaredMethod finds only methods declared on the plugin class itself, and the
            // Class array must match the parameter types exactly.
            pluginClass.getDeclaredMethod("register", new Class[]{IMiuiHeadsetCallback.class}).invoke(service, new Object[]{callback});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Same reflective path as registerDevice. The device is also passed so the plugin can tie the
     * callback to one device.
     */
    public void registerCallbackDevice(IMiuiHeadsetCallback callback, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("registerCallbackDevice", new Class[]{IMiuiHeadsetCallback.class, BluetoothDevice.class}).invoke(service, new Object[]{callback, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }


    public void unRegisterDevice(IMiuiHeadsetCallback callback, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("unregister", new Class[]{IMiuiHeadsetCallback.class, BluetoothDevice.class}).invoke(service, new Object[]{callback, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Targets the MMA plugin class and its static sMMAService field. The int arguments are boxed
     * into the Object array, and invoke unboxes them to match the int.class parameter types.
     */
    public void registerMMAService(BluetoothDevice device, int transID, int profileBit, int ptsCommandID, MmaServiceEventCallback callback) {
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            pluginClass.getDeclaredMethod("registerMMAService", new Class[]{BluetoothDevice.class, int.class, int.class, int.class, MmaServiceEventCallback.class}).invoke(service, new Object[]{device, transID, profileBit, ptsCommandID, callback});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public boolean sendMMAServiceData(BluetoothDevice device, byte[] data, int commandID) {
        boolean isSuccess = false;
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            // The plugin result is turned into text and parsed. Only "true", in any letter case,
            // gives true. Any other text, or a null result whose toString throws into the catch,
            // leaves isSuccess false.
            isSuccess = Boolean.parseBoolean(pluginClass.getDeclaredMethod("sendMMAServiceData", new Class[]{BluetoothDevice.class, byte[].class, int.class}).invoke(service, new Object[]{device, data, commandID}).toString());
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    public String getFunctionStatus(BluetoothDevice device, String id) {
        // The empty-string default is returned both on failure and when the plugin itself reports
        // empty text, so callers cannot tell the two apart.
        String status = "";
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            status = pluginClass.getDeclaredMethod("getFunctionStatus", new Class[]{BluetoothDevice.class, String.class}).invoke(service, new Object[]{device, id}).toString();
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The result comes back through the MmaCallback, not as a return value, so this method has
     * nothing to report on failure.
     */
    public void setFunctionStatus(BluetoothDevice device, String id, String paramRequest, MmaCallback callback) {
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            pluginClass.getDeclaredMethod("setFunctionStatus", new Class[]{BluetoothDevice.class, String.class, String.class, MmaCallback.class}).invoke(service, new Object[]{device, id, paramRequest, callback});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void disconnectDevice(BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("disconnect", new Class[]{BluetoothDevice.class}).invoke(service, new Object[]{device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void connectDevice(BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("connect", new Class[]{BluetoothDevice.class}).invoke(service, new Object[]{device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    /**
     * The invoked plugin method's return value is discarded here, and this method returns nothing.
     */
    public void getCommonConfig(BluetoothDevice device, String type) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("getCommonConfig", new Class[]{BluetoothDevice.class, String.class}).invoke(service, new Object[]{device, type});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void changePlayStatus(int status, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("changePlayStatus", new Class[]{int.class, BluetoothDevice.class}).invoke(service, new Object[]{status, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void changeAncLevel(String typeAncLevel, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("changeAncLevel", new Class[]{String.class, BluetoothDevice.class}).invoke(service, new Object[]{typeAncLevel, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void changeAncMode(int mode, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("changeAncMode", new Class[]{int.class, BluetoothDevice.class}).invoke(service, new Object[]{mode, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void setFunKey(int op, int type, BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("setFunKey", new Class[]{int.class, int.class, BluetoothDevice.class}).invoke(service, new Object[]{op, type, device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public String setCommonCommand(int cmd, String param, BluetoothDevice device) {
        String status = "";
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            // The plugin result is converted with toString and logged before it is returned. A
            // null result lands in the catch, and the empty string is returned.
            status = pluginClass.getDeclaredMethod("setCommonCommand", new Class[]{int.class, String.class, BluetoothDevice.class}).invoke(service, new Object[]{cmd, param, device}).toString();
            Log.d(TAG, "setCommonCommand " + status);
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return status;
    }

    public String checkDeviceSupport(BluetoothDevice device) {
        String status = "";
        Class pluginClass;
        try {
            pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            // This is the only call that uses setAccessible(true), so checkIsSupport is reachable
            // even if it is not public. The other reflective calls need targets that are already
            // accessible, or they fail with an exception that is caught.
            Method localMethod = pluginClass.getDeclaredMethod("checkIsSupport", new Class[]{BluetoothDevice.class});
            localMethod.setAccessible(true);
            status = localMethod.invoke(service, new Object[]{device}).toString();
            Log.d(TAG, "checkDeviceSupport " + status);
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Unlike the other headset calls, this one takes no device, so the plugin alone decides which
     * device the parameter applies to.
     */
    public String getDeviceInfo(String param) {
        String status = "";
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            status = pluginClass.getDeclaredMethod("getDeviceInfo", new Class[]{String.class}).invoke(service, new Object[]{param}).toString();
            Log.d(TAG, "getDeviceInfo " + status);
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The device object and a separate mac string are both passed on unchanged, along with path
     * and name. The plugin method is named startDeviceOta, not startOta.
     */
    public void startOta(BluetoothDevice device, String mac, String path, String name) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("startDeviceOta", new Class[]{BluetoothDevice.class, String.class, String.class, String.class}).invoke(service, new Object[]{device, mac, path, name});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void localOta(BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("localOta", new Class[]{BluetoothDevice.class}).invoke(service, new Object[]{device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    public void getDeviceConfig(BluetoothDevice device) {
        try {
            Class pluginClass = Class.forName("com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("mBluetoothHeadsetService").get(null);
            pluginClass.getDeclaredMethod("getDeviceConfig", new Class[]{BluetoothDevice.class}).invoke(service, new Object[]{device});
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
    }

    /**
     * The boolean comes from the same parse of the result's text as in sendMMAServiceData. False
     * covers both a plugin refusal and any reflection or plugin failure.
     */
    public boolean setActiveDevice(BluetoothDevice device, int TransID) {
        boolean isSuccess = false;
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            isSuccess = Boolean.parseBoolean(pluginClass.getDeclaredMethod("setActiveDevice", new Class[]{BluetoothDevice.class, int.class}).invoke(service, new Object[]{device, TransID}).toString());
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean setDeactiveDevice(BluetoothDevice device, int TransID, boolean timeout) {
        boolean isSuccess = false;
        try {
            Class pluginClass = Class.forName("com.xiaomi.bluetooth.mma.plugin.MiuiMMAService", false, this.getClassLoader());
            Object service = pluginClass.getDeclaredField("sMMAService").get(null);
            // The timeout flag is boxed like the int argument and matched to the boolean.class
            // parameter type.
            isSuccess = Boolean.parseBoolean(pluginClass.getDeclaredMethod("setDeactiveDevice", new Class[]{BluetoothDevice.class, int.class, boolean.class}).invoke(service, new Object[]{device, TransID, timeout}).toString());
        } catch (Exception e) {
            Log.e(TAG, "helper error " + e);
            e.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * Does nothing beyond logging when the controller is null, for example after onDestroy.
     * Exceptions from the controller are logged and swallowed.
     */
    public void sendSpatialDataHelper(String result, float[] f) {
        if (mSpatialcontroller != null) {
            try {
                mSpatialcontroller.sendspatialdata(result, f);
            } catch (Exception e) {
                Log.e(TAG, "sendSpatialDataHelper error " + e);
            }
        } else {
            Log.e(TAG, "sendSpatialDataHelper mSpatialcontroller null");
        }
    }

    /**
     * False is returned in three cases: when the controller is missing, when it throws, or when it
     * reports failure itself.
     */
    public boolean createSpatialHidHelper(String mAddressName) {
        if (mSpatialcontroller != null) {
            try {
                return mSpatialcontroller.createspatialhid(mAddressName);
            } catch (Exception e) {
                Log.e(TAG, "createSpatialHidHelper error " + e);
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createSpatialHidHelper, mSpatialcontroller null");
        }
        return false;
    }

    /**
     * Mirrors createSpatialHidHelper, but this one does not print a stack trace on exception.
     */
    public boolean destroySpatialHidHelper(String mAddressName) {

        if (mSpatialcontroller != null) {
            try {
                return mSpatialcontroller.destroyspatialhid(mAddressName);
            } catch (Exception e) {
                Log.e(TAG, "destroySpatialHidHelper error " + e);
            }
        } else {
            Log.e(TAG, "destroySpatialHidHelper mSpatialcontroller null");
        }
        return false;
    }


    /**
     * Unlike the other auth helpers, this call to nativeInit is not wrapped in try. An exception
     * it throws reaches the caller, while a missing wrapper returns false.
     */
    public boolean nativeInitPlugin() {
        if (mBluetoothAuth == null) {
            Log.e(TAG, "mBluetoothAuth null,error");
            return false;
        }
        return mBluetoothAuth.nativeInit();
    }

    /**
     * Returns null when the auth wrapper is missing or throws, so callers must check for null
     * before using the bytes.
     */
    public byte[] getRandomAuthDataPlugin() {
        try {
            if (mBluetoothAuth != null) {
                return mBluetoothAuth.getRandomAuthData();
            } else {
                Log.e(TAG, "getRandomAuthDataPlugin, mBluetoothAuth null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getRandomAuthDataPlugin error " + e);
        }
        return null;
    }

    /**
     * Same null-on-failure rule as getRandomAuthDataPlugin. The data argument goes to the wrapper
     * unchanged.
     */
    public byte[] getEncryptedAuthDataPlugin(byte[] data) {
        try {
            if (mBluetoothAuth != null) {
                return mBluetoothAuth.getEncryptedAuthData(data);
            } else {
                Log.e(TAG, "getEncryptedAuthDataPlugin, mBluetoothAuth null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getEncryptedAuthDataPlugin error " + e);
        }
        return null;
    }

    /**
     * -1 is the fallback for a missing wrapper or an exception. Any other value is whatever
     * setLinkKey returned.
     */
    public int setLinkKeyPlugin(byte[] data) {
        try {
            if (mBluetoothAuth != null) {
                return mBluetoothAuth.setLinkKey(data);
            } else {
                Log.e(TAG, "setLinkKeyPlugin, mBluetoothAuth null");
            }
        } catch (Exception e) {
            Log.e(TAG, "setLinkKeyPlugin error " + e);
        }
        return -1;
    }

    /**
     * Check-data counterpart of getRandomAuthDataPlugin, with the same null fallback.
     */
    public byte[] getRandomAuthCheckDataPlugin() {
        try {
            if (mBluetoothAuth != null) {
                return mBluetoothAuth.getRandomAuthCheckData();
            } else {
                Log.e(TAG, "getRandomAuthCheckDataPlugin, mBluetoothAuth null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getRandomAuthCheckDataPlugin error " + e);
        }
        return null;
    }

    /**
     * Returns null on a missing wrapper or an exception, like the other byte-array helpers.
     */
    public byte[] getEncryptedAuthCheckDataPlugin(byte[] data) {
        try {
            if (mBluetoothAuth != null) {
                return mBluetoothAuth.getEncryptedAuthCheckData(data);
            } else {
                Log.e(TAG, "getEncryptedAuthCheckDataPlugin, mBluetoothAuth null");
            }
        } catch (Exception e) {
            Log.e(TAG, "getEncryptedAuthCheckDataPlugin error " + e);
        }
        return null;
    }


    /**
     * Static listener passed to getProfileProxy in onCreate. Because it stays non-null once
     * created, later onCreate calls skip the proxy request.
     */
    private static BluetoothProfile.ServiceListener mLeAudioServiceListener;

    public boolean disconnect(BluetoothDevice device) {
        try {
            // The call reaches the proxy only when the service-connected flag is true, the proxy
            // is non-null and the device is non-null. Otherwise, or on an exception, the result is
            // false.
            if (mOnServiceConnected && mBluetoothLeAudioProxy != null && device != null) {
                return mBluetoothLeAudioProxy.disconnect(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same three-way guard as disconnect. The policy value is forwarded untouched, and the proxy's
     * own result is returned.
     */
    public boolean setConnectionPolicy(BluetoothDevice device, int connectionPolicy) {
        try {
            if (mOnServiceConnected && mBluetoothLeAudioProxy != null && device != null) {
                return mBluetoothLeAudioProxy.setConnectionPolicy(device, connectionPolicy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getConnectionPolicy(BluetoothDevice device) {
        try {
            if (mOnServiceConnected && mBluetoothLeAudioProxy != null && device != null) {
                return mBluetoothLeAudioProxy.getConnectionPolicy(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is the constant BluetoothProfile.STATE_DISCONNECTED, which is 0. It is
        // returned when any guard fails or the proxy throws.
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Returns the proxy's state for the device when the guards pass. Otherwise it reports
     * STATE_DISCONNECTED, so an unready proxy looks the same as a disconnected device.
     */
    public int getConnectionState(BluetoothDevice device) {
        try {
            if (mOnServiceConnected && mBluetoothLeAudioProxy != null && device != null) {
                return mBluetoothLeAudioProxy.getConnectionState(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

}
