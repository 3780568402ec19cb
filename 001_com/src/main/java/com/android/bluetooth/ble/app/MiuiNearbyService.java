package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;

import java.util.HashMap;

/**
 * The nearby service (version 1). It hosts easy tether: its handler (NearbyServiceHandler) polls
 * for the trusted-device (lyra) service every 5 s (message 105), then starts the
 * EasyTetherCoreManager (101) and forwards the prompts' and clients' requests to it (102 to 104).
 * Message 100 reloads the device list and the half-on resources and registers the receiver of the
 * scan alarms, ACL changes and the user unlock (MiuiNearbyReceiver).
 */
public class MiuiNearbyService extends Service {
    private static final String TAG = "MiuiNearbyService";
    private static MiuiNearbyService sNearbyService;
    private static Handler sHandler;
    private static boolean sEasyTetherStarted;
    private static boolean sUserUnlocked;
    private static int sCheckLyraReadyNumbers;

    private HandlerThread mHandlerThread;
    private EasyTetherCoreManager mEasyTetherCoreManager;
    private ScanManager mScanController;
    private MiuiNearbyReceiver mReceiver;
    private Object mMiHomeDownloadManager;
    private BluetoothAdapter mAdapter;
    private final HashMap mClientMap = new HashMap();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        sNearbyService = this;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mScanController = ScanManager.getInstance(this);
        mMiHomeDownloadManager = InflectHelper.getMiuiMiHomeDownloadManager(this);
        mEasyTetherCoreManager = new EasyTetherCoreManager(this);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        sHandler = new NearbyServiceHandler(this, mHandlerThread.getLooper());
        sHandler.sendEmptyMessage(100);
        sHandler.sendEmptyMessage(105);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The version 1 API binder (NearbyServiceBinder) joins with its AIDL stub.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mEasyTetherCoreManager != null && sEasyTetherStarted) {
            mEasyTetherCoreManager.onDestroy();
        }
        sEasyTetherStarted = false;
        sCheckLyraReadyNumbers = 0;
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        sHandler = null;
        sNearbyService = null;
        super.onDestroy();
    }

    public static MiuiNearbyService getNearbyService() {
        return sNearbyService;
    }

    static MiuiNearbyService getInstance() {
        return sNearbyService;
    }

    public static Handler getHandler() {
        return sHandler;
    }

    /** Posts a message to the service's handler (NearbyServiceHandler). */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (sHandler != null) {
            sHandler.sendMessage(sHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /** The plugin's device list manager (MiuiMiHomeDownloadManager) reloads its list. */
    void fetchAndParseList() {
        InflectHelper.fetchAndParseList(mMiHomeDownloadManager);
    }

    void ParseBtHalfOnResource() {
        InflectHelper.ParseBtHalfOnResource(mMiHomeDownloadManager);
    }

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mibt_third_app_scan");
        filter.addAction("mibt_third_app_scan_restart");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.intent.action.USER_UNLOCKED");
        mReceiver = new MiuiNearbyReceiver(this);
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    static MiuiNearbyReceiver getReceiver(MiuiNearbyService service) {
        return service.mReceiver;
    }

    static EasyTetherCoreManager getEasyTetherCoreManager(MiuiNearbyService service) {
        return service.mEasyTetherCoreManager;
    }

    static ScanManager getScanController(MiuiNearbyService service) {
        return service == null ? null : service.mScanController;
    }

    static BluetoothAdapter getBluetoothAdapter(MiuiNearbyService service) {
        return service.mAdapter;
    }

    static HashMap getClientMap(MiuiNearbyService service) {
        return service.mClientMap;
    }

    /** The trusted-device (lyra) service of the interconnect app is installed. */
    static boolean isLyraServiceFound(MiuiNearbyService service) {
        Intent intent = new Intent();
        intent.setClassName("com.xiaomi.mi_connect_service", "com.xiaomi.continuity.networking.service.NetworkingService");
        return service.getPackageManager().resolveService(intent, 0) != null;
    }

    static boolean isEasyTetherStarted() {
        return sEasyTetherStarted;
    }

    static void setEasyTetherStarted(boolean started) {
        sEasyTetherStarted = started;
    }

    /** Easy tether runs: clients' requests are handled at once, not after 15 s. */
    static boolean isServiceReady() {
        return sEasyTetherStarted;
    }

    static boolean isReady() {
        return sEasyTetherStarted;
    }

    static void setUserUnlocked(boolean unlocked) {
        sUserUnlocked = unlocked;
    }

    /** Once the user is unlocked the lyra service has started if it ever will: the poll ends after 11 checks. */
    static boolean isLyraCheckLimited() {
        return sUserUnlocked;
    }

    static int getCheckLyraReadyNumbers() {
        return sCheckLyraReadyNumbers;
    }

    static void setCheckLyraReadyNumbers(int count) {
        sCheckLyraReadyNumbers = count;
    }
}
