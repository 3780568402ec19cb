/*
 * Android service that hands a PlatformServiceBinder to clients, keeps a map from package name to
 * callback, and on request binds an internal service class loaded by name, but only when the first
 * dynamic feature in QigsawConfig is installed. RealServiceConnection stores the internal
 * service's binder here and relays connect and disconnect events to every registered callback.
 * onCreate publishes the instance through a static accessor and records a version number in global
 * settings. onDestroy unbinds, drops the cached binder and clears the static reference. Once the
 * binder is cached, later bind requests pass it straight to the caller's callback instead of
 * binding again.
 */
package com.xiaomi.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.nearby.IPlatformServiceEventCallback;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.util.concurrent.ConcurrentHashMap;

public class MiuiBluetoothPlatformService extends Service {
    private static final int VERSION = 1;
    private static final String TAG = "MiuiBluetoothPlatformService";
    static final String SERVICE_PACKAGE = "com.xiaomi.bluetooth";
    /**
     * Process-wide instance, set in onCreate and cleared in onDestroy; it is read and written only
     * under the class lock.
     */
    private static MiuiBluetoothPlatformService sPCService;

    private boolean mRealServiceConnected;
    private PlatformServiceBinder mBinder;
    private ServiceConnection mServiceConnection = new RealServiceConnection(this);
    /**
     * Binder of the internal service, set by RealServiceConnection on connect and cleared on
     * disconnect or destroy.
     */
    private IBinder mConfigBinder;
    /**
     * True only after bindService has accepted a request; onDestroy unbinds only in that case.
     */
    private boolean mIsBind;
    /**
     * Raw map from package name to IPlatformServiceEventCallback, created on the first register
     * call and iterated by RealServiceConnection.
     */
    private ConcurrentHashMap mCallBack;

    // Accessors used by RealServiceConnection and PlatformServiceBinder
    ConcurrentHashMap getCallBack() {
        return mCallBack;
    }

    void setConfigBinder(IBinder binder) {
        mConfigBinder = binder;
    }

    static boolean callBindInternalService(MiuiBluetoothPlatformService service, String name, IPlatformServiceEventCallback callback) {
        return service.bindInternalService(name, callback);
    }

    static void callRegister(MiuiBluetoothPlatformService service, String pkgName, IPlatformServiceEventCallback callback) {
        service.register(pkgName, callback);
    }

    static void callUnRegister(MiuiBluetoothPlatformService service, String pkgName) {
        service.unRegister(pkgName);
    }

    private boolean bindInternalService(String name, IPlatformServiceEventCallback callback) {
        try {
            if (MultiFeatureManager.getInstance(this.getApplicationContext()).hasFeatureInstalled(QigsawConfig.DYNAMIC_FEATURES[0])) {
                // Passing false loads the class without running its static initializers, since the
                // class is only needed as the Intent target.
                final Class<?> clazz = Class.forName(name, false, getClassLoader());
                Log.d(TAG,"bindRealService start" );
                if (clazz != null) {
                    // The first request binds; once the binder is cached, the caller is answered
                    // directly, with a null component name.
                    if (mConfigBinder == null) {
                        Intent internalService = new Intent(MiuiBluetoothPlatformService.this, clazz);
                        internalService.setPackage(SERVICE_PACKAGE);
                        mIsBind = bindService(internalService, mServiceConnection, BIND_AUTO_CREATE);
                    } else if (callback != null) {
                        callback.onServiceConnected(null, mConfigBinder);
                    }
                }
            } else {
                Log.v(TAG, "bindServiceForName: PreloadFeature not Installed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the result of the last bindService call. A request answered from the cached
        // binder therefore still reports the earlier bind, and a missing feature or an exception
        // also leaves the previous value.
        return mIsBind;
    }

    private static synchronized void clearService() {
        sPCService = null;
    }

    private void register(String pkgName, IPlatformServiceEventCallback callback) {
        Log.d(TAG, "register" + mCallBack);
        if (mCallBack == null) {
            mCallBack = new ConcurrentHashMap();
        }
        // Null or empty package names are ignored; registering the same name again replaces its
        // earlier callback.
        if (!TextUtils.isEmpty(pkgName)) {
            mCallBack.put(pkgName, callback);
        }
    }

    private static synchronized void setPlatformService(MiuiBluetoothPlatformService service) {
        Log.d(TAG, "setPlatformService() : " + service);

        if (service == null) {
            return;
        }

        sPCService = service;
    }

    private void unRegister(String pkgName) {
        Log.d(TAG, "unRegister" + mCallBack);
        if (!TextUtils.isEmpty(pkgName) && mCallBack != null) {
            mCallBack.remove(pkgName);
        }
    }

    public static synchronized MiuiBluetoothPlatformService getPlatformService() {
        Log.v(TAG, "PCService returning : " + sPCService);
        return sPCService;
    }

    public IBinder getBinder() {
        return mConfigBinder;
    }

    public static boolean isDebug() {
        return Log.isLoggable("HeadsetPluginDefault", Log.VERBOSE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: bindSuccess!");
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        setPlatformService(this);
        mBinder = new PlatformServiceBinder(this);
        try {
            // Writes the version only when the stored value differs, with -1 standing for a
            // missing setting; a failed write is logged and creation continues.
            if (android.provider.Settings.Global.getInt(getContentResolver(), Constants.versionKey + "MIUI_BT_NEARBY_PLATFORM_SERVICE_VERSION", -1) != VERSION) {
                android.provider.Settings.Global.putInt(getContentResolver(), Constants.versionKey + "MIUI_BT_NEARBY_PLATFORM_SERVICE_VERSION", VERSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinds only if bindService succeeded, because unbinding a connection that was never
            // bound throws.
            if (mIsBind) {
                if (mServiceConnection != null) {
                    unbindService(mServiceConnection);
                }
                mIsBind = false;
            }
            mConfigBinder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearService();
        super.onDestroy();
    }

}
