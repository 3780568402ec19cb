/*
 * Hosts a bound Android service that lets other processes read, store and clear per-company,
 * per-car records through a Binder stub, with every call forwarded to the shared
 * MiuiNearbyConfigManger instance. onCreate builds the stub, fetches the manager, registers a
 * broadcast receiver and runs the manager's white-list step, in that order. All later calls assume
 * the stub and manager already exist. When the receiver sees its bind action, notifyBinder hands
 * the same stub to a ServiceConnection object reached by reflection, so the peer gets the binder
 * without calling bindService.
 */
package com.android.bluetooth.ble.app.minearby;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.android.bluetooth.ble.app.IMiuiBluetoothParamsConfigService;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class MiuiBluetoothParamsConfigService extends Service {

    public static final String TAG = "MiuiBluetoothParamsConfigService";

    private static final boolean DEBUG = true;

    /**
     * Returned as-is by the stub's getVersion, and it is the only version value the service
     * exposes to clients.
     */
    private static final int FEATURE_VERSION = 4;

    private static final String BROADCAST_ACTION_CONFIG =
            "com.xiaomi.bluetooth.MIUI_PARAMSCONFIG_SERVICE_BIND";

    private static final String BROADCAST_ACTION_CONFIG_RESULT =
            "com.xiaomi.bluetooth.MIUI_PARAMSCONFIG_SERVICE_BIND_RESULT";

    /**
     * Everyone can access the component
     */
    public static final int RECEIVER_EXPORTED = 2;

    /**
     * Created once in onCreate and shared by onBind and notifyBinder, so bound clients and the
     * reflective push receive the same stub.
     */
    private ParamsConfigService paramsConfigBinder = null;

    private BroadcastReceiver mCarSDKReceiver = null;

    private MiuiNearbyConfigManger mConfigManger;

    private IntentFilter mFilter = new IntentFilter();

    /**
     * Looks up an object through mConfigManger from the class-name pair, then a
     * ServiceConnection-typed object held inside it, and calls that object's onServiceConnected
     * with a null ComponentName and paramsConfigBinder, as if a bind had completed.
     * getDeclaredMethod finds the method only when the runtime class itself declares it, not when
     * it is merely inherited. Any failure is printed and swallowed, and the result is false on
     * every path.
     */
    public boolean notifyBinder() {
        try {
            log("notifyBinder!!!");
            Object serviceClass = mConfigManger.getStaticFiled(
                    "com.xiaomi.bluetooth.MiuiBluetoothPlatformService",
                    "com.xiaomi.bluetooth.MiuiBluetoothPlatformService");
            Object platformService = mConfigManger.getFiled(
                    "com.xiaomi.bluetooth.MiuiBluetoothPlatformService",
                    "android.content.ServiceConnection", serviceClass);
            Class serviceConnectionsClass = platformService.getClass();
            Method connectMethend = serviceConnectionsClass.getDeclaredMethod("onServiceConnected",
                    ComponentName.class, IBinder.class);
            connectMethend.invoke(platformService, null, paramsConfigBinder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onCreate() {
        // Loads the split's resources into this context before the rest of onCreate runs.
        SplitInstallHelper.loadResources(this);
        super.onCreate();
        log("onCreate");
        // The stub must exist before the receiver is registered, because a bind broadcast that
        // arrives right away makes notifyBinder pass this field on.
        paramsConfigBinder = new ParamsConfigService(this);
        mConfigManger = MiuiNearbyConfigManger.getInstance(this);
        registerCarRecevier();
        addWhiteList();
    }

    private void registerCarRecevier() {
        try {
            mCarSDKReceiver = new CarSDKReceiver();
            mFilter.addAction(BROADCAST_ACTION_CONFIG);
            // Uses the flag-taking overload with RECEIVER_EXPORTED so broadcasts from other apps
            // reach the receiver; any exception is only printed, so the service still starts.
            registerReceiver(mCarSDKReceiver, mFilter, RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addWhiteList() {
        try {
            if (mConfigManger != null) {
                // A failure here is printed and does not stop onCreate.
                mConfigManger.addWhitListFromInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log("onBind service");
        return paramsConfigBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        try {
            if (mCarSDKReceiver != null) {
                unregisterReceiver(mCarSDKReceiver);
                // Cleared so that a second onDestroy does not try to unregister again.
                mCarSDKReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public int setCarDataInfo(MiuiCarDataInfo info) {
        log("setCarDataInfo");
        return mConfigManger.setCarDataInfo(info);
    }

    public MiuiCarDataInfo getCarDataInfo(String companyId, String carId) {
        log("getCarDataInfo");
        return mConfigManger.getCarDataInfo(companyId, carId);
    }

    public boolean clearCarDataInfo(String companyId, String carId) {
        log("clearCarDataInfo");
        return mConfigManger.clearCarDataInfo(companyId, carId);
    }

    public boolean clearAllCarDataInfo(String companyId) {
        log("clearAllCarDataInfo");
        return mConfigManger.clearAllCarDataInfo(companyId);
    }

    private class ParamsConfigService extends IMiuiBluetoothParamsConfigService.Stub {

        /**
         * Weak so the stub, which remote clients can keep alive, does not keep the service alive;
         * once the service is collected, each call returns its fallback value.
         */
        private WeakReference<MiuiBluetoothParamsConfigService> mParamsConfigService;

        public ParamsConfigService(MiuiBluetoothParamsConfigService paramsConfigService) {
            this.mParamsConfigService = new WeakReference<MiuiBluetoothParamsConfigService>(paramsConfigService);
        }

        @Override
        public MiuiCarDataInfo getCarDataInfo(String companyId, String carId) {
            if (mParamsConfigService != null && mParamsConfigService.get() != null) {
                return mParamsConfigService.get().getCarDataInfo(companyId, carId);
            }
            return null;
        }

        @Override
        public int setCarDataInfo(MiuiCarDataInfo info, String bleAddress) {
            if (mParamsConfigService != null && mParamsConfigService.get() != null) {
                return mParamsConfigService.get().setCarDataInfo(info);
            }
            // Returned when the service behind the weak reference has been collected.
            return -1;
        }

        @Override
        public boolean clearCarDataInfo(String companyId, String carId) {
            if (mParamsConfigService != null && mParamsConfigService.get() != null) {
                return mParamsConfigService.get().clearCarDataInfo(companyId, carId);
            }
            return false;
        }

        @Override
        public boolean clearAllCarDataInfo(String companyId) {
            if (mParamsConfigService != null && mParamsConfigService.get() != null) {
                return mParamsConfigService.get().clearAllCarDataInfo(companyId);
            }
            return false;
        }

        @Override
        public int getVersion() {
            return FEATURE_VERSION;
        }
    }

    private class CarSDKReceiver extends BroadcastReceiver {

        public CarSDKReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            log("onReceive!!!");
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    // A null action throws here and is caught below, so only the exact bind action
                    // reaches notifyBinder.
                    if (action.equals(BROADCAST_ACTION_CONFIG)) {
                        notifyBinder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void log(String msg) {
        // DEBUG is a constant true, so every message is logged at debug level.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
