/*
 * Hosts the nearby scan binder and the helpers it delegates to. onCreate publishes the instance
 * statically, builds the binder and helpers, starts a handler thread and queues setup messages 100
 * and 101, then registers the plugin update receiver. The binder goes through the static entry
 * points. These check the caller with isCallerAllowed, and in some cases the Bluetooth adapter,
 * before passing work to ScanServiceHelper, ThirdPartAppConnectionManager or MiuiForXiaoAiManager.
 * A plugin update service is created on its own thread at the first update intent and torn down by
 * stopUpdateService. onDestroy unregisters the receivers, quits the threads and clears the static
 * instance.
 */
package com.android.bluetooth.ble.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import app.bridenex.BrideNexBroadcastManager;
import com.android.bluetooth.ble.app.plugin.MiuiPluginService;

/**
 * The nearby scan service (version 2): other apps bind it through IMiuiNearbyApiServiceV2
 * (NearbyApiService) to have Xiaomi devices scanned for them. Scan configs go to the third-party
 * scan helper (ScanServiceHelper), the voice assistant's scan to MiuiForXiaoAiManager.
 */
public class MiuiNearbyServiceV2 extends Service {
    private static final String TAG = "MiuiNearbyServiceV2";
    /**
     * Set in onCreate and cleared in onDestroy, so the static getters return null while the
     * service is not running.
     */
    private static MiuiNearbyServiceV2 sNearbyService;

    MiuiAppCertUtil util;
    private NearbyApiService mBinder;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private ScanServiceHelper mScanManager;
    private ScanActionReceiver mScanReceiver;
    private ServiceBroadcastReceiver mUpdateReceiver;
    private MiuiForXiaoAiManager mXiaoAiScanManager;
    private ThirdPartAppConnectionManager mConnectionManager;
    private int mMiuiVersion;
    public BrideNexBroadcastManager mBrideNexBroadcastManager;
    HeadsetIconShowManager mHeadsetIconShowManager;
    private MiuiPluginService mUpdateService;
    private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;
    /**
     * Incremented before each update intent is handed over, so the first onStartCommand gets start
     * id 1.
     */
    private int mUpdateStartId;

    public static MiuiNearbyServiceV2 getNearbyService() {
        return sNearbyService;
    }

