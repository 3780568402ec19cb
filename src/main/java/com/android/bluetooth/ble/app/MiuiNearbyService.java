/*
 * Keeps its live instance and handler in static fields that onDestroy clears, so the static
 * getters return null once the service is gone. Binder calls pass through checkCallerPrivileged
 * before they touch settings, scan configs or connection records, and only with checkSign does the
 * signature check apply on top of the allow list. Clients registered by package are linked to
 * death and receive matching scan results through updateCallBack. Pop-up quiet times travel
 * through global settings as "address,millis" records, which takeStamp moves into the stamp maps
 * it shares with the controller.
 */
package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;
import com.android.bluetooth.ble.app.mihome.MiuiMiHomeConnectController;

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
    /**
     * Static so it outlives the instance; onDestroy resets it, along with the check count, so the
     * next instance polls from scratch.
     */
    private static boolean sEasyTetherStarted;
    private static boolean sUserUnlocked;
    private static int sCheckLyraReadyNumbers;

    private HandlerThread mHandlerThread;
    private EasyTetherCoreManager mEasyTetherCoreManager;
    private ScanManager mScanController;
    private MiuiNearbyReceiver mReceiver;
    private Object mMiHomeDownloadManager;
    private BluetoothAdapter mAdapter;
    /**
     * Maps package name to the AppConfig client; every read and write synchronizes on the map
     * itself.
     */
    private final HashMap mClientMap = new HashMap();
    private NearbyServiceBinder mBinder;
    private final MiuiAppCertUtil mAppCertUtil = MiuiAppCertUtil.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Set first so that the binder, and the handler built below, can find the instance through
        // the static getters.
        sNearbyService = this;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mScanController = ScanManager.getInstance(this);
        mMiHomeDownloadManager = InflectHelper.getMiuiMiHomeDownloadManager(this);
        mEasyTetherCoreManager = new EasyTetherCoreManager(this);
        mBinder = new NearbyServiceBinder(this, this, mEasyTetherCoreManager);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        sHandler = new NearbyServiceHandler(this, mHandlerThread.getLooper());
        // 100 is queued before 105, and the single handler thread runs them in order, so the list
        // and receiver setup precede the first lyra check.
        sHandler.sendEmptyMessage(100);
        sHandler.sendEmptyMessage(105);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Checked for null because the receiver exists only once message 100 has run.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // The core manager is torn down only if easy tether was started.
        if (mEasyTetherCoreManager != null && sEasyTetherStarted) {
            mEasyTetherCoreManager.onDestroy();
        }
        sEasyTetherStarted = false;
        sCheckLyraReadyNumbers = 0;
        if (mHandlerThread != null) {
            // quitSafely runs the messages already due and drops delayed ones such as the next
            // poll.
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
        // Does nothing after onDestroy, since the handler is then null.
        if (sHandler != null) {
            sHandler.sendMessage(sHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /** The plugin's device list manager (MiuiMiHomeDownloadManager) reloads its list. */
    public void fetchAndParseList() {
        InflectHelper.fetchAndParseList(mMiHomeDownloadManager);
    }

    public void ParseBtHalfOnResource() {
        InflectHelper.ParseBtHalfOnResource(mMiHomeDownloadManager);
    }

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mibt_third_app_scan");
        filter.addAction("mibt_third_app_scan_restart");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.intent.action.USER_UNLOCKED");
        // The new receiver replaces the one held in the field, which is the one onDestroy
        // unregisters.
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
        // Unlike the other accessors this one accepts a null service and then returns null.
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
        // resolveService returns null when no such service is installed, so this is true only
        // while the app and service are present.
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

    /**
     * Reads the same flag as isServiceReady and isEasyTetherStarted.
     */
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

    /** Bluetooth is restricted on this device (bluetooth_restricte_state): the API answers nothing. */
    static boolean isRestricted(MiuiNearbyService service) {
        // A missing setting counts as 0, meaning not restricted.
        return Settings.Global.getInt(service.getContentResolver(), "bluetooth_restricte_state", 0) == 1;
    }

    /** The nearby pop-ups run unless fast connect is disabled on this build. */
    static boolean isFeatureEnabled(MiuiNearbyService service) {
        return !SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
    }

    /** The caller is on the allow list and, when checkSign is set, signed as a trusted app (or system). */
    static boolean checkCallerPrivileged(MiuiNearbyService service, String packageName, boolean checkSign) {
        // Both a null package and a package off the allow list are refused and logged.
        if (packageName == null || !service.mAppCertUtil.isWhiteListApp(packageName)) {
            Log.e(TAG, "not allowed: " + packageName);
            return false;
        }
        // With checkSign false, the allow list alone decides.
        return !checkSign || service.mAppCertUtil.checkPermission(service.getPackageManager());
    }

    /** An app waits for its device: the app scan reports it to the callback, or starts the action. */
    static int setAppConfigFor(MiuiNearbyService service, AppConfig appConfig, String packageName,
            String address, String action) {
        // Returns -3 for a refused caller, before anything is stored or registered.
        if (!checkCallerPrivileged(service, packageName, true)) {
            return -3;
        }
        if (appConfig != null) {
            synchronized (service.mClientMap) {
                try {
                    // Linking to death lets NearbyServiceDeathRecipient, which gets the package
                    // and client, act when the client's process dies. If linking throws, the
                    // client is not stored, but the scan config below is still registered.
                    appConfig.asBinder().linkToDeath(new NearbyServiceDeathRecipient(service, packageName, appConfig), 0);
                    service.mClientMap.put(packageName, appConfig);
                } catch (RemoteException e) {
                    Log.e(TAG, "linkToDeath " + packageName, e);
                }
            }
        }
        // A null appConfig skips the client map and goes straight to the scan manager, whose
        // result is returned.
        return service.mScanController.ensureAppScanManager().registerScanConfig(appConfig, packageName, address, action);
    }

    static boolean clearConfig(MiuiNearbyService service, String packageName, boolean checkCaller) {
        // Passing checkCaller as false removes the package without the privilege check.
        if (checkCaller && !checkCallerPrivileged(service, packageName, true)) {
            return false;
        }
        synchronized (service.mClientMap) {
            service.mClientMap.remove(packageName);
        }
        return service.mScanController.ensureAppScanManager().removeScanConfig(packageName);
    }

    /** The app's action is started when its device connects (the connection listener of the V2 API). */
    static int setDeviceConfigFor(MiuiNearbyService service, String packageName, String address, String action) {
        if (!checkCallerPrivileged(service, packageName, true)) {
            return -3;
        }
        // The connection manager's result is returned as it comes back.
        return ThirdPartAppConnectionManager.getInstance(service.getApplicationContext())
                .addConnection(packageName, address, action);
    }

    boolean createBondWithoutDialog(String packageName, String address, int transport) {
        Log.d(TAG, "createBondWithoutDialog from " + packageName);
        // Bonds through the adapter with the given transport and returns createBond's answer;
        // false means the bond could not be started.
        return mAdapter.getRemoteDevice(address).createBond(transport);
    }

    static String getSettingValueFor(MiuiNearbyService service, String key, String packageName) {
        if (!checkCallerPrivileged(service, packageName, true)) {
            return null;
        }
        // The key is read as given from global settings, and null is returned both for a refused
        // caller and for a missing setting.
        return Settings.Global.getString(service.getContentResolver(), key);
    }

    static int getConfigValueFor(MiuiNearbyService service, String packageName, String key) {
        // Zero is returned both for a refused caller and for an unset key, so callers cannot tell
        // the two apart.
        return checkCallerPrivileged(service, packageName, false)
                ? Settings.Global.getInt(service.getContentResolver(), key, 0) : 0;
    }

    static int getConfigFlagFor(MiuiNearbyService service, String packageName, String key) {
        // Same as getConfigValueFor, but it reads secure settings.
        return checkCallerPrivileged(service, packageName, false)
                ? Settings.Secure.getInt(service.getContentResolver(), key, 0) : 0;
    }

    /** The MiHome pop-up switch (mihome_pop_switch), as the dialog service sets it. */
    static int setDialogSwitchFor(MiuiNearbyService service, String packageName, boolean on) {
        if (!checkCallerPrivileged(service, packageName, false)) {
            return 0;
        }
        // Writes 1 for on and 0 for off, and returns 1 once written.
        Settings.Global.putInt(service.getContentResolver(), "mihome_pop_switch", on ? 1 : 0);
        return 1;
    }

    boolean setDialogSwitchOnOff(int on, String packageName) {
        // Only 1 counts as on; any other value turns the switch off.
        return setDialogSwitchFor(this, packageName, on == 1) == 1;
    }

    /** A device id is its Bluetooth address, or the last 2 bytes of a combo device's Wi-Fi MAC (4 hex digits). */
    private static String toBluetoothAddress(String deviceId) {
        // An id of 4 characters or fewer is looked up in the controller's map and gives null when
        // absent.
        return deviceId.length() > 4 ? deviceId : (String) MiuiMiHomeConnectController.macBluetoothToWifi.get(deviceId);
    }

    /** The time the device's pop-up was closed (miui_nearby_delay_device): it stays quiet 5 minutes. */
    String getDeviceExitTimeStamp(String packageName, String deviceId) {
        if (!checkCallerPrivileged(this, packageName, false)) {
            return null;
        }
        // Any pending record in the setting is moved into the map before the lookup, so the latest
        // write is seen.
        takeStamp("miui_nearby_delay_device", MiuiMiHomeConnectController.mDeviceStamp);
        return (String) MiuiMiHomeConnectController.mDeviceStamp.get(toBluetoothAddress(deviceId));
    }

    int setDeviceExitTimeStamp(String packageName, String deviceId, String time) {
        if (!checkCallerPrivileged(this, packageName, false)) {
            return 0;
        }
        // Stored as "address,time", which is the shape takeStamp splits back apart.
        Settings.Global.putString(getContentResolver(), "miui_nearby_delay_device", toBluetoothAddress(deviceId) + "," + time);
        return 1;
    }

    /** The time the device's find pop-up was dismissed (miui_nearby_delay_find_device): quiet 2 minutes. */
    String getWifiMacIgnoreTime(String packageName, String wifiMac) {
        if (!checkCallerPrivileged(this, packageName, false)) {
            return null;
        }
        takeStamp("miui_nearby_delay_find_device", MiuiMiHomeConnectController.mDeviceIgnoreStamp);
        return (String) MiuiMiHomeConnectController.mDeviceIgnoreStamp.get(toBluetoothAddress(wifiMac));
    }

    boolean getWifiMacIgnore(String packageName, String wifiMac) {
        String stamp = getWifiMacIgnoreTime(packageName, wifiMac);
        // The stamp is epoch milliseconds; for example a stamp 60000 ms old is under 120000, so
        // the device is still ignored.
        return stamp != null && System.currentTimeMillis() - Long.parseLong(stamp) < 2 * 60 * 1000;
    }

    int setWifiMacIgnore(String packageName, String wifiMac) {
        String address = toBluetoothAddress(wifiMac);
        // A short id with no mapped address is refused, as is an unprivileged caller.
        if (address == null || !checkCallerPrivileged(this, packageName, false)) {
            return 0;
        }
        Settings.Global.putString(getContentResolver(), "miui_nearby_delay_find_device",
                address + "," + System.currentTimeMillis());
        return 1;
    }

    /** A pending "address,millis" record in the setting moves into the stamp map, as the MiHome controller does. */
    private void takeStamp(String key, HashMap stamps) {
        String value = Settings.Global.getString(getContentResolver(), key);
        // Only a value that splits into exactly two parts is taken; for example "addr,12345"
        // stores 12345 under addr.
        if (value != null && value.split(",").length == 2) {
            stamps.put(value.split(",")[0], value.split(",")[1]);
            // Blanking the setting afterwards means each record is moved only once.
            Settings.Global.putString(getContentResolver(), key, "");
        }
    }

    /** The device's pop-up was shown 3 times (4 without the time check): MiHome ignores it. */
    boolean getMiuiIgnoreDeviceList(String packageName, String deviceId) {
        if (!checkCallerPrivileged(this, packageName, false)) {
            return false;
        }
        // Ids longer than 4 characters are matched on deviceaddress, and shorter ones on wifimac.
        String address = deviceId.length() > 4 ? deviceId : null;
        String selection = address != null ? "deviceaddress = ?" : "wifimac = ?";
        int times = -1;
        try (Cursor cursor = getContentResolver().query(Uri.parse("content://com.android.bluetooth.ble.app.mihome.provider/mihome"),
                new String[]{"times"}, selection, new String[]{address != null ? address : deviceId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // The last row read sets times; with no rows, or when the query fails, times stays
                // -1 and the result is false.
                times = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        }
        // Three shows are needed normally and four when the time check is disabled.
        return times >= ("yes".equals(MiuiMiHomeConnectController.mDisableTimeCheck) ? 4 : 3);
    }

    /**
     * A fast connect scan result meant for an interconnect package (NearbyOnScanResult): the
     * package's client registered with setAppConfig hears of the device.
     */
    public void updateCallBack(int callbackType, ScanResult result, String packageName) {
        AppConfig client;
        synchronized (mClientMap) {
            // The client is read under the lock, but the binder call below runs outside it, so a
            // slow client cannot hold the map locked.
            client = (AppConfig) mClientMap.get(packageName);
        }
        if (client == null || result == null || result.getScanRecord() == null) {
            return;
        }
        try {
            // A RemoteException, such as one from a dead client, is logged and the result is
            // dropped.
            client.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        } catch (RemoteException e) {
            Log.e(TAG, "updateCallBack " + packageName + " type " + callbackType, e);
        }
    }
}
