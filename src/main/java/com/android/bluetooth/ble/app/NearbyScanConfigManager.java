/*
 * Keeps a registry of Bluetooth LE scan requests made by other apps, each keyed by a car id, and
 * mirrors it as a JSON array in shared preferences so that loadSavedConfigs can rebuild it later.
 * Active ids become ScanFilters through buildActiveScanFilters, and paused ids become ScanFilters
 * through buildScanFilters. When a result matches a registration, notifyDeviceFound delivers it by
 * broadcast, by service start, by a delayed start task, or through the registrant's binder or
 * callback. checkDetectionLimit counts recorded detections per id, and an id that reaches the
 * limit is moved from active to suppressed while an alarm is set to restart scanning later. All
 * state is static and shared, so setContext and setScanStateTracker must run before most methods,
 * because those methods dereference appContext and scanStateTracker without checking for null.
 */
package com.android.bluetooth.ble.app;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.PowerExemptionManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInstance. Every collection below is static, so all callers read
 * and mutate the same registry. Access is guarded by listLock for map walks and by configLock for
 * stored JSON; the id lists themselves are plain, unsynchronized collections.
 */
public class NearbyScanConfigManager {
    private static final String TAG = "MiuiNearbyScanConfigManager";

    /**
     * Assigned only by setContext. It stays null until then, and storage, alarms, broadcasts and
     * restriction lifting all call through it.
     */
    private static Context appContext;
    /**
     * Serialises every read-modify-write of the stored JSON string, so two writers cannot each
     * read the old array and overwrite the other's change.
     */
    private final Object configLock = new Object();
    /**
     * Guards walks over scanInfoMap in the finder and removal methods. It is static because the
     * map it protects is static.
     */
    private static final Object listLock = new Object();
    /**
     * Maps each car id to its registration. A second put with the same id replaces the earlier
     * entry, so there is at most one registration per id.
     */
    private static final ConcurrentHashMap scanInfoMap = new ConcurrentHashMap();
    /**
     * Ids that buildActiveScanFilters turns into filters. Membership is checked with contains
     * before most adds, so an id normally appears once.
     */
    private static final ArrayList activeScanIds = new ArrayList();
    /**
     * Ids that were paused, either by reaching the detection limit or by pauseScanFor.
     * buildScanFilters builds its filters from this list, and resuming or recording a fresh
     * detection removes the id again.
     */
    private static final List suppressedIds = new ArrayList();
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile NearbyScanConfigManager instance;
    private static final HashMap scanCache = new HashMap();
    /**
     * Set by setScanStateTracker. In the shown code it gets onSuccess(id) when an id leaves active
     * scanning, onError(id) when an id is added back or re-registered, and onCancel after a
     * reload.
     */
    private static ScanStateTracker scanStateTracker;
    /**
     * Maps an id to a LinkedList of Long wall-clock millis for its recorded detections. Entries
     * are added with addLast, so the oldest timestamp is at the head, and the pruning in
     * checkDetectionLimit depends on that order.
     */
    private static final HashMap detectionTimes = new HashMap();

