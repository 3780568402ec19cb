/*
 * Exposes BLE device settings, scanning and system-notification registration to other apps through
 * the binder created in onCreate, with the private methods reached via the static call*
 * forwarders. Most entry points first run checkBluetoothPermission or the ACCESS_BLE_SETTINGS
 * check; whitelisted calling packages skip the permission checks. Active scans are kept in
 * scanCallbacks, keyed by the caller's ParcelUuid, so a later stopScan or a client-death handler
 * can find the same wrapper. Notification calls go through sysNotificationManager, which stays
 * null until setNotificationHelper is called. Calling process names are passed to a background
 * HandlerThread for tracking.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.IScanDeviceCallback;
import miui.bluetooth.ble.ISystemNotificationCallback;
import miui.bluetooth.ble.ScanResult;

import com.android.bluetooth.ble.BleUtils;
import unlock.PropertyFactory;

public class MiBleDeviceManagerService extends Service
{
    private BluetoothAdapter bluetoothAdapter;
    private boolean useNotification = false;
    /**
     * Maps ParcelUuid to ScanDeviceSession; one LE scan per UUID, shared by all startScan calls
     * with that UUID.
     */
    private Map scanCallbacks = new HashMap();
    private Binder serviceBinder;
    private BleSettingsStore settings;
    private ServiceConnection serviceConnection = new AppServiceConnection(this);
    private IBleCallbackManager sysNotificationManager;
    private HandlerThread trackHandlerThread = null;
    private Handler trackHandler = null;

    /**
     * Posts the caller's process name to trackHandler before the lookup, so every query is
     * recorded even when the cache holds no result for the address.
     */
    private ScanResult getScanResult(String mac) {
        checkBluetoothPermission();
        // record the calling process on the tracking thread
        Message msg = Message.obtain();
        msg.what = 16;
        msg.obj = getCallingProcessName();
        trackHandler.sendMessage(msg);

        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
        return ScannedDeviceCache.getScanResult(bluetoothDevice);
    }

    /**
     * Returns the caller's process name: for a UID shared by several packages, it matches the
     * calling pid against the running processes; for a single package containing ':', it returns
     * the part before the colon. Every other path, including any exception, ends in an empty
     * string.
     */
    private String getCallingProcessName()
    {
        try {
            String[] pkg = getPackageManager().getPackagesForUid(Binder.getCallingUid());
            // An empty package array skips straight to the empty-string return instead of
            // throwing, unlike getCallingPackageName.
            if (pkg.length > 0) {
                if (pkg.length > 1) {
                    int callingPid = Binder.getCallingPid();
                    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        List<ActivityManager.RunningAppProcessInfo> appProcs = activityManager.getRunningAppProcesses();
                        if ((appProcs != null) && (appProcs.size() > 0))
                        for (ActivityManager.RunningAppProcessInfo app : appProcs) {
                            if (app.pid == callingPid) {
                                return app.processName;
                            }
                        }
                    }
                } else {
                    String procName = pkg[0];
                    if ((procName != null) && (procName.contains(":"))) {
                        return pkg[0].split(":")[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unset keys read as 0 because 0 is the default passed to the store.
     */
    private int getSettingInt(String device, String key)
    {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        return settings.getSettingInteger(device, key, 0);
    }

    private String getSettingString(String device, String key) {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        return settings.getSetting(device, key);
    }

    /**
     * The field is true when the global "useNotification" value is 0, and the method returns its
     * negation, so callers go on only when the global value is nonzero: a stored 1 gives field
     * false and return true.
     */
    private boolean updateUseNotification()
    {
        useNotification = (Settings.Global.getInt(getContentResolver(), "useNotification", 0) == 0);
        Log.d("MiBleDeviceManagerService", "mUseNotification = " + useNotification);
        return !useNotification;
    }

    /**
     * getCallingPackageName returns null for a shared UID, and pkg.equals(null) is false, so such
     * callers are never whitelisted.
     */
    private boolean isCallerAllowed()
    {
        String callingPkg = getCallingPackageName();
        for (String pkg : PermissionWhitelist.APP_PACKAGES) {
            if (pkg.equals(callingPkg)) {
                return true;
            }
        }
        return false;
    }

    private void startWorkerThread() {
        new Thread(new MiBleServiceRunnable(this)).start();
    }

    /**
     * Each device address and event key stores at most one owning package. If package A owns the
     * key and B asks, the result is false and nothing changes; if A asks again, or nobody owns it,
     * the caller's name is written and the store's write result is returned.
     */
    private boolean globalSettingHasDeviceAccess(String address, int event) {
        checkBluetoothPermission();
        String pkg = getCallingPackageName();
        String key = BleSettingsStore.eventKey(event);
        String storedPkg = settings.getSetting(address, key);
        if (!TextUtils.isEmpty(storedPkg) && !storedPkg.equals(pkg)) {
            return false;
        }
        return settings.setSetting(address, key, pkg);
    }

    /**
     * Returns false instead of throwing while sysNotificationManager is still null.
     */
    private boolean registerEventCallback(String device, int event, IBleEventCallback callback) {
        checkBluetoothPermission();
        if (sysNotificationManager != null) {
            return sysNotificationManager.registerBleEventCallback(device, event, callback);
        }
        return false;
    }

    private boolean registerSysNotification(String macAddress, String registerFlags, ISystemNotificationCallback serviceCallback)
    {
        checkBluetoothPermission();
        // Both conditions must pass: a manager must be set, and updateUseNotification must report
        // the global flag as nonzero.
        if ((sysNotificationManager == null) || (!updateUseNotification())) return false;

        return sysNotificationManager.registerSysNotificationService(macAddress, registerFlags, serviceCallback);
    }

    private boolean setSettingInt(String device, String key, int value) {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        boolean success = settings.setSettingInteger(device, key, value);
        if (!success)
            Log.e("MiBleDeviceManagerService", "Setting failed, key = " + key);
        return success;
    }

    private boolean setSettingString(String device, String key, String value) {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        return settings.setSetting(device, key, value);
    }

    /**
     * Fails fast unless the adapter exists and is STATE_ON. A second call with the same UUID only
     * swaps in the new callback on the existing session; its token, event and death recipient stay
     * those of the first call.
     */
    private boolean startScan(IBinder token, ParcelUuid parcelUuid, int event, IScanDeviceCallback scanCallback) {
        checkBluetoothPermission();
        if ((bluetoothAdapter == null) || (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)) {
            Log.e("MiBleDeviceManagerService", "Bluetooth is off!!");
            return false;
        }

        ScanDeviceSession session = (ScanDeviceSession)scanCallbacks.get(parcelUuid);
        if (session != null) {
            session.setCallback(scanCallback);
            return true;
        }

        ScanClientDeathRecipient deathHandler = new ScanClientDeathRecipient(this, parcelUuid);
        ScanDeviceSession scanWrapper = new LeScanCallbackWrapper(this, scanCallback, token, deathHandler, event);
        // The session goes into the map before linkToDeath and startLeScan, so the death
        // recipient, which is keyed by the same UUID, can find it.
        scanCallbacks.put(parcelUuid, scanWrapper);
        scanWrapper.linkToDeath();
        // The event number picks the service UUIDs that filter the LE scan.
        return bluetoothAdapter.startLeScan(PropertyFactory.getServiceUuids(event), scanWrapper);
    }

    /**
     * An unknown UUID is a no-op. The scan is stopped before the map entry is removed and the
     * death link is released.
     */
    private void stopScan(ParcelUuid parcelUuid) {
        checkBluetoothPermission();
        ScanDeviceSession scanDeviceSession = (ScanDeviceSession)scanCallbacks.get(parcelUuid);
        if (scanDeviceSession != null) {
            bluetoothAdapter.stopLeScan(scanDeviceSession);
            scanCallbacks.remove(parcelUuid);
            scanDeviceSession.unlinkToDeath();
        }
    }

    private boolean unregisterSysNotification(String registerFlag)
    {
        checkBluetoothPermission();
        if ((sysNotificationManager == null) || (!updateUseNotification())) return false;
        return sysNotificationManager.unRegisterSysNotificationService(registerFlag);
    }

    /**
     * Releases ownership of an address and event key: it returns true when nobody owns it, deletes
     * the entry when the caller owns it, and returns false when another package does.
     */
    private boolean globalSettingRequestCancelAccess(String address, int event) {
        checkBluetoothPermission();
        String curCallingAppPkg = getCallingPackageName();
        String settingContext = BleSettingsStore.eventKey(event);
        String storedAppPkg = settings.getSetting(address, settingContext);

        if (TextUtils.isEmpty(storedAppPkg)) {
            return true;
        }
        if (storedAppPkg.equals(curCallingAppPkg)) {
            return settings.deleteSetting(address, settingContext);
        }
        return false;
    }

    private boolean unregisterEventCallback(String device, int event, IBleEventCallback callback) {
        checkBluetoothPermission();
        if (sysNotificationManager != null) {
            return sysNotificationManager.unregisterBleEventCallback(device, event, callback);
        }
        return false;
    }

    /**
     * The order of checks: whitelist first, then ACCESS_BLE_SETTINGS. Only if that enforcement
     * throws does it fall back to platform Bluetooth permissions, chosen by this service's own
     * application targetSdkVersion, not the caller's. At 30 or below, all three legacy permissions
     * must be held; above 30, only BLUETOOTH_SCAN.
     */
    private void checkBluetoothPermission()
    {
        if (isCallerAllowed())
            return;
        try {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        } catch (Exception e) {
            if (getApplicationInfo().targetSdkVersion <= 30) {
                enforceCallingOrSelfPermission("android.permission.BLUETOOTH", "Need BLUETOOTH permission");
                enforceCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN", "Need BLUETOOTH_ADMIN permission");
                enforceCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION", "Need ACCESS_FINE_LOCATION permission");
            }
            else {
                enforceCallingOrSelfPermission("android.permission.BLUETOOTH_SCAN", "Need BLUETOOTH_SCAN permission");
            }
        }
    }

    private boolean deleteSettings(String device) {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        boolean success = settings.deleteDeviceSettings(device);
        if (!success) {
            Log.e("MiBleDeviceManagerService", "deleteSettings failed, device = " + device);
        }
        return success;
    }

    /**
     * The unlock device address is appended only when it is non-empty and not already present, so
     * it never shows up twice.
     */
    private List getBoundDevices()
    {
        checkBluetoothPermission();
        List list = settings.getAllDevices();
        String unlockAddress = BleSettingsStore.getUnlockAddress(this);
        Log.d("MiBleDeviceManagerService", "getBoundDevices  unlockDevice: " + unlockAddress);
        if ((!TextUtils.isEmpty(unlockAddress)) && (!list.contains(unlockAddress))) {
            list.add(unlockAddress);
        }
        return list;
    }

    /**
     * Throws when the UID maps to no package and returns null for a shared UID. Otherwise it cuts
     * any ":suffix", so "a.b:remote" becomes "a.b".
     */
    private String getCallingPackageName() {
    	  String[] packageNames = getPackageManager().getPackagesForUid(Binder.getCallingUid());
    	  if (packageNames.length <= 0)
    	    throw new RuntimeException("Get calling package name failed");
    	  if (packageNames.length > 1)
    	    return null;
    	  return packageNames[0].split(":")[0];
    }

    private Map getDeviceSettings(String device) {
        if (!isCallerAllowed()) {
            enforceCallingOrSelfPermission("miui.permission.ACCESS_BLE_SETTINGS", "permission error: must have permission miui.permission.ACCESS_BLE_SETTINGS");
        }
        return settings.getDeviceSettings2(device);
    }

    private String getSettingValue(String device, int event)
    {
        checkBluetoothPermission();
        String settingContext = BleSettingsStore.eventKey(event);
        return settings.getSetting(device, settingContext);
    }

    /**
     * Skips the permission check, unlike the other entry points, and gives false while the manager
     * is unset or the global flag is 0.
     */
    public boolean isRegistered(String address)
    {
        if ((sysNotificationManager == null) || (!updateUseNotification())) return false;
        return sysNotificationManager.isRegisted(address);
    }

    public void setSysNotificationCallback2(String key, ISystemNotificationCallback callback)
    {
        if (callback == null) return;
        if ((sysNotificationManager == null) || (!updateUseNotification())) return;
        sysNotificationManager.setSysNotificationCallback(key, callback);
        Log.d("MiBleDeviceManagerService", "setSysNotificationCallback()");
    }

    /**
     * Package-level static forwarders that let other classes in this package reach this service's
     * private fields and methods; each one just delegates.
     */
    static void setNotificationHelper(MiBleDeviceManagerService service, IBleCallbackManager manager) {
        service.sysNotificationManager = manager;
    }

    static Map getScanCallbacks(MiBleDeviceManagerService service) {
        return service.scanCallbacks;
    }

    static BluetoothAdapter getBluetoothAdapter(MiBleDeviceManagerService service) {
        return service.bluetoothAdapter;
    }

    static boolean callDeleteSettings(MiBleDeviceManagerService service, String device) {
        return service.deleteSettings(device);
    }

    static List callGetBoundDevices(MiBleDeviceManagerService service) {
        return service.getBoundDevices();
    }

    static Map callGetDeviceSettings(MiBleDeviceManagerService service, String device) {
        return service.getDeviceSettings(device);
    }

    static String callGetSettingValue(MiBleDeviceManagerService service, String device, int event) {
        return service.getSettingValue(device, event);
    }

    static ScanResult callGetRemoteScanResult(MiBleDeviceManagerService service, String device) {
        return service.getScanResult(device);
    }

    static int callGetSettingInt(MiBleDeviceManagerService service, String device, String key) {
        return service.getSettingInt(device, key);
    }

    static String callGetSettingString(MiBleDeviceManagerService service, String device, String key) {
        return service.getSettingString(device, key);
    }

    static boolean callHasDeviceAccess(MiBleDeviceManagerService service, String device, int event) {
        return service.globalSettingHasDeviceAccess(device, event);
    }

    static boolean callCheckDeviceOwner(MiBleDeviceManagerService service, String device, int event) {
        return service.globalSettingRequestCancelAccess(device, event);
    }

    static boolean callRegisterEventCallback(MiBleDeviceManagerService service, String device, int event, IBleEventCallback callback) {
        return service.registerEventCallback(device, event, callback);
    }

    static boolean callUnregisterEventCallback(MiBleDeviceManagerService service, String device, int event, IBleEventCallback callback) {
        return service.unregisterEventCallback(device, event, callback);
    }

    static boolean callRegisterSysNotification(MiBleDeviceManagerService service, String device, String flags, ISystemNotificationCallback callback) {
        return service.registerSysNotification(device, flags, callback);
    }

    static boolean callUnregisterSysNotification(MiBleDeviceManagerService service, String flag) {
        return service.unregisterSysNotification(flag);
    }

    static boolean callSetSettingInt(MiBleDeviceManagerService service, String device, String key, int value) {
        return service.setSettingInt(device, key, value);
    }

    static boolean callSetSettingString(MiBleDeviceManagerService service, String device, String key, String value) {
        return service.setSettingString(device, key, value);
    }

    static boolean callStartScan(MiBleDeviceManagerService service, IBinder token, ParcelUuid uuid, int event, IScanDeviceCallback callback) {
        return service.startScan(token, uuid, event, callback);
    }

    static void callStopScan(MiBleDeviceManagerService service, ParcelUuid uuid) {
        service.stopScan(uuid);
    }

    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    /**
     * Order matters: the adapter check aborts creation early, and trackHandler must exist before
     * any binder call reaches getScanResult. The settings store is built and reset before the
     * worker thread starts and before the app service is bound.
     */
    public void onCreate() {
        super.onCreate();
        BleUtils.migrateDataIfNecessary(this);
        serviceBinder = new MiBleManagerBinder(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new RuntimeException("Bluetooth is not support on this device");
        }
        trackHandlerThread = new HandlerThread("TrackDataHandlerThread");
        trackHandlerThread.start();
        Looper looper = trackHandlerThread.getLooper();
        trackHandler = new PackageRecordHandler(looper, this);
        settings = new BleSettingsStore(this);
        // Called on every service creation, before any binder call can read settings.
        settings.reset();
        startWorkerThread();
        try {
            Intent intent = new Intent(this, MiuiBleAppService.class);
            boolean bindSuccess = bindService(intent, serviceConnection, 1);
            Log.d("MiBleDeviceManagerService", "bind service: " + String.valueOf(bindSuccess));
        } catch (Exception exception) {
            Log.e("MiBleDeviceManagerService", "bind service exception: ", exception);
        }

        // Initialises the cached flag; the return value is ignored here.
        updateUseNotification();
    }

    public void onDestroy() {
        super.onDestroy();
        // The store is closed first; the tracking thread is quit, and the field is nulled so a
        // repeated destroy skips it.
        settings.close();
        if (trackHandlerThread != null) {
            trackHandlerThread.quit();
            trackHandlerThread = null;
        }
        unbindService(serviceConnection);
    }
}
