/*
 * Process-wide singleton that coordinates third-party app BLE scanning. The constructor starts a
 * handler thread, wires NearbyScanConfigManager, loads saved configs, posts message 4 and
 * registers receivers for screen, Bluetooth state, idle modes and package removal. Those
 * receivers, the handler and the observer reach private state through the static accessor methods,
 * so fields such as screenOn, the idle flags and restrictedState are written from their callbacks.
 * Starting a scan stops the current one and hands filters built from the config manager to
 * ScanManager. restartScan, alarm requests and start failures all post message 1 to the handler.
 */
package com.android.bluetooth.ble.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanServiceHelper {
    private static final String TAG = "MiuiScanManagerV2";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile ScanServiceHelper instance;
    private final Context context;
    private final BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private final Handler handler;
    private final  NearbyScanConfigManager appScanManager;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver screenReceiver = null;
    /**
     * Stays -1 only until the constructor reads the global setting, which defaults to 0.
     */
    private int restrictedState = -1;
    /**
     * Set by onAlarmRequest or the static setter; while true, buildScanFilters also merges the
     * temporarily ignored filters.
     */
    private boolean thirdAppScanRequested = false;
    private PowerSaveObserver2 powerSaveObserver;
    private PowerManager powerManager;
    private boolean powerSaveOpen = false;
    private boolean deviceIdleMode = false;
    private boolean lightDeviceIdleMode = false;
    private boolean screenOn = false;
    private final ScanListener scanListener;
    DisplayManager displayManager;
    /**
     * The config manager gets its context and tracker before loadSavedConfigs runs. displayManager
     * is fetched before checkScreenOn because that method reads it. The context passed to the
     * first getInstance call is kept for the life of the process.
     */
    private ScanServiceHelper(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter.getBluetoothLeScanner();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread("MiuiScanManager");
        thread.start();
        handler = new ScanHandler2(this, thread.getLooper());
        scanListener = new ScanListener(this);
        appScanManager = NearbyScanConfigManager.getInstance();
        appScanManager.setContext(context);
        appScanManager.setScanStateTracker(scanListener);

        restrictedState = Settings.Global.getInt(context.getContentResolver(), "bluetooth_restricte_state", 0);
        appScanManager.loadSavedConfigs();
        handler.sendMessage(handler.obtainMessage(4));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        intentFilter.addAction(PowerManager.ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addDataScheme("package");
        this.screenReceiver = new ScanStateReceiver(this);
        this.packageReceiver = new PackageRemovedReceiver(this);
        context.registerReceiver(this.screenReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        context.registerReceiver(this.packageReceiver, packageFilter, Context.RECEIVER_EXPORTED);
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Only logged; checkScreenOn then reports the screen as off.
        if (this.displayManager == null) {
            Log.e(TAG, "initService: mDisplayManager: " + this.displayManager);
        }
        this.screenOn = checkScreenOn();
    }
    /**
     * Hour of day from 0 to 23 in the default time zone.
     */
    private int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    /**
     * The context argument is used only by the call that creates the instance; later calls ignore
     * it.
     */
    public static ScanServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanServiceHelper.class) {
                if (instance == null) {
                    instance = new ScanServiceHelper(context);
                }
            }
        }
        return instance;
    }
    /**
     * Refreshes the power-save flag and both idle flags. It fetches PowerManager lazily and
     * registers the settings observer only once, so getPowerManager returns null until this has
     * run.
     */
    private void updatePowerSaveState() {
        this.powerSaveOpen = Settings.System.getInt(this.context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0) == 1;
        if (this.powerManager == null) {
            this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        }
        this.deviceIdleMode = this.powerManager.isDeviceIdleMode();
        this.lightDeviceIdleMode = this.powerManager.isLightDeviceIdleMode();
        if (this.powerSaveObserver == null) {
            this.powerSaveObserver = new PowerSaveObserver2(this.handler, this);
            this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor("POWER_SAVE_MODE_OPEN"), true, this.powerSaveObserver);
        }
    }
    // Scanning is always allowed from 06:00 to 22:00; at night only outside power save and idle modes.
    private boolean isScanAllowed() {
        // Worked case: at hour 23 with power save on the result is false, while at hour 6 it is
        // true without checking any mode. isPowerSaveOpen re-reads the setting, whereas the idle
        // checks use the cached flags.
        int hour = getCurrentHour();
        return (hour < 22 && hour >= 6) || (!this.isPowerSaveOpen() && !this.isDeviceIdleMode() && !this.isLightDeviceIdleMode());
    }
    private boolean isDeviceIdleMode() {
        if (this.deviceIdleMode) {
            Log.d(TAG, "DeviceIdleModeOn");
            return true;
        }
        return false;
    }
    private boolean isLightDeviceIdleMode() {
        if (this.lightDeviceIdleMode) {
            Log.d(TAG, "LightDeviceIdleModeOn");
            return true;
        }
        return false;
    }
    /**
     * Returns true when the JSON array in shared preferences has an object whose package field
     * equals the package tested below, ignoring case. An empty preference, or a parse error before
     * a match, gives false.
     */
    private boolean isMiCarScan() {
        boolean found = false;
        try {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
            String savedInfo = sharedPreferences.getString("MiuiNearbyScanInfoV2", "");
            if (!TextUtils.isEmpty(savedInfo)) {
                JSONArray jsonArray = new JSONArray(savedInfo);
                int i = 0;
                while (true) {
                    if (i >= jsonArray.length()) {
                        break;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("app_package_name_v2") && "com.mi.car.mobile".equalsIgnoreCase(jsonObject.getString("app_package_name_v2"))) {
                        found = true;
                        break;
                    } else {
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isMiCarScan: " + found);
        return found;
    }
    /**
     * Re-reads the setting on every call and updates the cached powerSaveOpen as a side effect.
     */
    private boolean isPowerSaveOpen() {
        boolean open = true;
        if (Settings.System.getInt(this.context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0) != 1) {
            open = false;
        }
        this.powerSaveOpen = open;
        if (open) {
            Log.d(TAG, "powerModeOpen");
            return true;
        }
        return false;
    }
    /**
     * True if any display reports STATE_ON; a null manager or a null display array counts as off.
     */
    private boolean checkScreenOn() {
        if (this.displayManager == null) {
            Log.e(TAG, "DisplayManager null");
            return false;
        }
        Display[] displays = this.displayManager.getDisplays();
        if (displays != null) {
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON) {
                    return true;
                }
            }
            return false;
        }
        Log.e(TAG, "displays null");
        return false;
    }
    /**
     * Does nothing while the adapter is off; the 500 ms delay separates the stop from the next
     * message 1.
     */
    void restartScan() {
        if (!this.adapter.isEnabled()) {
            return;
        }
        this.stopThirdPartAppScan2();
        this.handler.sendEmptyMessageDelayed(1, 500);
    }
    /**
     * A null scanner returns before anything is stopped. Otherwise the current scan is stopped
     * first so the new filter set replaces it. Filters are built without forcing the ignored set,
     * so they include it only while thirdAppScanRequested is true. Every IllegalStateException
     * reposts message 1 after 500 ms.
     */
    private void startThirdPartAppScan2() {
        Log.d(TAG, "startThirdPartAppScan()");
        if (this.scanner == null) {
            Log.w(TAG, "scanner is null when start scan.");
            return;
        } else if (this.appScanManager == null) {
            Log.e(TAG, "app scan manager is null");
            return;
        }
        this.stopThirdPartAppScan2();
        List filters = this.buildScanFilters(false);
        try {
            ScanManager.getInstance(this.context).setThirdAppFilters(filters);
            Log.d(TAG, "startThirdPartAppScan mScanner.startScan");
        } catch (IllegalStateException e) {
            Log.e(TAG, "startScan error: " + e);
            this.handler.sendEmptyMessageDelayed(1, 500L);
        }
    }
    /**
     * Needs only a non-null scanner; ScanManager does the stopping and its IllegalStateException
     * is logged and swallowed.
     */
    private void stopThirdPartAppScan2() {
        if (this.scanner == null) {
            Log.w(TAG, "scanner is null when stop scan.");
            return;
        }
        try {
            ScanManager.getInstance(this.context).stopScanNow();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stopScan error: " + e);
        }
        Log.d(TAG, "stopThirdPartAppScan()");
    }
    /**
     * The static accessors below let the handler, receivers and observer read and change private
     * state and call private methods.
     */
    static BluetoothAdapter getAdapter(ScanServiceHelper scanServiceHelper) {
        return scanServiceHelper.adapter;
    }
    static NearbyScanConfigManager getAppScanManager(ScanServiceHelper scanServiceHelper) {
        return scanServiceHelper.appScanManager;
    }
    static Context getContext(ScanServiceHelper scanServiceHelper) {
        return scanServiceHelper.context;
    }
    static boolean isDeviceIdle(ScanServiceHelper scanServiceHelper) {
        return scanServiceHelper.deviceIdleMode;
    }

    static boolean isLightDeviceIdle(ScanServiceHelper helper) {
        return helper.lightDeviceIdleMode;
    }

    static int getRestrictedState(ScanServiceHelper helper) {
        return helper.restrictedState;
    }

    static Handler getHandler(ScanServiceHelper helper) {
        return helper.handler;
    }

    static PowerManager getPowerManager(ScanServiceHelper helper) {
        return helper.powerManager;
    }

    static boolean getScreenOn(ScanServiceHelper helper) {
        return helper.screenOn;
    }

    static void setThirdAppScanRequested(ScanServiceHelper helper, boolean value) {
        helper.thirdAppScanRequested = value;
    }

    static void setDeviceIdle(ScanServiceHelper helper, boolean value) {
        helper.deviceIdleMode = value;
    }

    static void setLightDeviceIdle(ScanServiceHelper helper, boolean value) {
        helper.lightDeviceIdleMode = value;
    }

    static void setRestrictedState(ScanServiceHelper helper, int value) {
        helper.restrictedState = value;
    }

    static void setScreenOn(ScanServiceHelper helper, boolean value) {
        helper.screenOn = value;
    }

    static List getScanFilters(ScanServiceHelper helper, boolean value) {
        return helper.buildScanFilters(value);
    }

    static int getCurrentHourOf(ScanServiceHelper helper) {
        return helper.getCurrentHour();
    }

    static void updatePowerSaveStateOf(ScanServiceHelper helper) {
        helper.updatePowerSaveState();
    }

    static boolean isScanAllowedOf(ScanServiceHelper helper) {
        return helper.isScanAllowed();
    }

    static boolean isMiCarScanOf(ScanServiceHelper helper) {
        return helper.isMiCarScan();
    }

    static void restartScanOf(ScanServiceHelper helper) {
        helper.restartScan();
    }

    static void startThirdPartAppScanOf(ScanServiceHelper helper) {
        helper.startThirdPartAppScan2();
    }

    static void stopThirdPartAppScanOf(ScanServiceHelper helper) {
        helper.stopThirdPartAppScan2();
    }
    // Adds the temporarily ignored filters (without duplicates) before the active ones when requested.
    private List buildScanFilters(boolean includeIgnored) {
        // Unless a scan was requested or the caller forces it, the active filters are returned
        // directly. Worked case: ignored [A, B] and active [B, C] give [A, B, C], because B is
        // skipped as already active and the whole active list is appended last. A null or empty
        // ignored list yields just the active filters.
        if (!this.thirdAppScanRequested && !includeIgnored) {
            return this.appScanManager.buildActiveScanFilters();
        }
        ArrayList filters = new ArrayList();
        ArrayList ignoredFilters = this.appScanManager.buildScanFilters();
        if (ignoredFilters != null && ignoredFilters.size() != 0) {
            Iterator iterator = ignoredFilters.iterator();
            while (iterator.hasNext()) {
                ScanFilter scanFilter = (ScanFilter) iterator.next();
                Log.d(TAG, "add temp ignored " + scanFilter.toString());
                boolean alreadyActive = false;
                Iterator activeIterator = this.appScanManager.buildActiveScanFilters().iterator();
                while (true) {
                    if (!activeIterator.hasNext()) {
                        break;
                    }
                    ScanFilter activeFilter = (ScanFilter) activeIterator.next();
                    if (activeFilter.equals(scanFilter)) {
                        alreadyActive = true;
                    }
                }
                if (!alreadyActive) {
                    filters.add(scanFilter);
                }
            }
        }
        filters.addAll(this.appScanManager.buildActiveScanFilters());
        return filters;
    }
    /**
     * The screen receiver and observer share one try, so a failure on the first skips the second.
     * The package receiver is handled outside it, and its exceptions propagate. Receiver fields
     * are nulled so a second call skips them.
     */
    public void unregisterReceivers() {
        try {
            if (this.screenReceiver != null) {
                this.context.unregisterReceiver(this.screenReceiver);
                this.screenReceiver = null;
            }
            if (this.powerSaveObserver != null) {
                this.context.getContentResolver().unregisterContentObserver(this.powerSaveObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.packageReceiver != null) {
            this.context.unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
    }
    /**
     * Empty when the manager is null or its dump throws.
     */
    public String dumpConfig() {
        try {
            if (this.appScanManager != null) {
                return this.appScanManager.dumpConfig();
            }
        } catch (Exception e) {
            Log.e(TAG, "dump config failed " + e);
        }
        return "";
    }
    protected boolean isScreenOn() {
        return this.screenOn;
    }
    protected void onBluetoothOff() {
        Log.d(TAG, "onBluetoothOff");
        this.appScanManager.notifyAllScanStop();
    }
    /**
     * The scanner is fetched again because getBluetoothLeScanner returns null while Bluetooth is
     * off.
     */
    protected void onBluetoothOn() {
        Log.d(TAG, "onBluetoothOn");
        if (this.scanner == null) {
            this.scanner = this.adapter.getBluetoothLeScanner();
        }
        NearbyScanConfigManager scanConfigManager = NearbyScanConfigManager.getInstance();
        if (scanConfigManager == null) {
            return;
        }
        // Drop registrations of packages that are no longer installed.
        Iterator iterator = scanConfigManager.getPackageNames().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String packageName = (String) iterator.next();
            if (packageName != null) {
                if ("".equals(packageName)) {
                    continue;
                }
                if (!isPackageInstalled(context, packageName)) {
                    this.removeApp(packageName);
                }
            } else {
                continue;
            }
        }
        // All registrations are told to start at once, while message 1 is posted 5 seconds later.
        this.handler.sendEmptyMessageDelayed(1, 5000L);
        this.appScanManager.notifyAllScanStart();
    }
    protected void addApp(String packageName) {
        this.appScanManager.onDeviceDisconnected(packageName);
    }
    protected boolean removeApp(String packageName) {
        return this.appScanManager.removeByPackage(packageName);
    }
    protected boolean removeByCarId(String carId) {
        return this.appScanManager.removeByCarId(carId);
    }
    /**
     * The flag is set before message 1 is posted, so the filters built for that scan include the
     * ignored ones.
     */
    protected void onAlarmRequest() {
        Log.d(TAG, "alarm request");
        if (this.adapter.isEnabled()) {
            this.thirdAppScanRequested = true;
            this.handler.sendMessage(this.handler.obtainMessage(1));
        } else {
            Log.d(TAG, "alarm request bt is not enable");
        }
    }
    /**
     * Cancels any pending alarm first. Type 0 is AlarmManager.RTC, so the wall-clock trigger is
     * now plus delayMillis and can fire during doze. FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent with the same request code and intent.
     */
    public void scheduleAlarmScan(long delayMillis) {
        this.cancelAlarmScan();
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "Setting up alarm to for third app " + delayMillis);
        Intent intent = new Intent("mibt_third_app_scan_v2");
        intent.setPackage("com.xiaomi.bluetooth");
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
        alarmManager.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + delayMillis, broadcast);
    }
    protected void setAppScanState(String packageName, int state) {
        this.appScanManager.updateScanState(packageName, state);
    }
    protected int registerNearbyScan(NearbyScanCallback callback, MiuiNearbyScanInfoV2 scanInfo) {
        return this.appScanManager.registerScan(callback, scanInfo);
    }
    protected int registerNearbyCallback(IMiuiNearbyScanCallbackParaV2 callback, MiuiNearbyScanInfoV2 scanInfo) {
        return this.appScanManager.registerScanV2(callback, scanInfo);
    }
    /**
     * Matching works only because this builds the same action, target package and request code 0
     * as scheduleAlarmScan.
     */
    public void cancelAlarmScan() {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "cancel alarm to for third app ");
        Intent intent = new Intent("mibt_third_app_scan_v2");
        intent.setPackage("com.xiaomi.bluetooth");
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
        alarmManager.cancel(broadcast);
    }
    /**
     * GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. A null or empty
     * name, a null context or NameNotFoundException gives false.
     */
    boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName == null || "".equals(packageName) || context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
}