    /** The running service, as the context its helpers are created with. */
    public static MiuiNearbyServiceV2 getContext() {
        return sNearbyService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Published before the helpers are built, so static lookups see the running instance from
        // this point on.
        sNearbyService = this;
        util = MiuiAppCertUtil.getInstance();
        mMiuiVersion = BluetoothUtil.getMiuiVersion();
        // Created once per service instance; onBind hands this same object to every client.
        mBinder = new NearbyApiService(this, this);
        mScanManager = ScanServiceHelper.getInstance(getApplicationContext());
        mConnectionManager = ThirdPartAppConnectionManager.getInstance(getApplicationContext());
        mHandlerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started.
        mHandlerThread.start();
        // 100 sets up the scan alarm receiver, the voice assistant scan manager and the headset
        // icon manager; 101 the offline-find broadcast manager.
        mHandler = new NearbyServiceHandler2(this, mHandlerThread.getLooper());
        mHandler.sendEmptyMessage(100);
        // Both messages run later on the handler thread, so mScanReceiver and mXiaoAiScanManager
        // may still be null right after onCreate; startXiaoAiScan returns -1 in that window.
        mHandler.sendEmptyMessage(101);
        // The plugin update requests reach the update service hosted here.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.xiaomi.bluetooth.UPDATE_PLUGINS");
        updateFilter.addAction("com.xiaomi.bluetooth.CHECK_VERISON_INFO");
        updateFilter.addAction("com.xiaomi.bluetooth.REFRESH_VERSION_INFO");
        mUpdateReceiver = new ServiceBroadcastReceiver(this);
        // Only senders holding BLUETOOTH_PRIVILEGED are delivered to this receiver, and it is
        // exported so broadcasts from other apps can reach it.
        registerReceiver(mUpdateReceiver, updateFilter, "android.permission.BLUETOOTH_PRIVILEGED", null,
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the single binder built in onCreate.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Each receiver is unregistered only if it was registered, then nulled so it is never
        // unregistered twice.
        if (mScanReceiver != null) {
            unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
            mUpdateReceiver = null;
        }
        if (mXiaoAiScanManager != null) {
            mXiaoAiScanManager.release();
        }
        if (mHandlerThread != null) {
            // quitSafely lets messages already due finish and drops later ones, so pending setup
            // work may not run once the service is gone.
            mHandlerThread.quitSafely();
        }
        // The plugin update service and its thread end together with the service.
        stopUpdateService();
        sNearbyService = null;
        super.onDestroy();
    }

    /**
     * The base plugin update service (MiuiPluginService) runs inside this service on its own thread:
     * the first update intent starts it, later ones reach it as message 101 of the update handler.
     */
    void startUpdateService(Intent intent) {
        // Built lazily on the first intent. stopUpdateService nulls mUpdateHandler, so a later
        // intent builds a fresh thread and service.
        if (mUpdateHandler == null) {
            mUpdateThread = new HandlerThread("MiuiPluginUpdate");
            mUpdateThread.start();
            mUpdateService = new MiuiPluginService(this, this);
            // onCreate2 runs before any onStartCommand, because start commands only arrive through
            // the handler created after it.
            mUpdateService.onCreate2();
            mUpdateHandler = new Handler(mUpdateThread.getLooper(), message -> {
                // The null check drops a message still queued after stopUpdateService has released
                // the service.
                if (message.what == 101 && mUpdateService != null) {
                    mUpdateService.onStartCommand((Intent) message.obj, 0, ++mUpdateStartId);
                }
                return true;
            });
        }
        // Every intent, the first included, goes through the handler, so onStartCommand always
        // runs on the update thread and not on the caller's.
        mUpdateHandler.obtainMessage(101, 0, 0, intent).sendToTarget();
    }

    /** The plugin's own update service runs: the base one hosted here ends. */
    public void stopUpdateService() {
        Log.d(TAG, "stopUpdateService");
        if (mUpdateService != null) {
            // The service is destroyed and nulled before its thread quits, so any message still
            // running finds null and skips.
            mUpdateService.onDestroy();
            mUpdateService = null;
        }
        if (mUpdateThread != null) {
            mUpdateThread.quitSafely();
            mUpdateThread = null;
        }
        // Clearing the handler lets the next startUpdateService start over.
        mUpdateHandler = null;
    }

    static Handler getUpdateHandler(MiuiNearbyServiceV2 service) {
        return service.mUpdateHandler;
    }

    /** Registers the receiver of the scan alarms (ScanServiceHelper's and the config manager's). */
    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mibt_third_app_scan_v2");
        filter.addAction("mibt_third_app_scan_restart_v2");
        mScanReceiver = new ScanActionReceiver(this);
        // The receiver is kept in mScanReceiver so onDestroy can unregister it.
        registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** A package removed: its voice assistant scan ends with it. */
    void checkXiaoaiScanCount(String packageName, boolean scanning) {
        // Read once into a local, so the checks and calls below all act on the same manager even
        // if the field is replaced.
        MiuiForXiaoAiManager manager = mXiaoAiScanManager;
        if (manager != null && manager.scanTarget != null && packageName != null
                && packageName.equals(manager.scanTarget.deviceName)) {
            Log.d(TAG, "checkXiaoaiScanCount: remove scan of " + packageName + " scanning " + scanning);
            manager.stopScan();
            manager.deleteScanTarget();
        }
    }

    /** Only allow-listed, signed (or system) callers may register scans. */
    private boolean isCallerAllowed(String packageName) {
        // A null package is refused before util is consulted; otherwise both the allow-list and
        // the permission check must pass.
        return packageName != null && util.isWhiteListApp(packageName) && util.checkPermission(getPackageManager());
    }

    private int registerScan(NearbyScanCallback callback, IMiuiNearbyScanCallbackParaV2 paraCallback,
            MiuiNearbyScanInfoV2 info) {
        // The checks run in a fixed order, giving -4 for missing arguments, -3 for a refused
        // caller and -19 when Bluetooth is off; for example, an allowed app with the adapter
        // disabled gets -19.
        if (info == null || (callback == null && paraCallback == null)) {
            return -4;
        }
        if (!isCallerAllowed(info.getPackageName())) {
            Log.e(TAG, "not allowed to scan: " + info.getPackageName());
            return -3;
        }
        if (!ScanServiceHelper.getAdapter(mScanManager).isEnabled()) {
            Log.d(TAG, "BT close, scan failed!");
            return -19;
        }
        // When both callbacks are given the plain one wins; the two static entry points below each
        // pass only one.
        return callback != null ? mScanManager.registerNearbyScan(callback, info)
                : mScanManager.registerNearbyCallback(paraCallback, info);
    }

    static int setScanConfig(MiuiNearbyServiceV2 service, NearbyScanCallback callback, MiuiNearbyScanInfoV2 info,
            String serviceName) {
        Log.d(TAG, "setScanConfig " + info + " for " + serviceName);
        // serviceName is used only in the log.
        return service.registerScan(callback, null, info);
    }

    static int setScanConfigWithPara(MiuiNearbyServiceV2 service, IMiuiNearbyScanCallbackParaV2 callback,
            MiuiNearbyScanInfoV2 info, String serviceName) {
        Log.d(TAG, "setScanConfigWithPara " + info + " for " + serviceName);
        return service.registerScan(null, callback, info);
    }

    static int startXiaoAiScan(MiuiNearbyServiceV2 service, NearbyScanCallback callback, ScanResultInfo config) {
        MiuiForXiaoAiManager manager = service.mXiaoAiScanManager;
        if (manager == null) {
            // -1 means the voice assistant manager has not been built yet.
            return -1;
        }
        return manager.registerScanTarget(callback, config);
    }

    static boolean clearScanConfig(MiuiNearbyServiceV2 service, String packageName, boolean checkCaller) {
        // With checkCaller false the package's configs are removed without the allow-list check.
        if (checkCaller && !service.isCallerAllowed(packageName)) {
            return false;
        }
        return service.mScanManager.removeApp(packageName);
    }

    static boolean clearScanConfigById(MiuiNearbyServiceV2 service, String packageName, String carId,
            boolean checkCaller) {
        if (checkCaller && !service.isCallerAllowed(packageName)) {
            return false;
        }
        // packageName serves only the caller check; the removal is keyed by carId alone.
        return service.mScanManager.removeByCarId(carId);
    }

    static int setConnectionListenerConfig(MiuiNearbyServiceV2 service, String packageName, String address,
            String action) {
        // This entry always checks the caller and returns -3 on refusal, the same code
        // registerScan uses.
        if (!service.isCallerAllowed(packageName)) {
            return -3;
        }
        return service.mConnectionManager.addConnection(packageName, address, action);
    }

    static boolean clearConnectionConfig(MiuiNearbyServiceV2 service, String packageName, boolean checkCaller) {
        if (checkCaller && !service.isCallerAllowed(packageName)) {
            return false;
        }
        return service.mConnectionManager.removeConnection(packageName);
    }

    /** The caller reports its connection to a scanned device: the scan of that device pauses or resumes. */
    static void notifyConnectionStatus(MiuiNearbyServiceV2 service, String address, int status, String packageName) {
        Log.d(TAG, "notifyConnectionStatus " + status + " from " + packageName);
        if (!service.isCallerAllowed(packageName)) {
            // A refused caller's report is dropped with no result sent back.
            return;
        }
        for (Object info : NearbyScanConfigManager.findByAddress(address)) {
            // Every config found for the address gets the new state, keyed by its carId.
            service.mScanManager.setAppScanState(((MiuiNearbyScanInfoV2) info).getCarId(), status);
        }
    }

    static int getMiuiVersion(MiuiNearbyServiceV2 service) {
        return service.mMiuiVersion;
    }

    static MiuiForXiaoAiManager getScanController(MiuiNearbyServiceV2 service) {
        // getScanController and getXiaoAiScanManager return the same field; these static accessors
        // give the package's other classes access to private state.
        return service.mXiaoAiScanManager;
    }

    static ScanServiceHelper getScanManager(MiuiNearbyServiceV2 service) {
        return service.mScanManager;
    }

    static Handler getHandler(MiuiNearbyServiceV2 service) {
        return service.mHandler;
    }

    static ScanActionReceiver getScanReceiver(MiuiNearbyServiceV2 service) {
        return service.mScanReceiver;
    }

    static MiuiForXiaoAiManager getXiaoAiScanManager(MiuiNearbyServiceV2 service) {
        return service.mXiaoAiScanManager;
    }

    static void setXiaoAiScanManager(MiuiNearbyServiceV2 service, MiuiForXiaoAiManager manager) {
        // Replacing the manager changes what startXiaoAiScan and checkXiaoaiScanCount act on.
        service.mXiaoAiScanManager = manager;
    }
}