    /**
     * Looks up the uid through PackageManager. An uninstalled package yields -1 after the stack
     * trace is printed, and that -1 is then passed on to the app-op call by removeAppRestriction.
     */
    private static int getPackageUid(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
            return appInfo.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Lifts background limits on the target app before it is woken: first a temporary power
     * allow-list entry, then an app-op mode for its uid. Any failure, such as a missing service or
     * an unknown package, is printed and swallowed, so callers always continue with delivery.
     */
    private void removeAppRestriction(String pkgName) {
        try {
            PowerExemptionManager pem = appContext.getSystemService(PowerExemptionManager.class);
            // Allow-list duration is 120000 ms, which is two minutes. The reason code and reason
            // text are passed through unchanged.
            pem.addToTemporaryAllowList(pkgName, 59, "pull car app to unlock car", 120000L);
            int uid = getPackageUid(appContext, pkgName);
            // Clears the binder caller identity so that the app-op change below is checked against
            // this process rather than against whichever client made the incoming call.
            long identity = Binder.clearCallingIdentity();
            AppOpsManager appOps = (AppOpsManager)appContext.getSystemService("appops");
            appOps.setMode(70, uid, pkgName, 0);
            Binder.restoreCallingIdentity(identity);
            Log.i(TAG, "removeAppRestrict : " + pkgName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Rewrites the stored array, replacing every entry whose stored car id equals info's id with a
     * fresh object built from info, and copying all other entries unchanged. An empty stored
     * string makes the JSONArray constructor throw. An entry without the car id key makes
     * getString throw. In both cases the catch logs the error and the whole update is dropped,
     * leaving storage as it was.
     */
    private void updateSavedConfig(MiuiNearbyScanInfoV2 info) throws JSONException {
        synchronized(this.configLock) {
            try {
                SharedPreferences prefs = appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
                SharedPreferences.Editor editor = prefs.edit();
                String saved = prefs.getString("MiuiNearbyScanInfoV2", "");
                JSONArray savedArray = new JSONArray(saved);
                JSONArray newArray = new JSONArray();
                // Walks a copy of the old array into newArray, so the order of entries is kept and
                // only the matching entry changes.
                for(int i = 0; i < savedArray.length(); ++i) {
                    JSONObject item = savedArray.getJSONObject(i);
                    if (item.getString("target_device_setCarID") != null) {
                        if (info.getCarId().equals(item.getString("target_device_setCarID"))) {
                            JSONObject updated = new JSONObject();
                            updated.put("target_device_setCarID", info.getCarId());
                            updated.put("target_device_address_v2", info.getDeviceAddress());
                            byte[] irk = info.getIrk();
                            if (irk != null) {
                                // The IRK is written as uppercase hex. loadSavedConfigs reverses
                                // this with hexToBytes.
                                updated.put("target_device_irk", bytesToHex(irk));
                            }
                            updated.put("target_device_address_type", info.getDeviceAddressType());
                            ParcelUuid uuid = info.getServiceUuid();
                            if (uuid != null) {
                                updated.put("target_device_uuid", uuid.toString());
                            }
                            ParcelUuid dataUuid = info.getServiceDataUuid();
                            if (dataUuid != null) {
                                updated.put("target_device_service_data_uuid", dataUuid.toString());
                            }

                            // Service data and its mask are written only when non-empty, so a
                            // zero-length array leaves the key absent rather than storing an empty
                            // string.
                            byte[] bytes = info.getServiceData();
                            if (bytes != null && bytes.length != 0) {
                                updated.put("target_device_service_data", bytesToHex(bytes));
                            }

                            bytes = info.getServiceDataMask();
                            if (bytes != null && bytes.length != 0) {
                                updated.put("target_device_service_data_mask", bytesToHex(bytes));
                            }

                            updated.put("target_device_manufacturerId", info.getManufacturerId());
                            bytes = info.getManufacturerData();
                            // Unlike the service-data fields, manufacturer data and its mask are
                            // written whenever they are non-null. An empty array is therefore
                            // stored as an empty string, which loadSavedConfigs skips on reload.
                            if (bytes != null) {
                                updated.put("target_device_manufacturerData", bytesToHex(bytes));
                            }
                            bytes = info.getManufacturerDataMask();
                            if (bytes != null) {
                                updated.put("target_device_manufacturerDataMask", bytesToHex(bytes));
                            }
                            updated.put("app_package_name_v2", info.getPackageName());
                            updated.put("app_service_action_v2", info.getServiceAction());
                            newArray.put(updated);
                        } else {
                            newArray.put(item);
                        }
                    }
                }
                // commit writes synchronously, so a later getString in any method sees the new
                // array at once.
                editor.putString("MiuiNearbyScanInfoV2", newArray.toString());
                editor.commit();
                Log.d(TAG, "modify exist config : " + savedArray.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }
    /**
     * Appends a new object for info to the stored array without checking for an existing entry
     * with the same id; registerScan and registerScanV2 choose between this method and
     * updateSavedConfig. The detection-limit call runs first and outside configLock. For an id
     * with no history it creates an empty history and removes the id from the suppressed list.
     */
    private void saveNewConfig(MiuiNearbyScanInfoV2 info) throws JSONException {
        checkDetectionLimit(info.getCarId(), true);
        synchronized(this.configLock) {
            try {
                SharedPreferences prefs = appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
                SharedPreferences.Editor editor = prefs.edit();
                String saved = prefs.getString("MiuiNearbyScanInfoV2", "");
                
                JSONArray array;
                // An empty or missing stored value starts a fresh array, because new JSONArray("")
                // would throw.
                if (!TextUtils.isEmpty(saved)) {
                    array = new JSONArray(saved);
                } else {
                    array = new JSONArray();
                }

                JSONObject config = new JSONObject();
                config.put("target_device_setCarID", info.getCarId());
                config.put("target_device_address_v2", info.getDeviceAddress());
                byte[] irk = info.getIrk();
                if (irk != null) {
                    config.put("target_device_irk", bytesToHex(irk));
                }
                config.put("target_device_address_type", info.getDeviceAddressType());
                
                ParcelUuid uuid = info.getServiceUuid();
                if (uuid != null) {
                    config.put("target_device_uuid", uuid.toString());
                }

                ParcelUuid dataUuid = info.getServiceDataUuid();
                if (dataUuid != null) {
                    config.put("target_device_service_data_uuid", dataUuid.toString());
                }

                byte[] bytes = info.getServiceData();
                if (bytes != null && bytes.length != 0) {
                    config.put("target_device_service_data", bytesToHex(bytes));
                }

                bytes = info.getServiceDataMask();
                if (bytes != null && bytes.length != 0) {
                    config.put("target_device_service_data_mask", bytesToHex(bytes));
                }

                config.put("target_device_manufacturerId", info.getManufacturerId());
                bytes = info.getManufacturerData();
                // Here, unlike updateSavedConfig, an empty manufacturer array leaves the key out
                // entirely.
                if (bytes != null && bytes.length != 0) {
                    config.put("target_device_manufacturerData", bytesToHex(bytes));
                }
                bytes = info.getManufacturerDataMask();
                if (bytes != null && bytes.length != 0) {
                    config.put("target_device_manufacturerDataMask", bytesToHex(bytes));
                }
                config.put("app_package_name_v2", info.getPackageName());
                config.put("app_service_action_v2", info.getServiceAction());
                array.put(config);
                editor.putString("MiuiNearbyScanInfoV2", array.toString());
                editor.commit();
                Log.d(TAG, "new config : " + array.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    /**
     * Checks whether the first data.length bytes of target equal data, optionally under a mask,
     * and ignores any extra bytes in target. For example, data {0x12,0x34}, mask {0xFF,0x00} and
     * target {0x12,0x99,0x01} match: byte 0 gives 0x12 on both sides, and byte 1 is masked to 0 on
     * both sides. A null target, or one shorter than data, returns false. Data must not be null,
     * and a mask, when present, must be at least data.length long.
     */
    private static boolean matchesMaskedData(byte[] data, byte[] mask, byte[] target) {
        if (target != null && target.length >= data.length) {
            int i;
            if (mask == null) {
                for(i = 0; i < data.length; ++i) {
                    if (target[i] != data[i]) {
                        return false;
                    }
                }

                return true;
            } else {
                for(i = 0; i < data.length; ++i) {
                    byte maskByte = mask[i];
                    // Both sides are masked with the same byte, so a 0x00 mask byte makes that
                    // position always match and a 0xFF mask byte requires exact equality.
                    if ((target[i] & maskByte) != (maskByte & data[i])) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Broadcasts the found app's package name, with event 9, to a fixed system package, and only
     * receivers holding the named permission get it. A null or empty package name sends nothing,
     * and any exception is printed and swallowed.
     */
    private void notifyPowerKeeper(String pkgName) {
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                Intent intent = new Intent("android.miuibluetooth.action.notifyappdevicefound");
                intent.setPackage("com.miui.powerkeeper");
                intent.putExtra("thirty_apps_start", pkgName);
                intent.putExtra("event", 9);
                appContext.sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
            }
        } catch (Exception ex) {
                ex.printStackTrace();
            return;
        }
    }

    /**
     * Reports a device-found event to the tracking utility on non-international builds only.
     * Device-describing fields are added only when the ScanResult carries a device, while the
     * package name and the action are always added. Any exception, including from the tracker
     * itself, is silently dropped so that it cannot interrupt delivery.
     */
    private void trackDeviceFound(MiuiNearbyScanInfoV2 info, ScanResult result) {
        try {
            if (!Build.IS_INTERNATIONAL_BUILD) {
                    HashMap map = new HashMap();
                    BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        map.put("ot_bluetooth_device_name", device.getName());
                        if (info.getDeviceAddress() != null && !"".equals(info.getDeviceAddress())) {
                            map.put("ot_macaddress", info.getDeviceAddress());
                        }
            
                        if (info.getServiceUuid() != null && !"00000000-0000-0000-0000-000000000000".equals(info.getServiceUuid())) {
                            map.put("ot_uuid", info.getServiceUuid().toString());
                        }
            
                        // A manufacturer id of -1 or 0 is left out of the report. The second test
                        // is the same as comparing the int with 0.
                        if (info.getManufacturerId() != -1 && !"0".equals(String.valueOf(info.getManufacturerId()))) {
                            map.put("ot_manufacturerId", String.valueOf(info.getManufacturerId()));
                        }
            
                        if (info.getManufacturerData() != null && !Arrays.equals(info.getManufacturerData(), new byte[0])) {
                            map.put("ot_manufacturerData", bytesToHex(info.getManufacturerData()));
                        }
                    }
            
                    map.put("nearby_packageName", info.getPackageName());
                    map.put("nearby_action", "deviceFound");
                    OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", map);
                }
            } catch (Exception ex) {
                return;
            }
    }

    /**
     * Static bridge that gives other classes in the package access to the private findByPackage
     * through the singleton.
     */
    static ArrayList queryByPackage(NearbyScanConfigManager manager, String packageName) {
        return manager.findByPackage(packageName);
    }

    static ScanStateTracker getScanStateTracker() {
        return scanStateTracker;
    }

    static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the live shared list, not a copy, so a caller that changes it changes the active set
     * directly.
     */
    static ArrayList getActiveScanIds() {
        return activeScanIds;
    }

    /**
     * Encodes each byte as two uppercase hex digits. For example, {0x0A, (byte)0xFF} gives "0AFF".
     * Null returns null and an empty array returns "".
     */
    static String bytesToHex(byte[] bytes) {
        if(bytes == null) {
            return null;
        } else {
            char[] hexDigit = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            char[] hexChars = new char[bytes.length * 2];

            for(int j = 0; j < bytes.length; ++j) {
                // Masking with 255 turns the signed byte into 0..255. Without it, 0xFF would be
                // -1, and -1 >>> 4 would index far outside the 16-entry table.
                int v = bytes[j] & 255;
                hexChars[j * 2] = hexDigit[v >>> 4];
                hexChars[j * 2 + 1] = hexDigit[v & 15];
            }

            return new String(hexChars);
        }
    }

    /**
     * Cancels any pending restart first, so at most one alarm is outstanding, then sets an exact
     * alarm that may fire in idle mode, delayMillis from now on the wall clock. The broadcast
     * targets the same package, action and request code that cancelScanRestart rebuilds, and that
     * match is what lets the cancel find this alarm.
     */
    public static void scheduleScanRestart(long delayMillis) {
        cancelScanRestart();
        AlarmManager mAlarmManager = (AlarmManager)appContext.getSystemService("alarm");
        Log.d("MiuiNearbyScanConfigManager", "Setting up alarm to for third app " + delayMillis);
        Intent intent = new Intent("mibt_third_app_scan_restart_v2");
        intent.setPackage("com.xiaomi.bluetooth");
        PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, intent, 301989888);
        mAlarmManager.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + delayMillis, pending);
    }

    /**
     * Builds a PendingIntent equal to the one used by scheduleScanRestart, with the same action,
     * package, request code and flags, so that AlarmManager.cancel removes that alarm. If no alarm
     * is pending, the cancel has no effect.
     */
    public static void cancelScanRestart() {
        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService("alarm");
        Log.d("MiuiNearbyScanConfigManager", "cancel alarm to for third app ");
        Intent intent = new Intent("mibt_third_app_scan_restart_v2");
        intent.setPackage("com.xiaomi.bluetooth");
        PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, intent, 301989888);
        alarmManager.cancel(pending);
    }

    /**
     * Decides whether scanId may keep scanning. It returns false once 12 or more detections sit in
     * its history. When record is true, it also prunes entries older than 180000 ms (three
     * minutes), then either appends the current time or, at the limit, clears the history and
     * schedules a restart. An id with no history always passes. Any exception returns true, so a
     * failure never blocks scanning.
     */
    static boolean checkDetectionLimit(String scanId, boolean record) {
        try {
            Log.d("MiuiNearbyScanConfigManager", "check times for " + scanId);
            boolean result = true;
            long currentTime = (new Date()).getTime();
            long threshold = currentTime - 180000L;
            // First sight of an id. With record set, it gets an empty history and is removed from
            // the suppressed list; the current call adds no timestamp, so this detection is not
            // counted.
            if (detectionTimes == null || detectionTimes.size() == 0 || !detectionTimes.containsKey(scanId)) {
                if (record) {
                    int index = suppressedIds.indexOf(scanId);
                    if (index != -1) {
                        suppressedIds.remove(scanId);
                    }

                    if (detectionTimes != null) {
                        detectionTimes.put(scanId, new LinkedList());
                    }
                }
                Log.d("MiuiNearbyScanConfigManager", "new devices times check pass " + scanId);
            } else {
                LinkedList history = (LinkedList) detectionTimes.get(scanId);
                Iterator it = history.iterator();
                // Pruning happens only when recording. A check with record false counts old
                // timestamps too, so it can fail on detections older than three minutes.
                if (record) {
                    while (it.hasNext()) {
                        long t = (Long) it.next();
                        // Stops at the first recent entry. This relies on timestamps being in
                        // ascending order, which addLast keeps.
                        if (t >= threshold) {
                            break;
                        }
                        it.remove();
                   }
                }
                // Example: detections were recorded at 0, 10, …, 110 s. A recording call at 120 s
                // prunes nothing, because the threshold is -60 s, and finds 12 entries, so the id
                // is suppressed. The same call at 200 s would first drop the entries before 20 s,
                // leaving 10, and would pass.
                if (history.size() >= 12) {
                    if (suppressedIds.indexOf(scanId) == -1) {
                        suppressedIds.add(scanId);
                    }
    
                    // Moves the id from active to suppressed scanning and tells the tracker it
                    // stopped. This happens whether or not the call records.
                    activeScanIds.remove(scanId);
                    scanStateTracker.onSuccess(scanId);
                    if (record) {
                        history.clear();
                        ScanServiceHelper helper = ScanServiceHelper.getInstance(appContext);
                        if (appContext != null && helper != null) {
                            // Restart alarm in 7200000 ms, which is two hours. It is scheduled
                            // only when recording and only if a helper instance is returned.
                            scheduleScanRestart(7200000L);
                        }
                    }
                    Log.d("MiuiNearbyScanConfigManager", "times check failed " + scanId);
                    result = false;
                } else {
                    if (record) {
                        // Below the limit, the detection is stored and the id leaves the
                        // suppressed list again.
                        history.addLast(currentTime);
                        int index = suppressedIds.indexOf(scanId);
                        if (index != -1) {
                            suppressedIds.remove(scanId);
                        }
                        Log.d("MiuiNearbyScanConfigManager", "times < 13. size = " + history.size());
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Drops every stored entry whose package equals pkgName and keeps the rest in order. An empty
     * stored string skips the write entirely. An entry without the package key makes getString
     * throw JSONException, which propagates and leaves storage unchanged.
     */
    private void removeConfigByPackage(String pkgName) throws JSONException {
        String routineTag = "MiuiNearbyScanConfigManager";
        synchronized (this.configLock) {
            SharedPreferences prefs = appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String saved = prefs.getString("MiuiNearbyScanInfoV2", "");
            Log.d(routineTag, new StringBuilder().append("deleteScanConfigById ").append(saved).toString());
            if (!"".equals(saved)) {
                JSONArray savedArray = new JSONArray(saved);
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < savedArray.length(); i += 1) {
                    JSONObject jSONObject = savedArray.getJSONObject(i);
                    String packageName = jSONObject.getString("app_package_name_v2");
                    if (packageName != null && !packageName.equals(pkgName)) {
                        newArray.put(jSONObject);
                    }
                }
                editor.putString("MiuiNearbyScanInfoV2", newArray.toString());
                editor.commit();
           }
        }
    }

    /**
     * Drops the stored entries whose car id equals carId. There is no empty check here, so an
     * empty stored string makes the JSONArray constructor throw JSONException to the caller, and
     * nothing is written.
     */
    private void removeConfigById(String carId) throws JSONException {
        String routineTag = "MiuiNearbyScanConfigManager";
        synchronized (this.configLock) {
            SharedPreferences prefs = appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String saved = prefs.getString("MiuiNearbyScanInfoV2", "");
            Log.d(routineTag, "deleteScanConfigById " + saved);

            JSONArray savedArray = new JSONArray(saved);
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < savedArray.length(); i += 1) {
                JSONObject jsonObject = savedArray.getJSONObject(i);
                String id = jsonObject.getString("target_device_setCarID");
                if (id != null && !id.equals(carId)) {
                    newArray.put(jsonObject);
                }
            }
            editor.putString("MiuiNearbyScanInfoV2", newArray.toString());
            editor.commit();
        }
    }

    /**
     * Returns the manufacturer id of every registration. Duplicates and -1 values are kept, so the
     * list size equals the number of entries.
     */
    public static ArrayList getManufacturerIds() {
        ArrayList iDs = new ArrayList();
        synchronized(listLock) {
            for (Object o : scanInfoMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getValue() != null) {
                    iDs.add(((MiuiNearbyScanInfoV2) entry.getValue()).getManufacturerId());
                }
            }
        }
        return iDs;
    }

    /**
     * Lazy, double-checked creation. The volatile field and the second null check under the lock
     * ensure that only one instance is ever assigned.
     */
    public static NearbyScanConfigManager getInstance() {
        if(instance == null) {
            synchronized(ScanServiceHelper.class) {
                if(instance == null) {
                    instance = new NearbyScanConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns all registrations whose device address equals the argument, compared exactly and
     * case-sensitively. Null or empty input returns null rather than an empty list, so callers
     * must check for both.
     */
    public static ArrayList findByAddress(String address) {
        if (address != null) {
            if(address.equals("")) {
                return null;
            } else {
                synchronized(listLock) {
                    ArrayList result = new ArrayList();
                    for (Object entryObject : scanInfoMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) entry.getValue();
                    if(info == null) {
                        return null;
                    }

                    String infoAddress = info.getDeviceAddress();
                    if(infoAddress != null && infoAddress.equals(address)) {
                            result.add((MiuiNearbyScanInfoV2) entry.getValue());
                        }
                    }
                    return result;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Finds a registration by comparing each value's car id rather than looking up the map key,
     * and returns the first match. Null, empty or unknown ids give null.
     */
    private MiuiNearbyScanInfoV2 findByCarId(String carId) {
        if (carId != null) {
            if(carId.equals("")) {
                return null;
            } else {
                synchronized(listLock) {
                    for (Object entryObject : scanInfoMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) entry.getValue();
                        if(info == null) {
                            return null;
                        }

                        String infoCarId = info.getCarId();
                        if(infoCarId != null && infoCarId.equals(carId)) {
                            return (MiuiNearbyScanInfoV2) entry.getValue();
                         }
                     }
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Collects every registration with exactly this manufacturer id. There is no sentinel
     * handling, so passing -1 returns all entries stored with -1.
     */
    public static ArrayList findByManufacturerId(int manuID) {
        synchronized(listLock) {
            ArrayList list = new ArrayList();

            for (Object entryObject : scanInfoMap.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                if (((MiuiNearbyScanInfoV2) entry.getValue()).getManufacturerId() == manuID) {
                    list.add((MiuiNearbyScanInfoV2) entry.getValue());
                }
            }
            return list;
        }
    }

    /**
     * Every registration must have a non-null packageName, because equals is called on the field
     * directly. The returned list is new, but it holds the shared registration objects.
     */
    private ArrayList findByPackage(String packageName) {
        ArrayList list = new ArrayList();
        synchronized(listLock) {
            for (Object entryObject : scanInfoMap.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;
                if (((MiuiNearbyScanInfoV2) entry.getValue()).packageName.equals(packageName)) {
                    list.add((MiuiNearbyScanInfoV2) entry.getValue());
                }
            }
            return list;
        }
    }

    /**
     * Matches registrations whose service-data UUID equals parcelUuid and whose stored service
     * data matches the given bytes under the stored mask, as done by matchesMaskedData. Entries
     * without a UUID or without data are skipped.
     */
    public static ArrayList findByServiceData(ParcelUuid parcelUuid, byte[] serviceData) {
        synchronized (listLock) {
            ArrayList<MiuiNearbyScanInfoV2> infoList = new ArrayList();
            for (Object obj : scanInfoMap.entrySet()) {
                MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) ((Map.Entry) obj).getValue();
                if (info != null) {
                    ParcelUuid uuid = info.getServiceDataUuid();
                    byte[] data = info.getServiceData();
                    byte[] mask = info.getServiceDataMask();
                    if (uuid != null && uuid.equals(parcelUuid) && data != null && matchesMaskedData(data, mask, serviceData)) {
                        infoList.add(info);
                    }
                } else {
                    return infoList;
                }
            }
            return infoList;
        }
    }

    public static ArrayList findByUuid(ParcelUuid uuid) {
        if (uuid == null && "00000000-0000-0000-0000-000000000000".equals(uuid)) {
            return null;
        }

        synchronized (listLock) {
            ArrayList arrayList = new ArrayList();

            for (Object entry : scanInfoMap.entrySet()) {
                Map.Entry entryObj = (Map.Entry) entry;
                MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) entryObj.getValue();

                if (info == null) {
                    return null;
                }

                // Uses ParcelUuid equality, so a registration without a service UUID never
                // matches.
                ParcelUuid serviceUuid = info.getServiceUuid();
                if (serviceUuid != null && serviceUuid.equals(uuid)) {
                    arrayList.add((MiuiNearbyScanInfoV2) entryObj.getValue());
                }
            }
            return arrayList;
        }
    }

    /**
     * Exact, case-sensitive address test over every registration, done under listLock.
     */
    protected boolean containsAddress(String address) {
        synchronized (listLock) {
            if (scanInfoMap != null) {
                for (Object entryObject : scanInfoMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    String addr = ((MiuiNearbyScanInfoV2) entry.getValue()).getDeviceAddress();
                    if (addr != null && addr.equals(address)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the in-memory registry from storage. It clears the map, builds one registration per
     * stored object, and adds each id to the active list if it is missing. The active list is not
     * cleared, so ids already active stay active. A malformed entry, such as a bad hex or UUID
     * string, ends the loop, and only the entries before it are loaded.
     */
    protected void loadSavedConfigs() {
        Log.d("MiuiNearbyScanConfigManager", "loadSavedConfigDeviceList");
        synchronized(this.configLock) {
            scanInfoMap.clear();
            SharedPreferences prefs = appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
            String saved = prefs.getString("MiuiNearbyScanInfoV2", "");
            Log.d("MiuiNearbyScanConfigManager", "scan configs : " + saved);
            if (!TextUtils.isEmpty(saved)) {
                try {
                    JSONArray jsonArray = new JSONArray(saved);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // Each key that is present is handed to the builder setter called for it
                        // below, and a missing key leaves that setter uncalled.
                        ScanInfoBuilder builder = new ScanInfoBuilder();

                        if (object.has("target_device_setCarID")) {
                            builder.setName(object.getString("target_device_setCarID"));
                        }

                        if (object.has("target_device_address_v2")) {
                            builder.setAddress(object.getString("target_device_address_v2"));
                        }

                        if (object.has("target_device_address_type")) {
                            builder.setRssi(object.getInt("target_device_address_type"));
                        }

                        if (object.has("target_device_irk")) {
                            builder.setManufacturerData(hexToBytes(object.getString("target_device_irk")));
                        }

                        if (object.has("target_device_uuid")) {
                            String uuid = object.getString("target_device_uuid");
                            if (uuid != null && !uuid.isEmpty()) {
                                builder.setServiceUuid(ParcelUuid.fromString(object.getString("target_device_uuid")));
                            }
                        }

                        if (object.has("target_device_service_data_uuid")) {
                            String uuid = object.getString("target_device_service_data_uuid");
                            if (uuid != null && !uuid.isEmpty()) {
                                builder.setServiceUuidMask(ParcelUuid.fromString(object.getString("target_device_service_data_uuid")));
                            }
                        }

                        if (object.has("target_device_service_data")) {
                            String data = object.getString("target_device_service_data");
                            if (data != null && !data.isEmpty()) {
                                builder.setServiceData(hexToBytes(data));
                            }
                        }

                        if (object.has("target_device_service_data_mask")) {
                            String mask = object.getString("target_device_service_data_mask");
                            if (mask != null && !mask.isEmpty()) {
                                builder.setServiceDataMask(hexToBytes(mask));
                            }
                        }

                        if (object.has("target_device_manufacturerId")) {
                            builder.setFlags(object.getInt("target_device_manufacturerId"));
                        }

                        if (object.has("target_device_manufacturerData")) {
                            String data = object.getString("target_device_manufacturerData");
                            if (data != null && !data.isEmpty()) {
                                builder.setAdvertiseData(hexToBytes(data));
                            }
                        }

                        if (object.has("target_device_manufacturerDataMask")) {
                            String mask = object.getString("target_device_manufacturerDataMask");
                            if (mask != null && !mask.isEmpty()) {
                                builder.setAdvertiseMask(hexToBytes(mask));
                            }
                        }

                        if (object.has("app_package_name_v2")) {
                            builder.setBrand(object.getString("app_package_name_v2"));
                        }

                        if (object.has("app_service_action_v2")) {
                            builder.setModel(object.getString("app_service_action_v2"));
                        }

                        MiuiNearbyScanInfoV2 info = builder.build();
                        // Keyed by the built registration's car id, so two stored entries with the
                        // same id leave only the later one.
                        scanInfoMap.put(info.getCarId(), info);

                        if (!activeScanIds.contains(info.getCarId())) {
                            activeScanIds.add(info.getCarId());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs after the lock is released and even if parsing failed, so the tracker is told after
        // every reload attempt.
        scanStateTracker.onCancel();
    }

    /**
     * Delivers a matched ScanResult along one of three paths. The first hard-coded package gets a
     * permission-protected broadcast that also reaches stopped packages, and this path returns
     * without recording a detection. A registration with neither binder nor callback is woken by
     * intent. A registration with a binder or callback is called directly. Only the last two
     * paths, when they fall through, record the detection and report it.
     */
    public void notifyDeviceFound(MiuiNearbyScanInfoV2 info, ScanResult result) {
        Log.d(TAG, "Notify : " + info.getPackageName() + "ServiceAction()" + info.getServiceAction());
        Intent intent;
        if("com.miui.carlink".equals(info.getPackageName())) {
            Intent intent2 = new Intent();
            intent2.setAction("com.miui.carlink.castfwk.wireless.bt.BleBroadcastReceiver");
            intent2.setPackage("com.miui.carlink");
            intent2.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent2.putExtra("StartType", 1);
            intent2.putExtra("ScanResult", result);
            intent2.putExtra("setCarId",  info.getCarId());
            appContext.sendBroadcast(intent2, "miui.car.permission.MI_CARLINK_STATUS");
            Log.d(TAG, "sendBroadcast: com.miui.carlink ");
            trackDeviceFound(info, result);
            return;
        } else if(null == info.clientBinder && null == info.scanCallback) {
            String pkgName = info.getPackageName();
            // A registration by the package that the restart alarm targets, and that has no
            // callback, is removed together with all of that package's registrations instead of
            // being notified.
            if(pkgName != null && pkgName.equals("com.xiaomi.bluetooth")) {
                String packageName = info.getPackageName();
                boolean removeByPackageFlag = removeByPackage(packageName);
                Log.i(TAG, "notifyAppDeviceFound: remove by package not found = " + removeByPackageFlag);
                return;
            }

            // The second hard-coded package is started as a service with the result and id. Like
            // the first path, this returns before a detection is recorded.
            if("com.xiaomi.digitalkey".equals(info.getPackageName())) {
                intent = new Intent();
                intent.setAction("com.xiaomi.digitalkey.ccc.R3.BleBroadcastReceiver");
                intent.setPackage("com.xiaomi.digitalkey");
                intent.putExtra("StartType", 1);
                intent.putExtra("ScanResult", result);
                intent.putExtra("setCarId", info.getCarId());
                appContext.startService(intent);
                return;
            } else {
                intent = new Intent();
                // Other apps are woken through the action they stored at registration, addressed
                // to their own package, with the result and id as extras.
                intent.setAction(info.getServiceAction());
                intent.setPackage(pkgName);
                intent.putExtra("StartType", 1);
                intent.putExtra("ScanResult", result);
                intent.putExtra("setCarId",  info.getCarId());
                // This path requires a context and a non-empty package name. Otherwise only the
                // error is logged, no intent is sent, and control still reaches the detection
                // recording below.
                if(appContext != null && pkgName != null && !pkgName.equals("")) {
                    Intent powerKeeperIntent = new Intent("android.miuibluetooth.action.notifyappdevicefound");
                    powerKeeperIntent.setPackage("com.miui.powerkeeper");
                    powerKeeperIntent.putExtra("thirty_apps_start", info.getPackageName());
                    powerKeeperIntent.putExtra("event", 9);
                    appContext.sendBroadcast(powerKeeperIntent, "miui.permission.USE_INTERNAL_GENERAL_API");
                    removeAppRestriction(info.getPackageName());
                    // The intent is not sent here: NearbyScanStartTask receives it and is posted
                    // 300 ms later, after the broadcast and the restriction lifting. new Handler()
                    // binds to the calling thread's Looper, so this thread must have one.
                    new Handler().postDelayed(new NearbyScanStartTask(this, intent, info), 300L);
                } else {
                    Log.e(TAG, "mContext is null");
                }
            }
        } else {
            Log.d(TAG, "callback != null");

            try {
                notifyPowerKeeper(info.getPackageName());
                removeAppRestriction(info.getPackageName());
                // The binder callback takes precedence. The AIDL callback is used only when there
                // is no binder, so a registration never gets both.
                NearbyScanCallback callback = info.clientBinder;
                if(callback != null) {
                    callback.notifyScanResult(result, info);
                } else {
                    IMiuiNearbyScanCallbackParaV2 scanCallback = info.scanCallback;
                    if(scanCallback != null) {
                        scanCallback.onDeviceFound(result);
                    }
                }
            } catch (RemoteException ex) {
                    Log.e(TAG, "onDeviceFound", ex);
            }
        }

        checkDetectionLimit(info.getCarId(), true);
        trackDeviceFound(info, result);
    }

    /**
     * When a registered device disconnects, each of its registrations is put back into active
     * scanning and the tracker gets onError for it. The limit check here is keyed by the address,
     * not by the car id, and does not record. A registration with a null or empty car id ends the
     * loop at once, so any later matches are skipped.
     */
    protected void onDeviceDisconnected(String deviceAddress) {
        if(deviceAddress != null && !"".equals(deviceAddress)) {
            Log.e(TAG, " DeviceDisconnected : " + deviceAddress);
            if(!containsAddress(deviceAddress)) {
                return;
            }

            try {
                ArrayList infoList = findByAddress(deviceAddress);
                if(infoList != null && !infoList.isEmpty()) {
                    for (Object o : infoList) {
                        MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) o;
                        String uuid = info.getCarId();

                        if (uuid != null && !"".equals(uuid)) {
                            if (!activeScanIds.contains(uuid) && checkDetectionLimit(deviceAddress, false)) {
                                activeScanIds.add(uuid);
                            }

                            scanStateTracker.onError(uuid);
                            continue;
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells every registration that scanning started, using the binder if present and otherwise
     * the AIDL callback. A RemoteException from one client is logged and the loop continues. The
     * map is walked without listLock, which ConcurrentHashMap allows with weakly consistent
     * iteration.
     */
    protected void notifyAllScanStart() {
        Log.d(TAG, "onScanStart");

        ConcurrentHashMap map = scanInfoMap;
        if (map == null) {
            return;
        }

        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;

            try {
                if (entry.getValue() != null && ((MiuiNearbyScanInfoV2) entry.getValue()).clientBinder != null) {
                    ((MiuiNearbyScanInfoV2) entry.getValue()).clientBinder.onScanStart();
                } else if (entry.getValue() != null && ((MiuiNearbyScanInfoV2) entry.getValue()).scanCallback != null) {
                    ((MiuiNearbyScanInfoV2) entry.getValue()).scanCallback.onScanStart();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "onScanStart", e);
            }
        }
    }

    /**
     * Same start notice for a single id. An unknown id does nothing.
     */
    protected void notifyScanStartById(String carId) {
        Log.d(TAG, "onScanStart : " + carId);

        MiuiNearbyScanInfoV2 info = findByCarId(carId);
        if (info == null) {
            return;
        }

        try {
            NearbyScanCallback binder = info.clientBinder;
            if (binder != null) {
                binder.onScanStart();
            } else {
                IMiuiNearbyScanCallbackParaV2 callback = info.scanCallback;
                if (callback != null) {
                    callback.onScanStart();
                }
            }
        } catch (RemoteException ex) {
                Log.e(TAG, "onScanStart", ex);
            }
    }

    /**
     * Stop counterpart of notifyAllScanStart, with the same binder-first order and the same
     * per-client error handling.
     */
    protected void notifyAllScanStop() {
        Log.d(TAG, "onScanStop");

        ConcurrentHashMap map = scanInfoMap;
        if (map == null) {
            return;
        }

        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            MiuiNearbyScanInfoV2 info = (MiuiNearbyScanInfoV2) entry.getValue();
            if (info == null) {
                continue;
            }

            try {
                NearbyScanCallback binder = info.clientBinder;
                if (binder != null) {
                    binder.onScanStop();
                } else {
                    IMiuiNearbyScanCallbackParaV2 callback = info.scanCallback;
                    if (callback != null) {
                        callback.onScanStop();
                    }
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "onScanStop", ex);
            }
         }
    }

    /**
     * Stop notice for one id. An unknown id does nothing.
     */
    protected void notifyScanStopById(String carId) {
        Log.d(TAG, "onScanStop : " + carId);

        MiuiNearbyScanInfoV2 info = findByCarId(carId);
        if (info == null) {
            return;
        }

        try {
            NearbyScanCallback binder = info.clientBinder;
            if (binder != null) {
                binder.onScanStop();
            } else {
                IMiuiNearbyScanCallbackParaV2 callback = info.scanCallback;
                if (callback != null) {
                    callback.onScanStop();
                }
            }
        } catch (RemoteException ex) {
                Log.e(TAG, "onScanStop", ex);
            }
    }

    /**
     * Removes all of a package's registrations. The matches are collected first, their stored
     * entries are deleted, and then each id is removed from the active list, the map and the
     * history, and reported with onSuccess. If the storage step throws, no in-memory state is
     * touched and false is returned. A package with no registrations still returns true.
     */
    protected boolean removeByPackage(String packageNameractor) {
        synchronized (listLock) {
            ArrayList<MiuiNearbyScanInfoV2> scanInfos = findByPackage(packageNameractor);
            try {
                removeConfigByPackage(packageNameractor);
                for (MiuiNearbyScanInfoV2 scanInfo : scanInfos) {

                    // Registrations without an id are skipped, since there is nothing to key the
                    // removals on.
                    if(scanInfo.getCarId() == null) {
                        continue;
                    }

                    String id = scanInfo.getCarId();
                    activeScanIds.remove(id);
                    scanInfoMap.remove(id);
                    scanStateTracker.onSuccess(id);
                    detectionTimes.remove(id);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes one registration from storage, the active list, the map and the history, and reports
     * onSuccess. An unknown id returns true without touching storage. A storage failure, such as
     * an empty stored string, returns false before any in-memory change.
     */
    protected boolean removeByCarId(String carId) {
        synchronized (listLock) {
            MiuiNearbyScanInfoV2 info = findByCarId(carId);
            if (info == null) {
                return true;
            }
            try {
                removeConfigById(carId);
                activeScanIds.remove(carId);
                scanInfoMap.remove(carId);
                scanStateTracker.onSuccess(carId);
                detectionTimes.remove(carId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Pauses an id without removing it: it is moved from active to suppressed, so buildScanFilters
     * now includes it, the tracker gets onSuccess, and its detection history is emptied. No
     * restart alarm is set. Exceptions are printed and swallowed.
     */
    public void pauseScanFor(String packageCarId) {
        try {
            List list = suppressedIds;
            if (list.indexOf(packageCarId) == -1) {
                list.add(packageCarId);
            }

            ArrayList arrayList = activeScanIds;
            if (arrayList.contains(packageCarId)) {
                arrayList.remove(packageCarId);
            }
            scanStateTracker.onSuccess(packageCarId);
            LinkedList history = (LinkedList)detectionTimes.get(packageCarId);
            if (history != null) {
                history.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any method that touches storage, alarms or broadcasts, because they all use
     * this context without a null check.
     */
    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * Resumes or pauses a registered id. Update 0 resumes it and any other value pauses it through
     * pauseScanFor. An unknown id does nothing.
     */
    protected void updateScanState(String carId, int update) {
        synchronized(listLock) {
            MiuiNearbyScanInfoV2 info = findByCarId(carId);
            if (info != null) {
                try {
                    if (update == 0) {
                        List list = suppressedIds;
                        if (list.indexOf(carId) != -1) {
                            list.remove(carId);
                        }

                        ArrayList arrayList = activeScanIds;
                        if (!arrayList.contains(carId)) {
                            arrayList.add(carId);
                        }

                        // Every id with a detection history is also put back into the active list,
                        // whether or not it is suppressed or still registered.
                        // buildActiveScanFilters skips the unregistered ones.
                        for (String key : (Set<String>) detectionTimes.keySet()) {
                            if (!arrayList.contains(key)) {
                                arrayList.add(key);
                            }
                        }

                        // Resuming empties the history, so the id starts again with a full
                        // allowance of 12 detections.
                        LinkedList history = (LinkedList) detectionTimes.get(carId);
                        if (history != null) {
                            history.clear();
                        }
                        scanStateTracker.onError(carId);
                        // For the two hard-coded packages, AppScanManager's last-time record is
                        // also reset.
                        if (info.getPackageName().equals("com.miui.carlink") || info.getPackageName().equals("com.xiaomi.digitalkey")) {
                            AppScanManager.resetLastTime();
                        }
                    } else {
                        pauseScanFor(carId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must be set before registration, detection and removal calls, because they call the tracker
     * without a null check.
     */
    public void setScanStateTracker(ScanStateTracker tracker) {
        scanStateTracker = tracker;
    }

    /**
     * Registers a binder client. It returns 0 on success, -2 when a limit is hit, and -10 for a
     * null info or binder or a failed stored update. Because the tests use >, a map with 10
     * entries still accepts an 11th, and a package with 3 registrations still accepts a 4th.
     * Re-registering an existing id counts against these limits as well.
     */
    protected int registerScan(NearbyScanCallback clientBinder, MiuiNearbyScanInfoV2 info) {
        int result = -10;
        if (info != null) {
            if (clientBinder != null) {
                if (scanInfoMap.size() > 10) {
                    Log.e(TAG, "add too mush cars");
                    return -2;
                }
                ArrayList arrayList = findByPackage(info.getPackageName());
                if (!arrayList.isEmpty()) {
                    Log.d(TAG, "scanInfoArr.isEmpty()" + arrayList.toString());
                }
                if (arrayList.size() > 3) {
                    Log.e(TAG, "This app add too mush cars");
                    return -2;
                }
                // The first registration for a package is stored as a new entry. saveNewConfig
                // swallows its own errors, so this path cannot return -10.
                if (arrayList.isEmpty()) {
                    info.setClientBinder(clientBinder);
                    scanInfoMap.put(info.getCarId(), info);
                    try {
                        saveNewConfig(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Iterator it = arrayList.iterator();
                    boolean flag = false;
                    while (it.hasNext()) {
                        if (((MiuiNearbyScanInfoV2) it.next()).getCarId().equals(info.getCarId())) {
                            flag = true;
                            break;
                        }
                    }
                    // Same id registered again. The id is dropped from the active list so that the
                    // branch below treats it as newly added, the map entry and stored entry are
                    // replaced, and then the binder is unlinked and set again on info.
                    if (flag) {
                        activeScanIds.remove(info.getCarId());
                        scanInfoMap.put(info.getCarId(), info);
                        try {
                            updateSavedConfig(info);
                            info.unlinkClientBinder();
                            info.setClientBinder(clientBinder);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            return -10;
                        }
                    } else {
                        info.setClientBinder(clientBinder);
                        scanInfoMap.put(info.getCarId(), info);
                        try {
                            saveNewConfig(info);
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                            return -10;
                        }
                    }
                }
                // An id that is still active only gets a start notice. Otherwise it is added back
                // if a non-recording limit check passes, and the tracker gets onError in either
                // case.
                if (activeScanIds.contains(info.getCarId())) {
                    notifyScanStartById(info.getCarId());
                } else {
                    if (checkDetectionLimit(info.getCarId(), false)) {
                        activeScanIds.add(info.getCarId());
                    }
                    scanStateTracker.onError(info.getCarId());
                }
                
                try {
                    if (!Build.IS_INTERNATIONAL_BUILD && !"com.miui.carlink".equals(info.getPackageName())) {
                        HashMap<String, String> map = new HashMap();
                        // Registration time is formatted in the device's local time zone, with a
                        // new formatter each call.
                        map.put("registration_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                        if (!(info.getDeviceAddress() == null || "".equals(info.getDeviceAddress()))) {
                            map.put("ot_macaddress", info.getDeviceAddress());
                        }
                        if (!(info.getServiceUuid() == null || "00000000-0000-0000-0000-000000000000".equals(info.getServiceUuid()))) {
                            map.put("ot_uuid", info.getServiceUuid().toString());
                        }
                        if (!(info.getManufacturerId() == -1 || "0".equals(String.valueOf(info.getManufacturerId())))) {
                            map.put("ot_manufacturerId", String.valueOf(info.getManufacturerId()));
                        }
                        if (!(info.getManufacturerData() == null || Arrays.equals(info.getManufacturerData(), new byte[0]))) {
                            map.put("ot_manufacturerData", bytesToHex(info.getManufacturerData()));
                        }
                        map.put("nearby_packageName", info.getPackageName());
                        OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", map);
                    }
                } catch (Exception ex) {
                }
                // Tracking failures are ignored above, so any path that reaches here reports
                // success.
                result = 0;
            }
        }
        return result;
    }

    /**
     * Same flow as registerScan, but for an AIDL callback client, and with the same -2 and -10
     * results. The tracking record here holds only the time, the address and the package.
     */
    protected int registerScanV2(IMiuiNearbyScanCallbackParaV2 scanCallback, MiuiNearbyScanInfoV2 info) {
        int result = -10;
        if (info != null && scanCallback != null) {
            // Same limit as in registerScan: the check rejects only when more than 10
            // registrations already exist.
            if (this.scanInfoMap.size() > 10) {
                Log.e(TAG, "add too mush cars");
                result = -2;
            } else {
                ArrayList<MiuiNearbyScanInfoV2> scanInfoArr = this.findByPackage(info.getPackageName());
                if (!scanInfoArr.isEmpty()) {
                    Log.d(TAG, "scanInfoArr.isEmpty()" + scanInfoArr.toString());
                }

                if (scanInfoArr.size() > 3) {
                    Log.e("MiuiNearbyScanConfigManager", "This app add too mush cars");
                    result = -2;
                } else {
                    if (scanInfoArr.isEmpty()) {
                        info.setScanCallback(scanCallback);
                        this.scanInfoMap.put(info.getCarId(), info);

                        try {
                            this.saveNewConfig(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        boolean found = false;
                        Iterator it = scanInfoArr.iterator();

                        while (it.hasNext()) {
                            MiuiNearbyScanInfoV2 existing = (MiuiNearbyScanInfoV2) it.next();
                            if (existing.getCarId().equals(info.getCarId())) {
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            this.activeScanIds.remove(info.getCarId());
                            this.scanInfoMap.put(info.getCarId(), info);

                            try {
                                // The stored entry is updated before the callback is swapped, so a
                                // JSONException returns -10 and leaves info without the new
                                // callback.
                                this.updateSavedConfig(info);
                                info.unlinkScanCallback();
                                info.setScanCallback(scanCallback);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                return -10;
                            }
                        } else {
                            info.setScanCallback(scanCallback);
                            this.scanInfoMap.put(info.getCarId(), info);

                            try {
                                this.saveNewConfig(info);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                return -10;
                            }
                        }
                    }

                    if (this.activeScanIds.contains(info.getCarId())) {
                        this.notifyScanStartById(info.getCarId());
                    } else {
                        if (this.checkDetectionLimit(info.getCarId(), false)) {
                            this.activeScanIds.add(info.getCarId());
                        }
                        scanStateTracker.onError(info.getCarId());
                    }


                    try {
                        if (!Build.IS_INTERNATIONAL_BUILD && !"com.miui.carlink".equals(info.getPackageName())) {
                            HashMap<String, String> map = new HashMap();
                            Calendar calendar = Calendar.getInstance();
                            map.put("registration_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                            if (info.getDeviceAddress() != null && !"".equals(info.getDeviceAddress())) {
                                map.put("ot_macaddress", info.getDeviceAddress());
                            }
                            map.put("nearby_packageName", info.getPackageName());
                            OneTrackInterfaceUtil.getInstance().track("bt_miui_nearby", map);
                        }
                    } catch (Exception ex) {
                    }
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw stored JSON string, or "" when it is missing or unreadable.
     */
    public String dumpConfig() {
        synchronized(this.configLock) {
            try {
                return appContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0).getString("MiuiNearbyScanInfoV2", "");
            } catch (Exception ex) {
                Log.e("MiuiNearbyScanConfigManager", "dump failed " + ex);
                return "";
            }
        }
    }

    /**
     * Hands this manager and the id to ScanConfigBuilder.
     */
    public ScanConfigBuilder newConfigBuilder(String carId) {
        return new ScanConfigBuilder(this, carId);
    }

    /**
     * Collects each distinct, non-empty package name that has a registration. The set removes
     * duplicates, so three ids from one app give one name.
     */
    public HashSet getPackageNames() {
        HashSet set = new HashSet();
        ArrayList list = new ArrayList();

        synchronized (listLock) {
            Iterator it = scanInfoMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry == null || ((MiuiNearbyScanInfoV2) entry.getValue()).packageName == null || ((MiuiNearbyScanInfoV2) entry.getValue()).packageName.equals("")) continue;
                list.add(((MiuiNearbyScanInfoV2) entry.getValue()).packageName);
            }

            set.addAll(list);
        }

        return set;
    }

    /**
     * Builds one ScanFilter per active id, chosen by its scan strategy code. Ids with no
     * registration are skipped, and strategy 1008 or any unlisted code adds no filter. The
     * branches combine address with UUID, address alone, address with type and IRK, UUID with
     * manufacturer data with or without a mask, UUID alone, manufacturer data with or without a
     * mask, or service data with or without a mask. An exception, such as the list changing during
     * iteration, ends the loop, and the filters built so far are returned.
     */
    protected List buildActiveScanFilters() {
        List scanFilters = new ArrayList();
        try {
            Iterator it = activeScanIds.iterator();
            while (it.hasNext()) {
                MiuiNearbyScanInfoV2 info = findByCarId((String) it.next());
                if (info == null) {
                    continue;
                }
                int strategy = MiuiNearbyScanInfoV2.getScanStrategy(info);
                if (strategy == 1008) {
                    continue;
                } else if (strategy == 1001) {
                    scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress()).setServiceUuid(info.getServiceUuid()).build());
                } else if (strategy == 1002) {
                    scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress()).build());
                } else if (strategy == 1011) {
                    // This setDeviceAddress overload also takes the address type and the IRK.
                    scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress(), info.getDeviceAddressType(), info.getIrk()).build());
                } else if (strategy == 1003) {
                    scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).setManufacturerData(info.getManufacturerId(), info.getManufacturerData(), info.getManufacturerDataMask()).build());
                } else if (strategy == 1004) {
                    scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).setManufacturerData(info.getManufacturerId(), info.getManufacturerData()).build());
                } else if (strategy == 1005) {
                    scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).build());
                } else if (strategy == 1006) {
                    scanFilters.add(new ScanFilter.Builder().setManufacturerData(info.getManufacturerId(), info.getManufacturerData(), info.getManufacturerDataMask()).build());
                } else if (strategy == 1007) {
                    scanFilters.add(new ScanFilter.Builder().setManufacturerData(info.getManufacturerId(), info.getManufacturerData()).build());
                } else if (strategy == 1009) {
                    scanFilters.add(new ScanFilter.Builder().setServiceData(info.getServiceDataUuid(), info.getServiceData(), info.getServiceDataMask()).build());
                } else if (strategy == 1010) {
                    scanFilters.add(new ScanFilter.Builder().setServiceData(info.getServiceDataUuid(), info.getServiceData()).build());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scanFilters;
    }

    /**
     * Same strategy-to-filter mapping as buildActiveScanFilters, applied to the suppressed ids, so
     * the result covers paused registrations only. An empty suppressed list gives an empty result.
     * An exception while iterating returns the filters built so far.
     */
    public ArrayList buildScanFilters() {
        ArrayList scanFilters = new ArrayList();
        try {
            List list = suppressedIds;
            if (!(list == null || list.size() == 0)) {
                Iterator setCarIdIterator = suppressedIds.iterator();
                while (setCarIdIterator.hasNext()) {
                    MiuiNearbyScanInfoV2 info = findByCarId((String) setCarIdIterator.next());
                    // A suppressed id with no registration adds no filter.
                    if (info == null) {
    
                    } else {
                        int strategy = MiuiNearbyScanInfoV2.getScanStrategy(info);
    
                        if (strategy == 1008) {
                            continue;
                        }
                        
                        if (strategy == 1001) {
                            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress()).setServiceUuid(info.getServiceUuid()).build());
    
                        } else if (strategy == 1002) {
                            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress()).build());
    
                        } else if (strategy == 1011) {
                            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(info.getDeviceAddress(), info.getDeviceAddressType(), info.getIrk()).build());
    
                        } else if (strategy == 1003) {
                            scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).setManufacturerData(info.getManufacturerId(), info.getManufacturerData(), info.getManufacturerDataMask()).build());

                        } else if (strategy == 1004) {
                            scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).setManufacturerData(info.getManufacturerId(), info.getManufacturerData()).build());

                        } else if (strategy == 1005) {
                            scanFilters.add(new ScanFilter.Builder().setServiceUuid(info.getServiceUuid()).build());
    
                        } else if (strategy == 1006) {
                            scanFilters.add(new ScanFilter.Builder().setManufacturerData(info.getManufacturerId(), info.getManufacturerData(), info.getManufacturerDataMask()).build());
    
                        } else if (strategy == 1007) {
                            scanFilters.add(new ScanFilter.Builder().setManufacturerData(info.getManufacturerId(), info.getManufacturerData()).build());
    
                        } else if (strategy == 1009) {
                            scanFilters.add(new ScanFilter.Builder().setServiceData(info.getServiceDataUuid(), info.getServiceData(), info.getServiceDataMask()).build());
    
                        } else if (strategy == 1010) {
                            scanFilters.add(new ScanFilter.Builder().setServiceData(info.getServiceDataUuid(), info.getServiceData()).build());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return scanFilters;
    }

    /**
     * Decodes hex two characters at a time. Null or empty input gives an empty array, not null. An
     * odd trailing character is dropped, so "ABC" gives {(byte)0xAB}. A non-hex pair throws
     * NumberFormatException to the caller.
     */
    static byte[] hexToBytes(String hexStr) {
        if (hexStr == null) {
            return new byte[0];
        }
        if (hexStr.length() == 0) {
            return new byte[0];
        }

        int byteLen = hexStr.length() / 2;
        byte[] return_byte = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int high = i * 2;
            // parseInt yields 0..255 and the cast wraps the upper half, so "FF" becomes (byte)-1,
            // which bytesToHex turns back into "FF".
            return_byte[i] = (byte) Integer.parseInt(hexStr.substring(high, high + 2), 16);
        }
        return return_byte;
    }

    private final ScanSettings scanSettings = new ScanSettings.Builder()
        .setScanMode(0)
        .setCallbackType(1)
        .build();
    private final ScanCallback scanCallback;
    /**
     * Called only by getInstance. The scan callback is built with this instance, so it can reach
     * the manager's methods.
     */
    private NearbyScanConfigManager() {
        this.scanCallback = new NearbyScanCallback2(this);
    }
}
