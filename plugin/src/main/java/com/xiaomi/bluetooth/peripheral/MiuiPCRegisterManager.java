/*
 * Keeps a registry of peripherals that apps register for background connection, with one
 * RegisterConfig per Bluetooth address holding an SPP or GATT peripheral, the caller's package,
 * intent action and event callback. registerPCService adds a config and registers its address with
 * the nearby scan service. It also writes the config as JSON to SharedPreferences on a
 * single-thread executor. loadStoredConfigs rebuilds configs from that store, and
 * tryReConnectDevice then connects them one at a time through mPendingMap, moving on as
 * notifyConnectionStatus reports results. Scan hits arrive through NearByScanCallback and start a
 * connect, while enableApp starts the owning app's service, rate-limited per address by checkTimes
 * and watched by ThreadCheck until setCallback ends the watch. The context passed to the first
 * getInstance call is kept and cast to MiuiPeripheralConnectionServiceReal for the nearby service
 * and for status and error reporting.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2;
import com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2;
import com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2$Stub;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MiuiPCRegisterManager {
    /**
     * Maps an address to the peripheral still waiting for a reconnect attempt. tryReConnectDevice
     * fills it, connectPendingMap and notifyConnectionStatus remove entries one at a time, and
     * onBluetoothOff empties it. Only its values are read when the next device is picked.
     */
    ConcurrentHashMap<String, Object> mPendingMap;
    private static final String TAG = "MiuiPCRegisterManager";
    /**
     * Within this class setmPhoneRestart is only ever called with false: after a failed connect in
     * connectPendingMap and on every notifyConnectionStatus.
     */
    private volatile boolean mPhoneRestart;
    private Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor's writes are visible.
     */
    private static volatile MiuiPCRegisterManager mPCRegisterManager = null;
    /**
     * Config of the most recent enableApp call under watch. It is shared with ThreadCheck, which
     * reads it on timeout, and is cleared by setCallback, ThreadCheck and closed. One field serves
     * all devices, so a newer enableApp replaces whatever was being watched.
     */
    private RegisterConfig mActiveConfig;
    /**
     * Polled from the ThreadCheck thread; volatile so a clear done by setCallback on another
     * thread is seen at the next poll.
     */
    private volatile boolean mEnableAppTracking;
    /**
     * Holds only the watcher started by the latest enableApp; cleanUp interrupts this one.
     */
    private ThreadCheck mThreadCheck;
    /**
     * Serialises every read and write of the PCRegisterConfig preferences file. It also makes
     * isRegisted wait while loadStoredConfigs holds it for a whole load.
     */
    private Object mSPLock = new Object();
    /**
     * A single worker runs stores and removals in the order they were queued. For example,
     * registerPCService queues the removal of an older entry for an address before the store of
     * the new one, so the new JSON is what stays on disk.
     */
    private final ExecutorService mSPExecutor = Executors.newSingleThreadExecutor();
    /**
     * Reflection cache filled on the first successful track call; only read and written inside the
     * synchronized track.
     */
    private Class<?> mCls = null;
    private Method mMethod = null;
    private Object mResult = null;
    /**
     * Vector synchronises single calls but not for-each loops. Code that removes entries while
     * walking the list loops over a copy or over the separate vector from getConfigsByPackageName
     * instead.
     */
    private Vector<RegisterConfig> mRegisterConfigs = new Vector<RegisterConfig>();
    /**
     * Package names that checkPackageRegister accepts, compared by exact string equality.
     */
    private static final String[] REGISTER_ENABLE_APPS = {
            "com.xiaomi.wearable",
            "com.mi.health",
            "com.xiaomi.wearable",
            "com.example.testpcservice"
    };
    /**
     * Per-address millisecond timestamps used by checkTimes: the time of the last accepted enable.
     * The next two maps hold the start of the current counting window (which may be set into the
     * future to block) and how many enables were accepted in it. removeRegisterConfig drops all
     * three for an address.
     */
    private HashMap<String, Long> mLeastEnableTime = new HashMap<>();
    private HashMap<String, Long> mFirstEnableTime = new HashMap<>();
    private HashMap<String, Integer> mEnableTimes = new HashMap<>();

    private MiuiPCRegisterManager(Context ctx) {
        mContext = ctx;
        mPendingMap = new ConcurrentHashMap<String, Object>();
    }

    /**
     * Only the context from the very first call is stored; contexts passed on later calls are
     * ignored.
     */
    public static MiuiPCRegisterManager getInstance(Context ctx) {
        if (mPCRegisterManager == null) {
            synchronized (MiuiPCRegisterManager.class) {
                if (mPCRegisterManager == null) {
                    mPCRegisterManager = new MiuiPCRegisterManager(ctx);
                }
            }
        }
        return mPCRegisterManager;
    }

    /**
     * Returns the live vector itself, so changes made by the caller change the registry.
     */
    public Vector<RegisterConfig> getRegisterConfigs() {
        return mRegisterConfigs;
    }

    /**
     * Collects configs whose packageName equals the argument; configs with a null package never
     * match and a null argument yields an empty vector. The result is a new vector, so callers may
     * remove entries from mRegisterConfigs while looping over it.
     */
    private Vector<RegisterConfig> getConfigsByPackageName(String packageName) {
        Vector<RegisterConfig> lastConfigs = new Vector<>();
        if (packageName == null) {
            Log.e(TAG, "getConfigsByPackageName: packageName is null");
            return lastConfigs;
        }
        for (RegisterConfig config : mRegisterConfigs) {
            if (config.packageName != null && config.packageName.equals(packageName)) {
                lastConfigs.add(config);
            }
        }
        return lastConfigs;
    }

    /**
     * Removes every config of the package through removeRegisterConfig, which also drops its
     * stored entry, scan registration, peripheral state and rate-limit data.
     */
    public void removeStoredConfigforRemovedPackage(String packageName){
        Vector<RegisterConfig> lastConfigs = getConfigsByPackageName(packageName);
        for (RegisterConfig config : lastConfigs) {
            removeRegisterConfig(config);
        }
    }

    /**
     * Removes all configs, which queues deletion of each persisted entry so a later
     * loadStoredConfigs finds none of them, and then stops the enable watcher. An exception aborts
     * the loop at the failing config and is only printed.
     */
    public void cleanUp() {
        try {
            // iterate over a copy, removeRegisterConfig modifies mRegisterConfigs
            for (RegisterConfig config : new Vector<>(mRegisterConfigs)) {
                if (config != null) {
                    removeRegisterConfig(config);
                }
            }
            if (mThreadCheck != null) {
                mThreadCheck.closed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binder callback that registNearbyScan hands to the nearby service; a new instance is created
     * for each registration.
     */
    class NearByScanCallback extends IMiuiNearbyScanCallbackParaV2$Stub {
        NearByScanCallback() {
        }

        /**
         * Looks up the registered peripheral by the found device's address and connects it only
         * when its connection state is 0. A successful connect is marked with isFromFound true, so
         * trackConnectionState reports it as triggered by a scan.
         */
        public void onDeviceFound(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            Object peripheral = getPeripheralFromDeviceAndType(device, 2);
            Log.v(TAG, "onDeviceFound() connect by onDeviceFound");
            if (peripheral instanceof MiuiGattPeripheral) {
                MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
                if (gattPeripheral.getConnectionState() == 0) {
                    if (gattPeripheral.connect(false)) {
                        noteConnectStartEvent(gattPeripheral, true);
                    } else {
                        Log.d(TAG, "onDeviceFound: connect command not execute!");
                    }
                } else {
                    Log.v(TAG, "onDeviceFound already connecting");
                }
            } else if (peripheral instanceof MiuiSppPeripheral) {
                // Same handling as the GATT branch for an SPP peripheral;
                // getPeripheralFromDeviceAndType checks SPP first, so this branch wins when a
                // config holds both.
                MiuiSppPeripheral gattPeripheral = (MiuiSppPeripheral) peripheral;
                if (gattPeripheral.getConnectionState() == 0) {
                    if (gattPeripheral.connect(false)) {
                        noteConnectStartEvent(gattPeripheral, true);
                    } else {
                        Log.d(TAG, "onDeviceFound: connect command not execute!");
                    }
                } else {
                    Log.v(TAG, "onDeviceFound already connecting");
                }
            } else {
                // No config holds a peripheral for this address, so its scan registration with the
                // nearby service is dropped.
                Log.e(TAG, "onDeviceFound() not found peripheral");
                clearNearbyScanConfig(device.getAddress());
            }
        }

        public void onScanStart() {
            Log.d(TAG, "onScanStart()");
        }

        public void onScanStop() {
            Log.d(TAG, "onScanStop()");
        }
    }

    /**
     * Watches one enableApp call: run polls mEnableAppTracking every 500 ms for at most 16 rounds.
     * Leaving the loop early means setCallback or closed cleared the flag, while running all 16
     * rounds counts as a timeout.
     */
    public class ThreadCheck extends Thread {
        public void run() {
            int i = 0;
            while (i < 16) {
                if (!mEnableAppTracking) {
                    break;
                }
                Log.d(TAG, "run: i = " + i + "mEnableAppTracking = " + mEnableAppTracking);
                i++;
                try {
                    // 500*16=8s
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt, such as from closed, ends the watch without any timeout
                    // report; closed has already cleared the shared fields.
                    e.printStackTrace();
                    mActiveConfig = null;
                    return;
                }
            }
            // i reaches 16 only if the flag stayed true through every round. For example, if
            // setCallback clears it 3 s in, six sleeps have passed, the check at i = 6 breaks and
            // the success branch logs.
            if (i == 16) {
                RegisterConfig activeConfig = mActiveConfig;
                if (activeConfig != null) {
                    // Timeout is reported as enable state 2 with time 0, only for type 2 configs;
                    // clearing the peripheral's enable flag keeps a later setCallback from
                    // reporting this attempt.
                    if (activeConfig.type == 2) {
                        trackEnableApp(activeConfig.address, activeConfig.packageName, 2, 0);
                    }
                    if (activeConfig.gattPeripheral != null) {
                        activeConfig.gattPeripheral.setIsEnableTarcking(false);
                    } else if (activeConfig.sppPeripheral != null) {
                        activeConfig.sppPeripheral.setIsEnableTarcking(false);
                    } else {
                        Log.e(TAG, "run: gattPeripheral and sppPeripheral are null");
                    }
                } else {
                    Log.e(TAG, "run: mActiveConfig is null!");
                }
            } else {
                Log.d(TAG, "run: enableApp ok !");
            }
            // Because these fields are shared, this also ends a watch that a later enableApp set
            // up while this thread was still running.
            mActiveConfig = null;
            mEnableAppTracking = false;
        }

        /**
         * Clears the shared state before interrupting, so run returns without treating the
         * interrupt as a timeout.
         */
        public void closed() {
            mEnableAppTracking = false;
            mActiveConfig = null;
            this.interrupt();
        }
    }

    void setmPhoneRestart(boolean phoneRestart) {
        mPhoneRestart = phoneRestart;
    }

    boolean getmPhoneRestart(){
        return mPhoneRestart;
    }

    /**
     * Exact match against REGISTER_ENABLE_APPS; a null argument matches nothing and returns false.
     */
    public boolean checkPackageRegister(String packageName) {
        for (String packageEnabled : REGISTER_ENABLE_APPS) {
            if (packageEnabled.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the callback on the device's config: the old binder is unlinked from death
     * notification before the new one is linked. A null callback leaves the config with none,
     * since setRegisterCallback ignores null.
     */
    public void setCallback(BluetoothDevice device, IPCServiceEventCallback callback) {
        RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
        if (config == null) {
            Log.e(TAG, "setCallback: config is null");
            return;
        }
        config.clearRegisterCallback();
        config.setRegisterCallback(callback);
        MiuiGattPeripheral gattPeripheral = config.gattPeripheral;
        MiuiSppPeripheral sppPeripheral = config.sppPeripheral;
        if (gattPeripheral != null) {
            // A pending enable watch for a GATT peripheral ends here and is reported as state 0
            // with the elapsed time. For example, an enable start of 10,000 ms and a current time
            // of 12,300 ms give 2,300 ms. Clearing the shared flag makes ThreadCheck break on its
            // next poll.
            if (gattPeripheral.isEnableTarcking()) {
                gattPeripheral.setIsEnableTarcking(false);
                mActiveConfig = null;
                mEnableAppTracking = false;
                long enableTime = System.currentTimeMillis() - gattPeripheral.getEnableStartTime();
                trackEnableApp(config.address, config.packageName, 0, enableTime);
            } else {
                Log.i(TAG, "setCallback:  is not EnableAppTarcking");
            }
        }
        if (sppPeripheral != null) {
            // An SPP peripheral's watch ends the same way but sends no metric.
            if (sppPeripheral.isEnableTarcking()) {
                sppPeripheral.setIsEnableTarcking(false);
                mActiveConfig = null;
                mEnableAppTracking = false;
            } else {
                Log.i(TAG, "setCallback:  is not EnableAppTarcking");
            }
        }
    }

    /**
     * Registers the calling app for a peripheral: type 1 must come with a MiuiSppPeripheral and
     * type 2 with a MiuiGattPeripheral. Any other pairing returns false before the registry is
     * touched. On success the config is in the list, scanned for and queued for storage; on a scan
     * failure it is taken out again and false is returned.
     */
    public boolean registerPCService(Object peripheral, int type,
                                     String uuid, String action, IPCServiceEventCallback cb) {
        // get packageName
        PackageManager pm = mContext.getPackageManager();
        // The caller's uid, and so the package name derived from it, comes from the binder call
        // being served. If this runs outside an incoming binder call, it is this process's own
        // uid.
        final int uid = Binder.getCallingUid();
        String packageName = pm.getNameForUid(uid);
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "registerPCService() packageName not exist!");
            return false;
        }
        RegisterConfig config;
        if (type == 1) {
            if (peripheral instanceof MiuiSppPeripheral) {
                MiuiSppPeripheral sppPeripheral = (MiuiSppPeripheral) peripheral;
                config = getRegisterConfigFromDeviceAndType(sppPeripheral.getDevice());
            } else {
                Log.e(TAG, "unknown type!");
                return false;
            }
        } else if (type == 2) {
            if (peripheral instanceof MiuiGattPeripheral) {
                MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
                config = getRegisterConfigFromDeviceAndType(gattPeripheral.getDevice());
            } else {
                Log.e(TAG, "unknown type!");
                return false;
            }
        } else {
            Log.e(TAG, "unknown type!");
            return false;
        }
        // remove already exist register config
        if (config != null) {
            // Drops any config already held for this device's address, whichever package owns it.
            removeRegisterConfig(config);
        }

        // remove lastConfigs
        Vector<RegisterConfig> lastConfigs = getConfigsByPackageName(packageName);
        // Also drops the caller's configs for other addresses, so after a successful call this
        // package owns only the new config.
        if (!lastConfigs.isEmpty()) {
            Log.i(TAG, "registerPCService: remove lastConfigs!");
            try {
                for (RegisterConfig lastConfig : lastConfigs) {
                    if (lastConfig != null) {
                        removeRegisterConfig(lastConfig);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String address = "";
        RegisterConfig registerConfig;
        if (type == 1) {
            if (peripheral instanceof MiuiSppPeripheral) {
                MiuiSppPeripheral sppPeripheral = (MiuiSppPeripheral) peripheral;
                address = sppPeripheral.getDevice().getAddress();
                registerConfig = new RegisterConfig(type, uuid, action, packageName, address);
                registerConfig.setSppPeripheral(sppPeripheral);
            } else {
                Log.e(TAG, "peripheral type error!");
                return false;
            }
        } else if (type == 2) {
            if (peripheral instanceof MiuiGattPeripheral) {
                MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
                address = gattPeripheral.getDevice().getAddress();
                registerConfig = new RegisterConfig(type, uuid, action, packageName, address);
                registerConfig.setGattPeripheral(gattPeripheral);
            } else {
                Log.e(TAG, "peripheral type error!");
                return false;
            }
        } else {
            Log.e(TAG, "unknown type!");
            return false;
        }
        // The callback is linked for death notification before the config becomes visible in the
        // list.
        registerConfig.setRegisterCallback(cb);
        // Must precede registNearbyScan, which looks the config up by address and fails when it is
        // absent.
        mRegisterConfigs.add(registerConfig);
        if (!registNearbyScan(address)) {
            // Registration failure is reported with reason 3 for type 2 configs. Only the list
            // entry is removed, since nothing has been queued for storage for this config yet.
            if (registerConfig.type == 2) {
                trackRegist(address, false, 3);
            }
            Log.e(TAG, "registerPCService: remove address = " + address + "conut = " + mRegisterConfigs.size());
            mRegisterConfigs.remove(registerConfig);
            return false;
        }

        RegisterConfig saveConfig = registerConfig;
        // Persisted asynchronously on mSPExecutor; because removals of older configs were queued
        // above, the store runs after them and its entry survives.
        mSPExecutor.execute(new Runnable() {
            public void run() {
                try {
                    storeConfig(saveConfig);
                } catch (Exception e) {
                    Log.e(TAG, "storeConfig failed!");
                    e.printStackTrace();
                }
            }
        });

        if (registerConfig.type == 2) {
            // Success metric, sent only for type 2 registrations.
            trackRegist(registerConfig.address, true, 0);
        }
        return true;
    }

    /**
     * The config is found by address only; the type argument plays no part in the lookup.
     */
    public void unRegisterPCService(BluetoothDevice device, int type) {
        RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
        if (config == null) {
            Log.w(TAG, "unRegister failed: config not found");
            return;
        }
        removeRegisterConfig(config);
    }

    public boolean isRegisted(BluetoothDevice device, int type) {
        // Taking mSPLock makes this wait while loadStoredConfigs is running, which can include a 3
        // s sleep per stored entry.
        synchronized (mSPLock) {
            RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
            Log.d(TAG, "isRegisted: " + (config != null));
            return ((config != null));
        }
    }

    boolean hasRegistConfigs() {
        return !mRegisterConfigs.isEmpty();
    }

    /**
     * Tears a config down: queues deletion of its stored entry, unlinks its callback, clears the
     * scan registration and both peripherals. It then removes the config from the list and drops
     * its rate-limit history. A null config is only logged.
     */
    private void removeRegisterConfig(RegisterConfig config) {
        if (config == null) {
            Log.e(TAG, "removeRegisterConfig: config is null");
            return;
        }
        final String address = config.address;
        Log.d(TAG, "remove config : " + address + "configs count: " + mRegisterConfigs.size());
        // Runs on the single-thread executor, after any store already queued for the same address.
        mSPExecutor.execute(new Runnable() {
            public void run() {
                removeStoredConfig(address);
            }
        });
        // Unlinks before dropping the callback, because clearRegisterCallback needs both callback
        // and deathRecipient to unlink.
        config.clearRegisterCallback();
        clearNearbyScanConfig(address);
        if (config.gattPeripheral != null) {
            config.gattPeripheral.clear();
        }
        // Anyone still holding this config object sees no peripheral afterwards, so peripheral
        // lookups through it return null.
        config.gattPeripheral = null;
        if (config.sppPeripheral != null) {
            config.sppPeripheral.clear();
        }
        config.sppPeripheral = null;
        mRegisterConfigs.remove(config);
        // Forgetting the timestamps means a device registered again starts checkTimes with no
        // history.
        mLeastEnableTime.remove(address);
        mFirstEnableTime.remove(address);
        mEnableTimes.remove(address);
    }

    /**
     * Returns the first config whose address equals the device's address. The lookup does not use
     * a type. registerPCService and loadStoredConfigs both avoid keeping two configs for one
     * address, so the first match is the only one.
     */
    public RegisterConfig getRegisterConfigFromDeviceAndType(BluetoothDevice device) {
        if (device == null) {
            Log.e(TAG, "getRegisterConfigFromDeviceAndType: device is null");
            return null;
        }
        RegisterConfig res = null;
        for (RegisterConfig config : mRegisterConfigs) {
            if (config.address.equals(device.getAddress())) {
                res = config;
                break;
            }
        }
        if (res == null) {
            Log.w(TAG, "getRegisterConfigFromDeviceAndType: can not found config");
        }
        return res;
    }

    /**
     * Resolves a device to its peripheral through the address lookup; the type argument does not
     * affect the result. Returns null when there is no config or the config's peripherals were
     * cleared.
     */
    public Object getPeripheralFromDeviceAndType(BluetoothDevice device, int type) {
        Object res = null;
        if (device == null) {
            Log.e(TAG, "getPeripheralFromDeviceAndType: device is null");
            return null;
        }
        RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
        if (config != null) {
            // spp first
            if (config.sppPeripheral != null) {
                res = config.sppPeripheral;
            } else if (config.gattPeripheral != null) {
                res = config.gattPeripheral;
            }
        }
        if (res == null) {
            Log.w(TAG, "getPeripheralFromDeviceAndType: can not found Peripheral");
        }
        return res;
    }

    /**
     * Returns null for configs rebuilt by loadStoredConfigs until setCallback attaches a callback,
     * and after AppDeathRecipient has dropped it.
     */
    public IPCServiceEventCallback getCallbackFromDeviceAndType(BluetoothDevice device, int type) {
        if (device == null) {
            Log.e(TAG, "getCallbackFromDeviceAndType: device is null");
            return null;
        }
        IPCServiceEventCallback callback = null;
        RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
        if (config != null && config.callback != null) {
            callback = config.callback;
        } else {
            Log.d(TAG, "getCallbackFromDeviceAndType: can not found callback");
        }
        return callback;
    }

    /**
     * Removes configs whose package can no longer be found. The same exception handling as cleanUp
     * applies: one failure aborts the rest of the pass.
     */
    public void checkPackageAndRemoveConfigs() {
        try {
            // iterate over a copy, removeRegisterConfig modifies mRegisterConfigs
            for (RegisterConfig config : new Vector<>(mRegisterConfigs)) {
               if (config != null && !checkApkExist(mContext, config.packageName)) {
                    removeRegisterConfig(config);
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty or null name, a null context, a missing PackageManager or an
     * unknown package. GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data
     * kept, so those keep their configs.
     */
    boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null)
            return false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null)
                return false;
            packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Queues every config's peripheral for reconnect. GATT is taken first here, unlike the
     * SPP-first order of getPeripheralFromDeviceAndType, and put replaces any entry already queued
     * for the address.
     */
    void tryReConnectDevice() {
        for (RegisterConfig config : mRegisterConfigs) {
            if (config.gattPeripheral != null) {
                mPendingMap.put(config.address, config.gattPeripheral);
            } else if (config.sppPeripheral != null) {
                mPendingMap.put(config.address, config.sppPeripheral);
            }
        }
        connectPendingMap();
    }

    /**
     * Drops all pending reconnects, then tells each peripheral whose connection state is not 0
     * that Bluetooth went off.
     */
    void onBluetoothOff() {
        if (!mPendingMap.isEmpty()) {
            mPendingMap.clear();
        }
        try {
            // The reflective lookup runs before the loop, so if the class or method is missing the
            // exception skips every peripheral. The invoked method's return value is not used.
            Class<?> locationClass = Class.forName("miui.os.Build");
            Method method = locationClass.getMethod("getRegion");
            method.invoke(locationClass);
            Log.d(TAG, "onBluetoothOff");
            for (RegisterConfig config : mRegisterConfigs) {
                MiuiGattPeripheral gattPeripheral = config.gattPeripheral;
                if (gattPeripheral != null && gattPeripheral.getConnectionState() != 0) {
                    gattPeripheral.onBluetoothOff();
                }
                MiuiSppPeripheral sppPeripheral = config.sppPeripheral;
                if (sppPeripheral != null && sppPeripheral.getConnectionState() != 0) {
                    sppPeripheral.onBluetoothOff();
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "onBluetoothOff class not found");
        } catch (Exception e) {
            Log.e(TAG, "onBluetoothOff:" + e.toString());
        }

    }

    /**
     * Reports an error to the service for every registered address with the values 3 and 2000,
     * plus the message Constants.code2Msg builds from them. An invalid stored address makes
     * getRemoteDevice throw, which ends the loop in the catch.
     */
    void onCloudClose() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.e(TAG, "onCloudClose: getDefaultAdapter null");
            return;
        }
        try {
            for (RegisterConfig config : mRegisterConfigs) {
                if (config != null) {
                    ((MiuiPeripheralConnectionServiceReal) mContext).onError(
                            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(config.address), 3,
                            2000, Constants.code2Msg(3,
                                    2000), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same report as onCloudClose, limited to type 1 configs.
     */
    void onSppCloudClose() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.e(TAG, "onSppCloudClose: getDefaultAdapter null");
            return;
        }
        try {
            for (RegisterConfig config : mRegisterConfigs) {
                if (config != null && config.type == 1) {
                    ((MiuiPeripheralConnectionServiceReal) mContext).onError(
                            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(config.address), 3,
                            2000, Constants.code2Msg(3,
                                    2000), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at most one connect per call. A successful connect leaves the entry in mPendingMap
     * until notifyConnectionStatus removes it and calls back here for the next device.
     */
    private void connectPendingMap() {
        Log.d(TAG, "connectPendingMap: size = " + mPendingMap.size());
        if (!mPendingMap.isEmpty()) {
            // ConcurrentHashMap does not keep insertion order, so the device tried first need not
            // be the one registered first.
            Object peripheral = mPendingMap.values().iterator().next();
            if (peripheral instanceof MiuiGattPeripheral) {
                MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
                String address = gattPeripheral.getDevice().getAddress();
                if (gattPeripheral.getConnectionState() == 0) {
                    // note tarcking start from here
                    if (gattPeripheral.connect(false)) {
                        // Marked with isFromFound false so the connection metric tells reconnects
                        // apart from scan-triggered connects.
                        noteConnectStartEvent(gattPeripheral, false);
                    } else {
                        // A failed connect drops the entry but does not go on to another one; the
                        // next device is tried only on a later call.
                        setmPhoneRestart(false);
                        mPendingMap.remove(address);
                        Log.d(TAG, "failed to connect: " + address);
                    }
                } else {
                    // An entry whose connection state is not 0 is dropped without a connect
                    // attempt, again without moving on.
                    mPendingMap.remove(address);
                    Log.v(TAG, "already connecting: " + address);
                }
            } else if (peripheral instanceof MiuiSppPeripheral) {
                // SPP entries follow the same rules as the GATT branch above.
                MiuiSppPeripheral gattPeripheral = (MiuiSppPeripheral) peripheral;
                String address = gattPeripheral.getDevice().getAddress();
                if (gattPeripheral.getConnectionState() == 0) {
                    if (gattPeripheral.connect(false)) {
                        noteConnectStartEvent(gattPeripheral, false);
                    } else {
                        setmPhoneRestart(false);
                        mPendingMap.remove(address);
                        Log.d(TAG, "failed to connect: " + address);
                    }
                } else {
                    mPendingMap.remove(address);
                    Log.v(TAG, "already connecting: " + address);
                }
            } else {
                // An entry of any other type stays in the map, so later calls may pick it again.
                Log.e(TAG, "connectPendingMap peripheral is null or other type");
            }

        }
    }

    /**
     * Writes the config as one JSON string keyed by its address in the PCRegisterConfig file, so a
     * new store for the same address replaces the old value. An entry looks like
     * {"address":…,"type":2,"uuid":…,"action":…,"packageName":…}. commit blocks until written,
     * which only holds up the executor thread.
     */
    private void storeConfig(RegisterConfig saveConfig) throws JSONException {
        if (saveConfig == null) {
            Log.e(TAG, "storeConfig: saveConfig is null");
            return;
        }
        SharedPreferences.Editor writer;
        JSONObject json;
        synchronized (mSPLock) {
            writer = mContext.getSharedPreferences("PCRegisterConfig", Context.MODE_PRIVATE).edit();
            json = new JSONObject();
            json.put("address", saveConfig.address);
            json.put("type", saveConfig.type);
            json.put("uuid", saveConfig.uuid);
            json.put("action", saveConfig.action);
            json.put("packageName", saveConfig.packageName);
            writer.putString(saveConfig.address, json.toString());
            writer.commit();
            Log.d(TAG, "store config : " + json.toString());
        }
    }

    /**
     * Runs on the persisting executor from removeRegisterConfig, under mSPLock like storeConfig.
     */
    private void removeStoredConfig(String address) {
        synchronized (mSPLock) {
            SharedPreferences.Editor writer = mContext.getSharedPreferences("PCRegisterConfig", Context.MODE_PRIVATE).edit();
            writer.remove(address);
            writer.commit();
        }
    }

    /**
     * Rebuilds configs from the stored JSON after a restart, skipping addresses already in the
     * list. For each entry it creates a fresh peripheral with a listener that forwards to the
     * service, registers the address for scanning, and afterwards queues everything for reconnect.
     */
    protected void loadStoredConfigs() {
        Log.d(TAG, "loadStoredConfigList");
        try {
            synchronized (mSPLock) {
                // getAll returns the map of stored entries; each value is a JSON string written by
                // storeConfig.
                Object[] storedValues = mContext.getSharedPreferences("PCRegisterConfig", Context.MODE_PRIVATE).getAll().values().toArray();
                if (storedValues != null) {
                    JSONObject json;
                    for (Object storedValue : storedValues) {
                        String storedJson = String.valueOf(storedValue);
                        json = new JSONObject(storedJson);
                        String address = json.getString("address");
                        boolean isRegist = false;
                        // An address registered through registerPCService before this load keeps
                        // its live config; the stored copy is ignored.
                        if (!mRegisterConfigs.isEmpty()) {
                            for (RegisterConfig config : mRegisterConfigs) {
                                if (config.address.equals(address)) {
                                    isRegist = true;
                                    break;
                                }
                            }
                        }
                        if (isRegist) {
                            Log.w(TAG, "loadStoredConfigs: already regist, skip!");
                            continue;
                        }
                        int type = json.getInt("type");
                        String uuid = json.getString("uuid");
                        String action = json.getString("action");
                        String packageName = json.getString("packageName");
                        RegisterConfig config = new RegisterConfig(type, uuid, action, packageName, address);
                        if (type == 1) {
                            // Rebuilt peripherals have no app callback yet (the last constructor
                            // argument is null); the listener only forwards connection and error
                            // events to the service. An app attaches its callback later through
                            // setCallback.
                            MiuiSppPeripheral sppPeripheral = new MiuiSppPeripheral(mContext, BluetoothAdapter.getDefaultAdapter()
                                    .getRemoteDevice(address), uuid, null);
                            // register connection change callback
                            sppPeripheral.registerPeripheralConnectionListener(new MiuiSppPeripheral.IPeripheralConnectionCallback() {
                                @Override
                                public void onConnectionState(BluetoothDevice device, int connectionState,
                                                              int type, IPCServiceEventCallback callback, long connectTime) {
                                    ((MiuiPeripheralConnectionServiceReal) mContext).onPCServiceStatus(device,
                                            connectionState, type, callback, connectTime);
                                }

                                @Override
                                public void onErrorCode(BluetoothDevice device, int errorCode, int type,
                                                        String msg, BaseData baseData) {
                                    ((MiuiPeripheralConnectionServiceReal) mContext).onError(device, errorCode, type, msg, baseData);
                                }
                            });
                            config.setSppPeripheral(sppPeripheral);
                        } else if (type == 2) {
                            // GATT peripherals are rebuilt the same way, without a UUID.
                            MiuiGattPeripheral gattPeripheral = new MiuiGattPeripheral(mContext, BluetoothAdapter.getDefaultAdapter()
                                    .getRemoteDevice(address), null);
                            gattPeripheral.registerPeripheralConnectionListener(new MiuiGattPeripheral.IPeripheralConnectionCallback() {
                                @Override
                                public void onConnectionState(BluetoothDevice device, int connectionState, int type, IPCServiceEventCallback callback, long connectTime) {
                                    ((MiuiPeripheralConnectionServiceReal) mContext).onPCServiceStatus(device,
                                            connectionState, type, callback, connectTime);
                                }
                                @Override
                                public void onErrorCode(BluetoothDevice device, int errorCode,
                                                        int type, String msg, BaseData data) {
                                    ((MiuiPeripheralConnectionServiceReal) mContext).onError(device,
                                            errorCode, type, msg, data);
                                }
                            });
                            config.setGattPeripheral(gattPeripheral);
                        } else {
                            // A config with an unknown type is still added, without any
                            // peripheral, and registNearbyScan still runs for it.
                            Log.e(TAG, "unknown type!");
                        }
                        mRegisterConfigs.add(config);
                        // While the nearby service is not available, each entry waits 3 s while
                        // holding mSPLock. If the service is still missing, registNearbyScan fails
                        // but the config stays in the list without a scan.
                        if (((MiuiPeripheralConnectionServiceReal) mContext).getmNearbyApiService() == null) {
                            Log.i(TAG, "loadStoredConfigs sleep 3s");
                            Thread.sleep(3000);
                        }
                        if (!registNearbyScan(address)) {
                            Log.e(TAG, "loadStoredConfigs: registNearbyScan failed !");
                        }
                        Log.d(TAG, "loadStoredConfigList address =" + address);
                    }
                }
            }
            // Queues every config for reconnect, including ones that were already registered
            // before this load.
            tryReConnectDevice();
        } catch (Exception e) {
            // Any exception, such as a JSON entry missing a key or an invalid address, ends the
            // whole load here. Entries added before it stay, and the reconnect step is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Registers the address with the nearby scan service using a new NearByScanCallback. The
     * address needs a config in the list first, otherwise false is returned without contacting the
     * service.
     */
    boolean registNearbyScan(String address) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.e(TAG, "registNearbyScan: getDefaultAdapter null");
            return false;
        }
        RegisterConfig config = getRegisterConfigFromDeviceAndType(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address));
        Log.d(TAG, "registNearbyScan: address =" + address);
        int reason = 0;
        if (config != null) {
            try {
                NearByScanCallback callBack = new NearByScanCallback();
                IMiuiNearbyApiServiceV2 nearbyService = ((MiuiPeripheralConnectionServiceReal) mContext).getmNearbyApiService();
                if (nearbyService == null) {
                    Log.e(TAG, "registNearbyScan nearbyService is null");
                    return false;
                }
                // The address is passed twice, together with this service's class name and
                // package; only a returned reason of 0 counts as success. A non-zero reason or any
                // exception gives false.
                reason = nearbyService.setMiuiNearbyScanConfigWithPara(callBack, address,
                        "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal", address, "com.xiaomi.bluetooth");
                if (reason != 0) {
                    Log.e(TAG, "registNearbyScan failed and reason =: " + reason);
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "registNearbyScan failed", e);
                return false;
            }
        } else {
            Log.i(TAG, "registNearbyScan: config is null, exit!");
            return false;
        }
        return true;
    }

    /**
     * Failures here are only logged; callers carry on with their teardown either way.
     */
    void clearNearbyScanConfig(String address) {
        Log.d(TAG, "clearNearbyScanConfig: address = " + address);
        try {
            IMiuiNearbyApiServiceV2 nearbyService = ((MiuiPeripheralConnectionServiceReal) mContext).getmNearbyApiService();
            if (nearbyService != null) {
                boolean res = nearbyService.clearScanConfig(address, "com.xiaomi.bluetooth");
                if (!res) {
                    Log.e(TAG, "clearNearbyScanConfig failed");
                }
            } else {
                Log.e(TAG, "clearNearbyScanConfig nearbyService is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a connection result for one address: ends its pending reconnect, forwards the status
     * to the nearby service, records the connection metric and then starts the next pending
     * reconnect.
     */
    public void notifyConnectionStatus(String address, int status) {
        Log.d(TAG, "notifyConnectionStatus:  setCarId: " + address + "state:  " + status);
        try {
            setmPhoneRestart(false);
            // Removed before connectPendingMap runs below, so the same device is not picked again.
            mPendingMap.remove(address);
            IMiuiNearbyApiServiceV2 nearbyService = ((MiuiPeripheralConnectionServiceReal) mContext).getmNearbyApiService();
            if (nearbyService != null) {
                nearbyService.notifyConnectionStatus(address, status, "com.xiaomi.bluetooth");
            } else {
                Log.e(TAG, "clearNearbyScanConfig nearbyService is null");
            }
            // Uses the start time set by noteConnectStartEvent when this connect began.
            trackConnectionState(address, status);
            if (!mPendingMap.isEmpty()) {
                Log.d(TAG, "notifyConnectionStatus: conntinue connectPendingMap!");
                connectPendingMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the registered app's foreground service to deliver an event for the device. It
     * returns false when the user is still locked, no config exists, the rate limit rejects the
     * call or building the intent throws. Every code except 1000 also starts an enable watch.
     */
    boolean enableApp(BluetoothDevice device, int code, BaseData baseData) {
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // Returns before checkTimes, so calls made while the user is locked do not count against
        // the rate limit.
        if (!um.isUserUnlocked()) {
            Log.w(TAG, "don't enableApp() until userunlocked");
            return false;
        }

        final RegisterConfig config = getRegisterConfigFromDeviceAndType(device);
        if (config == null) {
            Log.e(TAG, "enableApp() config is null");
            return false;
        }

        // Code 1000 bypasses checkTimes; a rejection is reported as enable state 1 for type 2
        // configs.
        if (code != 1000 && !checkTimes(device.getAddress())) {
            if (config.type == 2) {
                trackEnableApp(config.address, config.packageName, 1, 0);
            }
            return false;
        }

        try {
            // The intent goes only to the config's own package and action; subCode carries the
            // event code to the app.
            final Intent intent = new Intent();
            intent.setAction(config.action);
            intent.setPackage(config.packageName);
            intent.putExtra("subCode", code);

            // Extras depend on the code: codes 2 and 3 carry the same set, and 4 and 5 add a
            // descriptor UUID. For every listed code except 1000, a null baseData throws here and
            // the method returns false. Unlisted codes send only subCode.
            switch (code) {
                case 1:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("newState", baseData.getNewState());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 2:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("serviceUuid", baseData.getServiceUuid());
                    intent.putExtra("characterUuid", baseData.getCharacterUuid());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 3:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("serviceUuid", baseData.getServiceUuid());
                    intent.putExtra("characterUuid", baseData.getCharacterUuid());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 4:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("serviceUuid", baseData.getServiceUuid());
                    intent.putExtra("characterUuid", baseData.getCharacterUuid());
                    intent.putExtra("descriptorUuid", baseData.getDescriptorUuid());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 5:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("serviceUuid", baseData.getServiceUuid());
                    intent.putExtra("characterUuid", baseData.getCharacterUuid());
                    intent.putExtra("descriptorUuid", baseData.getDescriptorUuid());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 6:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("mtu", baseData.getMtu());
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 7:
                    intent.putExtra("device", baseData.getDevice());
                    // The service list is turned into an array because putExtra takes an array of
                    // Parcelable values here, not a List.
                    intent.putExtra("services", baseData.getServices().toArray(new BluetoothGattService[0]));
                    intent.putExtra("status", baseData.getStatus());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 8:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("serviceUuid", baseData.getServiceUuid());
                    intent.putExtra("characterUuid", baseData.getCharacterUuid());
                    intent.putExtra("data", baseData.getData());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 9:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("rssi", baseData.getRssi());
                    intent.putExtra("time", baseData.getTime());
                    break;
                case 13:
                    intent.putExtra("device", baseData.getDevice());
                    intent.putExtra("time", baseData.getTime());
                    intent.putExtra("data", baseData.getData());
                    break;
                case 1000:
                    intent.putExtra("device", device);
                    break;
                default:
                    break;
            }

            // Broadcasts first and then starts the service on a separate thread. true is returned
            // before either runs, and an exception there is not caught by this method's try.
            new Thread(new Runnable() {
                public void run() {
                    Intent intentApp = new Intent("android.miuibluetooth.action.notifyappdevicefound");
                    intentApp.setPackage("com.miui.powerkeeper");
                    intentApp.putExtra("thirty_apps_start", config.packageName);
                    intentApp.putExtra("event", 10);
                    mContext.sendBroadcast(intentApp, "miui.permission.USE_INTERNAL_GENERAL_API");

                    mContext.startForegroundService(intent);
                    Log.d(TAG, "enableApp() packageName =" + config.packageName + "subcode = " + code);
                }

            }).start();
            // Code 1000 returns here without starting an enable watch.
            if (code == 1000) {
                return true;
            }
            // Each call starts a new watcher; mThreadCheck keeps only the newest, and earlier ones
            // keep polling the same shared flag until they end.
            noteEnableAppStartEvent(config);
            mThreadCheck = new ThreadCheck();
            mThreadCheck.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "enableApp error");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rate limit per address: accepted calls must be at least 10 s apart, and at most five are
     * accepted per 20-minute window. The sixth call blocks the address. Only accepted calls update
     * the last-enable time.
     */
    boolean checkTimes(String address) {
        long curTime = System.currentTimeMillis();
        Log.v(TAG, "check times for " + address + "is: " + String.valueOf(mEnableTimes.get(address)) + "and curTime = " + curTime
                + "lastTime = " + String.valueOf(mLeastEnableTime.get(address)) + "firstEnableTime = " + String.valueOf(mFirstEnableTime.get(address)));
        long LEAST_TIMES_TOLERANCE = 10000L;
        if (mLeastEnableTime.containsKey(address)) {
            // Too soon after the last accepted call; nothing is updated, so the 10 s count keeps
            // running from that call.
            if (curTime - mLeastEnableTime.get(address) < LEAST_TIMES_TOLERANCE) {
                Log.d(TAG, "checkTimes() delay 10s");
                return false;
            }
        }

        long times_interval = 20 * 60 * 1000L;
        long delay_time = 120 * 60 * 1000L;
        long timeSub = 0;
        if (mFirstEnableTime.containsKey(address)) {
            timeSub = curTime - mFirstEnableTime.get(address);
            // The window is measured from the stored start, which can lie in the future. Within 20
            // minutes either way, the count is raised, or the call is blocked once five are
            // already counted.
            if (Math.abs(timeSub) < times_interval) {
                if (!mEnableTimes.containsKey(address) || mEnableTimes.get(address) >= 5) {
                    // Blocking moves the window start 120 minutes ahead and resets the count to 1.
                    // For example, calls accepted at 0, 1, 2, 3 and 4 min make the count 5. A call
                    // at 5 min is rejected and the start becomes 125 min. At 6 min, timeSub is
                    // -119 min, so the call goes to the rejecting branch below. At 106 min,
                    // timeSub is -19 min, inside the window, so the count becomes 2 and the call
                    // is accepted.
                    mFirstEnableTime.put(address, curTime + delay_time);
                    mEnableTimes.put(address, 1);
                    Log.d(TAG, "checkTimes() over five times limite, next attemp need delay two hour");
                    return false;
                } else {
                    int temp = mEnableTimes.get(address);
                    mEnableTimes.put(address, temp + 1);
                }
            } else {
                // A start more than 20 minutes ahead means the address is still blocked.
                if (timeSub < 0) {
                    Log.d(TAG, "checkTimes() need delay two hour");
                    return false;
                } else {
                    // A start more than 20 minutes in the past begins a fresh window with this
                    // call as its first.
                    mFirstEnableTime.put(address, curTime);
                    mEnableTimes.put(address, 1);
                }
            }
        } else {
            mFirstEnableTime.put(address, curTime);
            mEnableTimes.put(address, 1);
        }

        mLeastEnableTime.put(address, curTime);
        return true;
    }

    /**
     * Sends a registration metric: 1 or 0 for success, plus the failure reason only when it is
     * non-zero.
     */
    void trackRegist(String address, boolean isRegist, int reason) {
        Log.d(TAG, "trackRegist: state = " + isRegist + "device = " + address);
        HashMap<String, Object> objMap = new HashMap<>();
        objMap.put("bt_peripheral_service_regist", isRegist ? 1 : 0);
        if (reason != 0) {
            objMap.put("bt_peripheral_service_regist_fail_reason", reason);
        }
        if (!track(objMap)) {
            Log.i(TAG, "registerPCService: oneTrack faild");
        }
    }

    /**
     * Stamps the start of a connect attempt on the peripheral. trackConnectionState later reads
     * the stamp and clears the tracking flag, so each attempt is reported at most once.
     */
    void noteConnectStartEvent(MiuiGattPeripheral gattPeripheral, boolean isFromFound) {
        if (gattPeripheral != null) {
            gattPeripheral.setIsFromFound(isFromFound);
            gattPeripheral.setStartTime(System.currentTimeMillis());
            gattPeripheral.setIsTarcking(true);
        } else {
            Log.e(TAG, "noteConnectStartEvent: gattPeripheral is null");
        }
    }

    /**
     * SPP counterpart of the GATT overload above, setting the same three values.
     */
    void noteConnectStartEvent(MiuiSppPeripheral gattPeripheral, boolean isFromFound) {
        if (gattPeripheral != null) {
            gattPeripheral.setIsFromFound(isFromFound);
            gattPeripheral.setStartTime(System.currentTimeMillis());
            gattPeripheral.setIsTarcking(true);
        } else {
            Log.e(TAG, "noteConnectStartEvent: sppPeripheral is null");
        }
    }

    /**
     * Computes and sends the connect metric for the address, only if a start was noted. For
     * example, a start of 1,000 ms and an end of 3,500 ms give a connect time of 2,500 ms. For SPP
     * peripherals the flag is reset but no metric is sent.
     */
    void trackConnectionState(String address, int status) {
        long connectTime;
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.e(TAG, "trackConnectionState: getDefaultAdapter null");
            return;
        }
        Object peripheral = getPeripheralFromDeviceAndType(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address), 2);
        if (peripheral instanceof MiuiGattPeripheral) {
            MiuiGattPeripheral gattPeripheral = (MiuiGattPeripheral) peripheral;
            if (gattPeripheral.isTarcking()) {
                gattPeripheral.setEndTime(System.currentTimeMillis());
                gattPeripheral.setIsTarcking(false);
            } else {
                Log.d(TAG, "trackConnectionState: isTarcking == false");
                return;
            }
            HashMap<String, Object> objMap = new HashMap<>();
            objMap.put("bt_peripheral_service_device", address);
            objMap.put("bt_peripheral_service_connect_state", status);
            objMap.put("bt_peripheral_service_connect_from", gattPeripheral.isFromFound());
            connectTime = gattPeripheral.getEndTime() - gattPeripheral.getStartTime();
            objMap.put("bt_peripheral_service_connect_time", connectTime);
            Log.d(TAG, "trackConnectionState: state = " + status + "device = " + address + "connect time = " + connectTime);
            if (!track(objMap)) {
                Log.i(TAG, "trackConnectionState: faild");
            }
        } else if (peripheral instanceof MiuiSppPeripheral) {
            MiuiSppPeripheral gattPeripheral = (MiuiSppPeripheral) peripheral;
            if (gattPeripheral.isTarcking()) {
                gattPeripheral.setEndTime(System.currentTimeMillis());
                gattPeripheral.setIsTarcking(false);
            } else {
                Log.d(TAG, "trackConnectionState: isTarcking == false");
                return;
            }
        } else {
            Log.e(TAG, "trackConnectionState: gattPeripheral is null");
        }
    }

    /**
     * Starts an enable watch: sets the shared fields ThreadCheck polls and stamps the enable start
     * on the GATT peripheral, or else the SPP one. setCallback uses that stamp to work out the
     * elapsed time.
     */
    void noteEnableAppStartEvent(RegisterConfig activeConfig) {
        if (activeConfig != null) {
            mActiveConfig = activeConfig;
            mEnableAppTracking = true;
            if (activeConfig.gattPeripheral != null) {
                activeConfig.gattPeripheral.setEnableStartTime(System.currentTimeMillis());
                activeConfig.gattPeripheral.setIsEnableTarcking(true);
            } else if (activeConfig.sppPeripheral != null) {
                activeConfig.sppPeripheral.setEnableStartTime(System.currentTimeMillis());
                activeConfig.sppPeripheral.setIsEnableTarcking(true);
            } else {
                Log.e(TAG, "noteEnableAppStartEvent: gattPeripheral and sppPeripheral are null");
            }
        } else {
            Log.e(TAG, "noteEnableAppStartEvent: config is null");
        }
    }

    /**
     * The enable states sent in this class are 0 from setCallback with the elapsed ms, 1 on a
     * rate-limit rejection and 2 on a ThreadCheck timeout, the last two with time 0.
     */
    void trackEnableApp(String address, String packageName, int state, long time) {
        Log.d(TAG, "trackEnableApp: packageName = " + packageName + "device = " + address + "time = " + time);
        HashMap<String, Object> objMap = new HashMap<>();
        objMap.put("bt_peripheral_service_device", address);
        objMap.put("bt_peripheral_service_enable_app", packageName);
        objMap.put("bt_peripheral_service_enable_state", state);
        objMap.put("bt_peripheral_service_enable_consume", time);
        if (!track(objMap)) {
            Log.i(TAG, "trackConnectionState: faild");
        }
    }

    /**
     * Synchronized so the reflection cache is filled only once. The instance comes from
     * getInstance on a class loaded by name, and the track method is looked up again on each call.
     * If loading fails, mResult stays null and the next call tries again.
     */
    synchronized boolean track(Map<String, Object> objMap) {
        try {
            if (mResult == null) {
                mCls = Class.forName("com.android.bluetooth.ble.OneTrackInterfaceUtil");
                mMethod = mCls.getMethod("getInstance");
                mResult = mMethod.invoke(mCls);
            }
            Method methodTest = mCls.getMethod("track", String.class, Map.class);
            methodTest.invoke(mResult, "bt_peripheral_connect_service", objMap);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "track: class not found");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "track: failed " + e.toString());
            return false;
        }
    }

    /**
     * Death notification for an app's callback binder, linked by
     * RegisterConfig.setRegisterCallback.
     */
    private class AppDeathRecipient implements IBinder.DeathRecipient {
        private String packageName;

        public AppDeathRecipient(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void binderDied() {
            Log.d(TAG, this.packageName + " KILLED");
            // Drops the callbacks of all of the package's configs but keeps the configs, their
            // scan registration and stored entries. A restarted app can therefore attach a new
            // callback with setCallback.
            Vector<RegisterConfig> lastConfigs = getConfigsByPackageName(this.packageName);
            for (RegisterConfig deadConfig : lastConfigs) {
                if (deadConfig.gattPeripheral != null) {
                    deadConfig.gattPeripheral.setCallback(null);
                }
                if (deadConfig.sppPeripheral != null) {
                    deadConfig.sppPeripheral.setCallback(null);
                }
                deadConfig.callback = null;
            }
        }
    }

    /**
     * One registration: type 1 configs hold an SPP peripheral and type 2 configs a GATT
     * peripheral, as registerPCService and loadStoredConfigs set them.
     */
    class RegisterConfig {
        int type;
        String uuid;
        String action;
        String address;
        String packageName;
        IPCServiceEventCallback callback;
        MiuiGattPeripheral gattPeripheral;
        MiuiSppPeripheral sppPeripheral;
        /**
         * Kept next to callback so clearRegisterCallback can unlink the same recipient that was
         * linked.
         */
        IBinder.DeathRecipient deathRecipient;

        RegisterConfig(int type, String uuid, String action, String packageName, String address) {
            this.type = type;
            this.uuid = uuid;
            this.action = action;
            this.packageName = packageName;
            this.address = address;
        }

        /**
         * A null callback is ignored and leaves any earlier one in place. The previous callback is
         * not unlinked here; setCallback calls clearRegisterCallback first. If the binder is
         * already dead, linkToDeath throws RemoteException, which is printed while the callback
         * stays stored.
         */
        void setRegisterCallback(IPCServiceEventCallback cb) {
            if (cb == null) {
                return;
            }
            this.callback = cb;
            deathRecipient = new AppDeathRecipient(packageName);
            try {
                callback.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Safe to call with no callback set; it then only resets both fields to null.
         */
        void clearRegisterCallback() {
            if (callback != null) {
                callback.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            callback = null;
            deathRecipient = null;
        }

        void setGattPeripheral(MiuiGattPeripheral gattPeripheral) {
            this.gattPeripheral = gattPeripheral;
        }

        void setSppPeripheral(MiuiSppPeripheral sppPeripheral) {
            this.sppPeripheral = sppPeripheral;
        }

        /**
         * Lists the stored fields only; callback and peripherals are left out.
         */
        @Override
        public String toString() {
            String printString = "type = " + type + "\n" + "uuid = " + uuid
                    + "\n" + "action = " + action + "\n" + "address = " + address + "\n"
            + "packageName = " + packageName + "\n";
            return printString;
        }
    }

}
