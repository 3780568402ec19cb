/*
 * Manages Bluetooth LE scan targets registered by other apps. Each target pairs a package with a
 * device address, a service action and an optional binder callback, and is kept both in configs
 * and as a JSON array in shared preferences. registerScanConfig and loadSavedConfigs fill configs
 * and scanAddresses, buildScanFilters turns the addresses into filters, and the listener is asked
 * to start or stop scanning. The scan callback reaches private state through the static accessors
 * and reports matches through notifyDeviceFound, which calls the target's callback or starts the
 * app by intent. checkScanTimes limits how often an address may be reported, parking busy
 * addresses in tempScanAddresses until an alarm or resumeScanFor brings them back.
 */
package com.android.bluetooth.ble.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppScanManager {
    private Context context;
    private DeviceCallback listener;

    /**
     * configLock serializes each read-modify-write of the stored JSON so two edits don't overwrite
     * each other's result; scanLock is held while configs is searched.
     */
    private Object configLock = new Object();
    private Object scanLock = new Object();

    /**
     * In-memory targets; registerScanConfig returns -2 once five are held.
     */
    private ArrayList<ScanTarget> configs = new ArrayList<>();
    /**
     * Addresses in regular scanning, one filter each in buildScanFilters; every add is guarded by
     * a contains check, so entries stay unique.
     */
    private ArrayList<String> scanAddresses = new ArrayList<>();
    /**
     * Addresses taken out of regular scanning by suspendScanFor or by the hit limit in
     * checkScanTimes; buildTempScanFilters builds their filters.
     */
    private List<String> tempScanAddresses = new ArrayList<>();

    private ScanCallback scanCallback;
    private ScanSettings scanSettings;

    private HashMap callbackMap = new HashMap();
    /**
     * Per address, hit times in wall-clock milliseconds appended at the tail by checkScanTimes, so
     * the oldest sit at the head.
     */
    private HashMap<String, LinkedList> scanTimeRecords = new HashMap<>();
    private HashMap scanRecords = new HashMap();
    public static long lastResetTime = 0;

    public AppScanManager(Context context, DeviceCallback listener) {
        this.context = context;
        this.listener = listener;
        // Settings and callback are created once and handed out unchanged by getScanSettings and
        // getScanCallback.
        this.scanSettings = new ScanSettings.Builder().setScanMode(0).setCallbackType(1).build();
        // The callback gets this manager so it can use the static accessors below.
        this.scanCallback = new ThirdPartAppScanCallback(this);
    }

    public static void resetLastTime() {
        AppScanManager.lastResetTime = 0;
    }

    /**
     * Writes the target's current address and action into the stored entry with the same package
     * name. Commit happens only when a match is found, so with no match storage is left as it was.
     * An empty stored string makes the JSONArray constructor throw JSONException, which
     * registerScanConfig prints.
     */
    private void updateSavedConfig(ScanTarget targetScan) throws JSONException {
        synchronized(configLock) {
            SharedPreferences preferences = context.getSharedPreferences("ThirdPartConfig", 0);
            SharedPreferences.Editor edit = preferences.edit();
            String storedConfig = preferences.getString("ScanConfig", "");
            JSONArray jsonArray = new JSONArray(storedConfig);
            int i = 0;
            while (true) {
                if (i >= jsonArray.length()) {
                    break;
                }
                JSONObject tempObject = jsonArray.getJSONObject(i);
                if (targetScan.packageName.equals(tempObject.getString("app_package_name"))) {
                    tempObject.put("target_device_address", targetScan.deviceAddress);
                    tempObject.put("app_service_action", targetScan.serviceAction);
                    // commit writes synchronously, so storage is updated before configLock is
                    // released.
                    edit.putString("ScanConfig", jsonArray.toString());
                    edit.commit();
                    Log.d("MiuiThirdPartAppScanManager", "modify exist config : " + jsonArray.toString());
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Appends an entry without checking for one with the same package, so callers must rule that
     * out first; registerScanConfig does so through findConfigByPackage.
     */
    private void saveNewConfig(ScanTarget targetScan) throws JSONException {
        synchronized(configLock) {
            SharedPreferences preferences = context.getSharedPreferences("ThirdPartConfig", 0);
            SharedPreferences.Editor edit = preferences.edit();
            String storedConfig = preferences.getString("ScanConfig", "");
            JSONObject tempObject = new JSONObject();
            tempObject.put("app_package_name", targetScan.packageName);
            tempObject.put("target_device_address", targetScan.deviceAddress);
            tempObject.put("app_service_action", targetScan.serviceAction);
            JSONArray jsonArray = null;
            // An empty stored value starts a fresh array here instead of failing to parse.
            if (!TextUtils.isEmpty(storedConfig)) {
                jsonArray = new JSONArray(storedConfig);
            } else {
                jsonArray = new JSONArray();
            }
            jsonArray.put(tempObject);
            edit.putString("ScanConfig", jsonArray.toString());
            edit.commit();
            Log.d("MiuiThirdPartAppScanManager", "save new config : " + jsonArray.toString());
        }
    }

    /**
     * These static accessors let the scan callback created in the constructor reach this
     * instance's private state and helpers.
     */
    static DeviceCallback getListener(AppScanManager manager) {
        return manager.listener;
    }

    static Context getContext(AppScanManager manager) {
        return manager.context;
    }

    static HashMap getCallbackMap(AppScanManager manager) {
        return manager.callbackMap;
    }

    static HashMap getScanRecords(AppScanManager manager) {
        return manager.scanRecords;
    }

    static ArrayList getScanAddresses(AppScanManager manager) {
        return manager.scanAddresses;
    }

    static List configsForAddress(AppScanManager manager, String address) {
        return manager.findConfigsByAddress(address);
    }

    static ScanTarget configForPackage(AppScanManager manager, String packageName) {
        return manager.findConfigByPackage(packageName);
    }

    static boolean matchesFilter(AppScanManager manager, byte[] filterData, byte[] filterMask, byte[] deviceData) {
        return manager.matchFilter(filterData, filterMask, deviceData);
    }

    static void deliverDeviceFound(AppScanManager manager, ScanTarget scanTarget, ScanResult scanResult) {
        manager.notifyDeviceFound(scanTarget, scanResult);
    }

    /**
     * Removes only the first stored entry for the package, then writes the array back even when
     * nothing matched.
     */
    private void removeSavedConfig(String packageName) throws JSONException {
        synchronized(configLock) {
            SharedPreferences preferences = this.context.getSharedPreferences("ThirdPartConfig", 0);
            SharedPreferences.Editor edit = preferences.edit();
            String storedConfig = preferences.getString("ScanConfig", "");
            JSONArray jsonArray = new JSONArray(storedConfig);
            int i = 0;
            while (true) {
                if (i >= jsonArray.length()) {
                    break;
                }
                JSONObject tempObject = jsonArray.getJSONObject(i);
                if (packageName.equals(tempObject.getString("app_package_name"))) {
                    jsonArray.remove(i);
                    break;
                }
                i++;
            }
            edit.putString("ScanConfig", jsonArray.toString());
            edit.commit();
            Log.d("MiuiThirdPartAppScanManager", "after delete scan config : " + jsonArray.toString());
        }
    }

    /**
     * The break stops at the first target whose address matches, so the returned list holds at
     * most one target. It is a new list, so callers can iterate it after scanLock is released.
     */
    private List<ScanTarget> findConfigsByAddress(String address) {
        List<ScanTarget> configs = new ArrayList<>();
        synchronized(scanLock) {
            for(ScanTarget scanTarget : this.configs) {
                if(scanTarget.deviceAddress.equals(address)) {
                    configs.add(scanTarget);
                    break;
                }
            }
        }
        return configs;
    }

    /**
     * Linear search returning the first target for the package, or null; registerScanConfig uses
     * the result to choose between adding and updating.
     */
    private ScanTarget findConfigByPackage(String packageName) {
        synchronized(scanLock) {
            for (ScanTarget scanTarget : this.configs) {
                if(scanTarget.packageName.equals(packageName)) {
                    return scanTarget;
                }
            }
        }
        return null;
    }

    // Compares deviceData against filterData, restricted to the bits set in filterMask when one is given.
    private boolean matchFilter(byte[] filterData, byte[] filterMask, byte[] deviceData) {
        // Data shorter than the filter never matches, and only the first filterData.length bytes
        // are compared. An empty filter matches any non-null data. filterMask must be at least as
        // long as filterData, or indexing it throws.
        if (deviceData == null || deviceData.length < filterData.length) {
            return false;
        } else if (filterMask == null) {
            for (int i = 0; i < filterData.length; i++) {
                if (deviceData[i] != filterData[i]) {
                    return false;
                }
            }
            return true;
        } else {
            for (int i = 0; i < filterData.length; i++) {
                byte maskByte = filterMask[i];
                // Only bits set in the mask are compared: with filter {0x12, 0x34} and mask {0xFF,
                // 0x00}, data {0x12, 0x99} matches because the second byte is fully masked out.
                if ((deviceData[i] & maskByte) != (maskByte & filterData[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Delivers one match to its app, then records the hit for the rate limit and, except on
     * international builds, sends a tracking event.
     */
    private void notifyDeviceFound(ScanTarget scanTarget, ScanResult scanResult) {
        // Wall-clock and uptime milliseconds joined by a colon; the same string is logged and sent
        // with the intent.
        String timeStamp = String.valueOf(System.currentTimeMillis()) + ":" + String.valueOf(SystemClock.uptimeMillis());
        Log.d("MiuiThirdPartAppScanManager", "Notify : " + scanTarget.packageName + " Found : " + scanTarget.deviceAddress + " at: " + timeStamp);
        if (scanTarget.callback != null) {
            try {
                // A registered binder callback takes priority and receives the device, RSSI and
                // raw advertisement bytes; a RemoteException is logged and delivery is not
                // retried.
                scanTarget.callback.onDeviceFound(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
            } catch (RemoteException e) {
                Log.e("MiuiThirdPartAppScanManager", "onDeviceFound", e);
            }
        } else {
            try {
                // Without a callback the app is started by intent aimed at its own package and
                // action, carrying StartType 1, the ScanResult and the timestamp.
                Intent intent = new Intent();
                intent.setAction(scanTarget.serviceAction);
                intent.setPackage(scanTarget.packageName);
                intent.putExtra("StartType", 1);
                intent.putExtra("ScanResult", scanResult);
                intent.putExtra("TimeStamp", timeStamp);
                // A permission-guarded broadcast to a fixed system package first names the app
                // about to be started.
                Intent intent2 = new Intent("android.miuibluetooth.action.notifyappdevicefound");
                intent2.setPackage("com.miui.powerkeeper");
                intent2.putExtra("thirty_apps_start", scanTarget.packageName);
                intent2.putExtra("event", 9);
                this.context.sendBroadcast(intent2, "miui.permission.USE_INTERNAL_GENERAL_API");
                // The service start runs 300 ms after the broadcast through
                // ForegroundServiceStarter. new Handler() binds to the calling thread's Looper,
                // and on a thread without one it throws, which the catch below prints.
                new Handler().postDelayed(new ForegroundServiceStarter(this, intent, scanTarget), 300);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The hit is recorded on both delivery paths; once the limit is reached, this call parks
        // the address and sets the restart alarm.
        checkScanTimes(scanTarget.deviceAddress, true);
        try {
            if (!Build.IS_INTERNATIONAL_BUILD) {
                HashMap hashMap = new HashMap();
                BluetoothDevice device = scanResult.getDevice();
                if (device != null) {
                    hashMap.put("ot_bluetooth_device_name", device.getName());
                    hashMap.put("ot_macaddress", device.getAddress());
                }
                hashMap.put("nearby_packageName", scanTarget.packageName);
                hashMap.put("nearby_action", "deviceFound");
                OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", hashMap);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Only targets holding a binder callback get onScanStart; targets woken by intent get no start
     * or stop notice. A RemoteException from one app is logged and the loop goes on to the rest.
     */
    protected void notifyScanStart() {
        for (ScanTarget scanTarget : this.configs) {
            if (scanTarget.callback == null) {
                continue;
            } else {
                try {
                    scanTarget.callback.onScanStart();
                    Log.d("MiuiThirdPartAppScanManager", "onScanStart");
                } catch (RemoteException e) {
                    Log.e("MiuiThirdPartAppScanManager", "onScanStart", e);
                }
            }
        }
    }

    /**
     * Single-package form of notifyScanStart; unknown packages and targets without a callback are
     * ignored.
     */
    protected void notifyScanStartFor(String packageName) {
        ScanTarget scanTarget = findConfigByPackage(packageName);
        if (scanTarget != null) {
            if (scanTarget.callback == null) {
                return;
            }
            try {
                scanTarget.callback.onScanStart();
                Log.d("MiuiThirdPartAppScanManager", "onScanStart : " + packageName);
            } catch (RemoteException e) {
                Log.e("MiuiThirdPartAppScanManager", "onScanStart", e);
            }
        }
    }

    /**
     * Mirror of notifyScanStart for onScanStop, with the same skipping and error handling.
     */
    protected void notifyScanStop() {
        for (ScanTarget scanTarget : this.configs) {
            if (scanTarget.callback == null) {
                continue;
            } else {
                try {
                    scanTarget.callback.onScanStop();
                    Log.d("MiuiThirdPartAppScanManager", "onScanStop");
                } catch (RemoteException e) {
                    Log.e("MiuiThirdPartAppScanManager", "onScanStop", e);
                }
            }
        }
    }

    /**
     * Single-package form of notifyScanStop.
     */
    protected void notifyScanStopFor(String packageName) {
        ScanTarget scanTarget = findConfigByPackage(packageName);
        if (scanTarget != null) {
            if (scanTarget.callback == null) {
                return;
            }
            try {
                scanTarget.callback.onScanStop();
                Log.d("MiuiThirdPartAppScanManager", "onScanStop : " + packageName);
            } catch (RemoteException e) {
                Log.e("MiuiThirdPartAppScanManager", "onScanStop", e);
            }
        }
    }

    /**
     * Removes the target from storage first, then from scanAddresses and configs. If the stored
     * JSON can't be parsed, the in-memory state is kept and false is returned. stopScan runs
     * outside the lock and also for an unknown package, which still returns true.
     */
    protected boolean removeScanConfig(String packageName) {
        synchronized(scanLock) {
            ScanTarget scanTarget = findConfigByPackage(packageName);
            if (scanTarget != null) {
                try {
                    removeSavedConfig(packageName);
                    scanAddresses.remove(scanTarget.deviceAddress);
                    configs.remove(scanTarget);
                } catch (JSONException e) {
                    Log.e("MiuiThirdPartAppScanManager", "onScanConfigDelete", e);
                    return false;
                }
            }
        }
        this.listener.stopScan(packageName);
        return true;
    }

    /**
     * Adds or updates the package's target and starts scanning for deviceAddress. Returns -2 when
     * the target limit is hit, else 0; storage errors are only printed.
     */
    protected int registerScanConfig(AppConfig appConfig, String packageName , String deviceAddress, String action) {
        Log.d("MiuiThirdPartAppScanManager", "setThirdPartScanDevice");
        // The size check runs before the package lookup, so with five targets an update of an
        // existing package is refused as well.
        if (this.configs.size() > 4) {
            Log.e("MiuiThirdPartAppScanManager", "add too mush devices");
            return -2;
        } else {
            ScanTarget scanTarget = findConfigByPackage(packageName);
            if (scanTarget == null) {
                scanTarget = new ScanTarget(this, packageName, deviceAddress, action);
                scanTarget.setCallback(appConfig);
                this.configs.add(scanTarget);
                try {
                    saveNewConfig(scanTarget);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The old address leaves scanAddresses before the target is repointed, so a
                // changed address stops being scanned.
                scanAddresses.remove(scanTarget.deviceAddress);
                scanTarget.deviceAddress = deviceAddress;
                scanTarget.serviceAction = action;
                try {
                    updateSavedConfig(scanTarget);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A different callback object replaces the old one after releaseCallback; the same
                // object is kept unchanged.
                if (scanTarget.callback == null) {
                    scanTarget.setCallback(appConfig);
                } else if (scanTarget.callback != appConfig) {
                    scanTarget.releaseCallback();
                    scanTarget.setCallback(appConfig);
                }
            }
        }
        // A new address joins scanAddresses only if it passes the hit limit, but startScan is
        // asked either way. An address already scanned only gets an onScanStart notice for this
        // package.
        if (!scanAddresses.contains(deviceAddress)) {
            if (checkScanTimes(deviceAddress, false)) {
                scanAddresses.add(deviceAddress);
            }
            this.listener.startScan(packageName);
        } else {
            notifyScanStartFor(packageName);
        }
        try {
            // Tracking is skipped on international builds, and any failure is swallowed so it
            // never changes the return value.
            if (!Build.IS_INTERNATIONAL_BUILD) {
                HashMap hashMap = new HashMap();
                Calendar instance = Calendar.getInstance();
                hashMap.put("registration_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(instance.getTime()));
                hashMap.put("ot_macaddress", deviceAddress);
                hashMap.put("nearby_packageName", packageName);
                OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", hashMap);
            }
        } catch (Exception e2) {
        }
        return 0;
    }

    protected ScanCallback getScanCallback() {
        return this.scanCallback;
    }

    /**
     * One filter per address in scanAddresses, matching on device address only; an empty list
     * gives no filters.
     */
    protected List buildScanFilters() {
        ArrayList scanFilters = new ArrayList();
        Iterator it = this.scanAddresses.iterator();
        while (it.hasNext()) {
            scanFilters.add(new ScanFilter.Builder().setDeviceAddress((String) it.next()).build());
        }
        return scanFilters;
    }

    protected ScanSettings getScanSettings() {
        return this.scanSettings;
    }

    /**
     * Acts only for addresses some target uses. It parks the address, clears its hit history so
     * the limit starts fresh, and asks the listener to stop; any exception is printed.
     */
    public void suspendScanFor(String address) {
        try {
            if (!findConfigsByAddress(address).isEmpty()) {
                if (this.tempScanAddresses.indexOf(address) == -1) {
                    this.tempScanAddresses.add(address);
                }
                if (this.scanAddresses.contains(address)) {
                    this.scanAddresses.remove(address);
                }
                LinkedList linkedList = this.scanTimeRecords.get(address);
                if (linkedList != null) {
                    linkedList.clear();
                }
                this.listener.stopScan(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of suspendScanFor; clearing the hit history keeps a resumed address from being
     * parked again at once.
     */
    public void resumeScanFor(String address) {
        try {
            if (!findConfigsByAddress(address).isEmpty()) {
                if (this.tempScanAddresses.indexOf(address) != -1) {
                    this.tempScanAddresses.remove(address);
                }
                // The address moves back from the temporary list to the regular list.
                if (!this.scanAddresses.contains(address)) {
                    this.scanAddresses.add(address);
                }
                LinkedList linkedList = this.scanTimeRecords.get(address);
                if (linkedList != null) {
                    linkedList.clear();
                }
                this.listener.startScan(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters for the parked addresses, empty when none are parked.
     */
    public ArrayList buildTempScanFilters() {
        ArrayList scanFilters = new ArrayList();
        if (this.tempScanAddresses == null || this.tempScanAddresses.size() == 0) {
            return scanFilters;
        }
        Log.d("MiuiThirdPartAppScanManager", "temp scan device size =  " + this.tempScanAddresses.size());
        for (String address : this.tempScanAddresses) {
            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
        return scanFilters;
    }

    /**
     * Same address test as findConfigsByAddress without building a list.
     */
    protected boolean hasConfigForAddress(String address) {
        synchronized(scanLock) {
            for(ScanTarget scanTarget : this.configs) {
                if(scanTarget.deviceAddress.equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds configs from storage without calling setCallback, so loaded targets are reached by
     * intent until they register again. scanAddresses is not cleared, only extended with unseen
     * addresses. A malformed entry ends the loop, and the entries before it are kept.
     * onConfigsLoaded runs after the lock is released, even when nothing was stored.
     */
    protected void loadSavedConfigs() {
        Log.d("MiuiThirdPartAppScanManager", "loadSavedConfigDeviceList");
        synchronized(configLock) {
            this.configs.clear();
            String savedConfig = context.getSharedPreferences("ThirdPartConfig", 0).getString("ScanConfig", "");
            Log.d("MiuiThirdPartAppScanManager", "scan configs : " + savedConfig);
            if (!TextUtils.isEmpty(savedConfig)) {
                try {
                    JSONArray configArray = new JSONArray(savedConfig);
                    int i = 0;
                    while (true) {
                        if (i >= configArray.length()) {
                            break;
                        }
                        JSONObject tempObject = configArray.getJSONObject(i);
                        String tempAddress = tempObject.getString("target_device_address");
                        ScanTarget scanTarget = new ScanTarget(this, tempObject.getString("app_package_name"), tempAddress, tempObject.getString("app_service_action"));
                        this.configs.add(scanTarget);
                        if (!this.scanAddresses.contains(tempAddress)) {
                            this.scanAddresses.add(tempAddress);
                        }
                        i++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.listener.onConfigsLoaded();
    }

    /**
     * When a device a target uses disconnects, scanning is requested again: the address rejoins
     * scanAddresses if absent and under the hit limit, and startScan gets the package name.
     */
    protected void onDeviceDisconnected(String address) {
        Log.e("MiuiThirdPartAppScanManager", "DeviceDisconnected : " + address);
        if (hasConfigForAddress(address)) {
            for (ScanTarget scanTarget : findConfigsByAddress(address)) {
                if (!this.scanAddresses.contains(scanTarget.deviceAddress) && checkScanTimes(address, false)) {
                    this.scanAddresses.add(address);
                }
                this.listener.startScan(scanTarget.packageName);
            }
        }
    }

    /**
     * Does nothing unless context and the ScanManager instance are non-null. Otherwise it replaces
     * any pending restart alarm with an exact alarm that fires even in idle, millis from now on
     * the wall clock.
     */
    public void scheduleRestartAlarm(long millis) {
        ScanManager instance = ScanManager.getInstance(this.context);
        if (this.context != null && instance != null) {
            cancelRestartAlarm();
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
            Log.d("MiuiThirdPartAppScanManager", "Setting up alarm to for third app " + millis);
            Intent intent = new Intent("mibt_third_app_scan_restart");
            intent.setPackage("com.xiaomi.bluetooth");
            // Action, target package, request code and flags match those in cancelRestartAlarm, so
            // both build the same PendingIntent and cancel removes this alarm.
            alarmManager.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + millis, PendingIntent.getBroadcast(this.context, 0, intent, 301989888));
        }
    }

    public void cancelRestartAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        Log.d("MiuiThirdPartAppScanManager", "cancel alarm to for third app ");
        Intent intent = new Intent("mibt_third_app_scan_restart");
        intent.setPackage("com.xiaomi.bluetooth");
        alarmManager.cancel(PendingIntent.getBroadcast(this.context, 0, intent, 301989888));
    }

    // Keeps the hit times of each address from the last three minutes; at 12 hits the address
    // is moved to the temporary scan list and a restart alarm is scheduled.
    boolean checkScanTimes(String address, boolean record) {
        try {
            Log.d("MiuiThirdPartAppScanManager", "check times for " + address);
            // With now = 1,000,000 the cutoff is 820,000, and older stored times count as expired.
            long now = new Date().getTime();
            long time = now - 180000;
            // The first recording call for an address only creates an empty history, so that hit
            // is not counted. A check without record passes and changes nothing.
            if (this.scanTimeRecords == null || this.scanTimeRecords.size() == 0 || !this.scanTimeRecords.containsKey(address)) {
                if (record) {
                    if (this.tempScanAddresses.indexOf(address) != -1) {
                        this.tempScanAddresses.remove(address);
                    }
                    if (this.scanTimeRecords != null) {
                        LinkedList linkedList2 = new LinkedList();
                        this.scanTimeRecords.put(address, linkedList2);
                    }
                }
                Log.d("MiuiThirdPartAppScanManager", "new devices times check pass " + address);
                return true;
            }
            LinkedList linkedList = this.scanTimeRecords.get(address);
            Iterator it = linkedList.iterator();
            if (record) {
                // Pruning stops at the first recent time because older ones sit at the head. It
                // only happens when recording, so a check without record counts stale times too.
                while (it.hasNext() && ((Long) it.next()).longValue() < time) {
                    it.remove();
                }
            }
            // At 12 stored times the address is moved to the temporary list and its scan stopped.
            // Only a recording call also clears the history and sets the restart alarm for
            // 7,200,000 ms, two hours.
            if (linkedList.size() >= 12) {
                if (this.tempScanAddresses.indexOf(address) == -1) {
                    this.tempScanAddresses.add(address);
                }
                this.scanAddresses.remove(address);
                this.listener.stopScan(address);
                if (record) {
                    linkedList.clear();
                    ScanManager instance = ScanManager.getInstance(this.context);
                    if (context != null && instance != null) {
                        scheduleRestartAlarm(7200000);
                    }
                }
                Log.d("MiuiThirdPartAppScanManager", "times check failed " + address);
                return false;
            }
            // Under the limit, a recording call appends now and unparks the address; a
            // non-recording call falls through to the final return.
            if (record) {
                linkedList.addLast(Long.valueOf(now));
                if (this.tempScanAddresses.indexOf(address) != -1) {
                    this.tempScanAddresses.remove(address);
                }
                Log.d("MiuiThirdPartAppScanManager", "times < 13. size = " + linkedList.size());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and treated as a pass.
        return true;
    }

    /**
     * Returns the raw stored JSON, or an empty string when nothing is stored or the read fails.
     * The lock keeps it from interleaving with an edit made here.
     */
    public String dumpConfig() {
        synchronized (configLock) {
            try {
                return this.context.getSharedPreferences("ThirdPartConfig", Context.MODE_PRIVATE).getString("ScanConfig", "");
            } catch (Exception e) {
                Log.e("MiuiThirdPartAppScanManager", "dump failed " + e);
            }
            return "";
        }
    }
}
