/*
 * Singleton that runs one BLE scan and tracks screen, idle and power-save state around it. The
 * scan's filters come from an AppScanManager plus a list set for third-party apps. The constructor
 * starts a dedicated handler thread, loads saved app configs, posts message 4 and registers a
 * receiver for screen and idle broadcasts. A start first stops the current scan, then merges the
 * filters and starts with the AppScanManager's settings and callback; an IllegalStateException
 * posts message 1 after 500 ms. Static package-level accessors expose private state and methods to
 * other classes in the package.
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
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ScanManager {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
    */
   private static volatile ScanManager instance;
   private AppScanManager appScanManager;
   private BluetoothAdapter bluetoothAdapter;
   private BluetoothLeScanner leScanner;
   private Context context;
   /**
    * Set by onAlarmRequest; while true, getScanFilters also adds temporary filters, and only
    * setAlarmRequested clears it.
    */
   private boolean alarmRequested = false;
   private boolean deviceIdleMode = false;
   private boolean lightDeviceIdleMode = false;
   private boolean powerModeOpen = false;
   private BroadcastReceiver scanReceiver = null;
   private boolean screenOn = false;
   DisplayManager displayManager;
   private Handler handler;
   private PowerManager powerManager;
   private PowerSaveObserver powerSaveObserver;
   private ConnectionCallback scanCallback;
   /**
    * Filters from setThirdAppFilters, appended to the app filters on every start.
    */
   private List thirdAppFilters = new ArrayList();

   private ScanManager(Context context) {
      this.context = context;
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // May be null while Bluetooth is off; onBluetoothOn fetches it again.
      this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
      HandlerThread thread = new HandlerThread("MiuiScanManager");
      thread.start();
      this.handler = new MiuiScanMessageHandler(this, thread.getLooper());
      this.scanCallback = new ConnectionCallback(this);
      this.appScanManager = new AppScanManager(this.context, this.scanCallback);
      this.appScanManager.loadSavedConfigs();
      Handler scanHandler = this.handler;
      // Message 4 is posted once, to the handler thread, right after the saved configs are loaded.
      scanHandler.sendMessage(scanHandler.obtainMessage(4));
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
      filter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
      this.scanReceiver = new ScanScreenReceiver(this);
      this.context.registerReceiver(this.scanReceiver, filter, 2);
      this.displayManager = (DisplayManager)this.context.getSystemService("display");
      if(this.displayManager == null) {
         Log.e("MiuiScanManager", "initService: mDisplayManager: " + this.displayManager);
      }

      // Read after the display manager lookup; with no display manager this stays false.
      this.screenOn = this.isDisplayOn();
   }

   /**
    * Refreshes the cached power-save flag and both idle flags, and registers the settings observer
    * only on the first call, so repeated calls never register it twice.
    */
   private void updatePowerSaveState() {
      // A setting value of 1 means power save is open; a missing setting reads as 0.
      int mode = Settings.System.getInt(this.context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);
      boolean open = true;
      if(mode != 1) {
         open = false;
      }

      this.powerModeOpen = open;
      if(this.powerManager == null) {
         this.powerManager = (PowerManager)this.context.getSystemService("power");
      }

      this.deviceIdleMode = this.powerManager.isDeviceIdleMode();
      this.lightDeviceIdleMode = this.powerManager.isLightDeviceIdleMode();
      if(this.powerSaveObserver == null) {
         this.powerSaveObserver = new PowerSaveObserver(this.handler, this);
         this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor("POWER_SAVE_MODE_OPEN"), true, this.powerSaveObserver);
      }
   }

   /**
    * Example: at 23:00 with power save on this returns false; at 14:00 it returns true whatever
    * the modes. Power save is read live from settings, while the two idle flags are cached values.
    */
   private boolean shouldAllowScanNow() {
      boolean result = false;
      int hour = this.readHourOfDay();
      // At night scanning is allowed only outside power save and idle modes
      if(hour >= 22 || hour < 6) {
         if(this.isPowerSaveOn()) {
            return result;
         }

         if(this.isDeviceIdleOn()) {
            return result;
         }

         if(this.isLightDeviceIdleOn()) {
            return result;
         }
      }

      return true;
   }

   private boolean isDeviceIdleOn() {
      if(this.deviceIdleMode) {
         Log.d("MiuiScanManager", "DeviceIdleModeOn");
         return true;
      }

      return false;
   }

   private boolean isLightDeviceIdleOn() {
      if(this.lightDeviceIdleMode) {
         Log.d("MiuiScanManager", "LightDeviceIdleModeOn");
         return true;
      }

      return false;
   }

   /**
    * Reads the setting on each call and overwrites the cached powerModeOpen as a side effect.
    */
   private boolean isPowerSaveOn() {
      boolean result = false;
      boolean open = true;
      if(Settings.System.getInt(this.context.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0) == 1) {
      }
      else {
         open = false;
      }

      this.powerModeOpen = open;
      if(this.powerModeOpen) {
         Log.d("MiuiScanManager", "powerModeOpen");
         return true;
      }

      return result;
   }

   private boolean isDisplayOn() {
      if(this.displayManager == null) {
         Log.e("MiuiScanManager", "DisplayManager null");
         return false;
      }

      Display[] displays = this.displayManager.getDisplays();
      if(displays == null) {
         Log.e("MiuiScanManager", "displays null");
         return false;
      }

      int index;
      for(index = 0; index < displays.length; ++index) {
         // State 2 is Display.STATE_ON; a single display that is on is enough.
         if(displays[index].getState() == 2) {
            return true;
         }
      }

      return false;
   }

   /**
    * Acts only while the adapter is enabled: it stops the scan now and posts message 1 after 500
    * ms, the same delay startScanNow uses after a failed start.
    */
   private void scheduleRestartScan() {
      if(!this.bluetoothAdapter.isEnabled()) {
         return;
      }

      this.stopScanNow();
      this.handler.sendEmptyMessageDelayed(1, 500);
   }

   private void startScanNow() {
      if(this.leScanner == null) {
         Log.w("MiuiScanManager", "scanner is null when start scan.");
         return;
      }

      if(this.appScanManager == null) {
         Log.e("MiuiScanManager", "app scan manager is null");
         return;
      }

      // Stopping first keeps one scan per callback, and it also means the restricted-state and
      // empty-filter returns below leave scanning stopped.
      this.stopScanNow();
      if(Settings.Global.getInt(this.context.getContentResolver(), "bluetooth_restricte_state", 0) == 1) {
         Log.d("MiuiScanManager", "BT half close, don\'t allow start scan");
         return;
      }

      List filters = this.getScanFilters(false);
      // Third-party filters are appended on every start, so they carry over across restarts until
      // replaced.
      filters.addAll(this.thirdAppFilters);
      if(filters.size() > 0) {
         try {
            this.leScanner.startScan(filters, this.appScanManager.getScanSettings(), this.appScanManager.getScanCallback());
            Log.d("MiuiScanManager", "start scan successful");
            return;
         }
         catch(IllegalStateException e) {
            Log.e("MiuiScanManager", "startScan error: " + e);
         }

         this.handler.sendEmptyMessageDelayed(1, 500);
         return;
      }

      Log.d("MiuiScanManager", "No need start scan");
   }

   void stopScanNow() {
      if(this.leScanner == null) {
         Log.w("MiuiScanManager", "scanner is null when stop scan.");
         return;
      }

      try {
         // The callback object identifies which scan to stop, so it must be the same one passed to
         // startScan.
         this.leScanner.stopScan(this.appScanManager.getScanCallback());
      }
      catch(IllegalStateException e) {
         Log.e("MiuiScanManager", "stopScan error: " + e);
      }

      Log.d("MiuiScanManager", "stopThirdPartAppScan()");
   }

   static BluetoothAdapter getBluetoothAdapter(ScanManager manager) {
      return manager.bluetoothAdapter;
   }

   static AppScanManager getAppScanManager(ScanManager manager) {
      return manager.appScanManager;
   }

   static Context getContext(ScanManager manager) {
      return manager.context;
   }

   static boolean isDeviceIdleMode(ScanManager manager) {
      return manager.deviceIdleMode;
   }

   static boolean isLightDeviceIdleMode(ScanManager manager) {
      return manager.lightDeviceIdleMode;
   }

   static Handler getHandler(ScanManager manager) {
      return manager.handler;
   }

   static PowerManager getPowerManager(ScanManager manager) {
      return manager.powerManager;
   }

   static boolean isScreenOn(ScanManager manager) {
      return manager.screenOn;
   }

   static void setAlarmRequested(ScanManager manager, boolean alarmRequested) {
      manager.alarmRequested = alarmRequested;
   }

   static void setDeviceIdleMode(ScanManager manager, boolean deviceIdleMode) {
      manager.deviceIdleMode = deviceIdleMode;
   }

   static void setLightDeviceIdleMode(ScanManager manager, boolean lightDeviceIdleMode) {
      manager.lightDeviceIdleMode = lightDeviceIdleMode;
   }

   static void setScreenOn(ScanManager manager, boolean screenOn) {
      manager.screenOn = screenOn;
   }

   static List collectScanFilters(ScanManager manager, boolean useTemp) {
      return manager.getScanFilters(useTemp);
   }

   static int getHourOfDay(ScanManager manager) {
      return manager.readHourOfDay();
   }

   static void refreshPowerSaveState(ScanManager manager) {
      manager.updatePowerSaveState();
   }

   static boolean canScanNow(ScanManager manager) {
      return manager.shouldAllowScanNow();
   }

   static void restartScan(ScanManager manager) {
      manager.scheduleRestartScan();
   }

   static void startScan(ScanManager manager) {
      manager.startScanNow();
   }

   static void stopScan(ScanManager manager) {
      manager.stopScanNow();
   }

   /**
    * Temporary filters are included when an alarm was requested or useTemp is set, and a temporary
    * filter whose device address equals a permanent filter's is dropped. Example: temporary
    * addresses A, B and permanent B, C give A, B, C, with the kept temporary filters first.
    */
   private List getScanFilters(boolean useTemp) {
      if(this.alarmRequested || useTemp) {
         ArrayList result = new ArrayList();
         ArrayList tempFilters = this.appScanManager.buildTempScanFilters();
         if(tempFilters != null && tempFilters.size() != 0) {
            Iterator tempIterator = tempFilters.iterator();
            while(tempIterator.hasNext()) {
               ScanFilter tempFilter = (ScanFilter)tempIterator.next();
               Log.d("MiuiScanManager", "add temp ignored " + tempFilter.getDeviceAddress());
               boolean alreadyPresent = false;
               Iterator iterator = this.appScanManager.buildScanFilters().iterator();
               while(iterator.hasNext()) {
                  if(((ScanFilter)iterator.next()).getDeviceAddress().equals(tempFilter.getDeviceAddress())) {
                     alreadyPresent = true;
                  }
               }

               if(!alreadyPresent) {
                  result.add(tempFilter);
               }
            }
         }

         result.addAll(this.appScanManager.buildScanFilters());
         return result;
      }

      return this.appScanManager.buildScanFilters();
   }

   private int readHourOfDay() {
      // Calendar field 11 is HOUR_OF_DAY, 0 to 23 in the default time zone.
      return Calendar.getInstance().get(11);
   }

   /**
    * The context of the first call is kept; contexts passed in later calls are ignored.
    */
   public static ScanManager getInstance(Context context) {
      if(ScanManager.instance == null) {
         synchronized(ScanManager.class) {
            if(ScanManager.instance == null) {
               ScanManager.instance = new ScanManager(context);
            }
         }
      }

      return ScanManager.instance;
   }

   /**
    * Only when the AppScanManager is null does this recreate it with the existing callback and
    * reload its saved configs.
    */
   public AppScanManager ensureAppScanManager() {
      if(this.appScanManager == null) {
         this.appScanManager = new AppScanManager(this.context, this.scanCallback);
         this.appScanManager.loadSavedConfigs();
      }

      return this.appScanManager;
   }

   protected void onBluetoothOff() {
      Log.d("MiuiScanManager", "onBluetoothOff");
      this.appScanManager.notifyScanStop();
   }

   protected void onBluetoothOn() {
      Log.d("MiuiScanManager", "onBluetoothOn");
      if(this.leScanner == null) {
         this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
      }

      // Message 1 is posted 5 seconds after Bluetooth comes on.
      this.handler.sendEmptyMessageDelayed(1, 5000);
      this.appScanManager.notifyScanStart();
   }

   protected void removeAppScan(String deviceAddr) {
      this.appScanManager.onDeviceDisconnected(deviceAddr);
   }

   protected boolean hasAppScan(String deviceAddr) {
      return this.appScanManager.removeScanConfig(deviceAddr);
   }

   /**
    * When Bluetooth is on, this sets alarmRequested so the next filter build includes temporary
    * filters, and posts message 1 at once; when Bluetooth is off, the request is dropped and the
    * flag is left as it was.
    */
   protected void onAlarmRequest() {
      Log.d("MiuiScanManager", "alarm request");
      if(this.bluetoothAdapter.isEnabled()) {
         this.alarmRequested = true;
         android.os.Handler alarmHandler = this.handler;
         alarmHandler.sendMessage(alarmHandler.obtainMessage(1));
      }
      else {
         Log.d("MiuiScanManager", "alarm request bt is not enable");
      }
   }

   public void scheduleThirdAppAlarm(long delayMillis) {
      // Cancelling first leaves at most one pending alarm; the cancel matches because both methods
      // build the same action, package and request code 0.
      this.cancelThirdAppAlarm();
      AlarmManager alarmManager = (AlarmManager)this.context.getSystemService("alarm");
      Log.d("MiuiScanManager", "Setting up alarm to for third app " + delayMillis);
      Intent intent = new Intent("mibt_third_app_scan");
      intent.setPackage("com.xiaomi.bluetooth");
      // Type 0 is RTC_WAKEUP, a wall-clock time, hence the current time plus the delay; e.g. a
      // delay of 60000 ms fires one minute later, even in idle mode.
      alarmManager.setExactAndAllowWhileIdle(0, System.currentTimeMillis() + delayMillis, PendingIntent.getBroadcast(this.context, 0, intent, 335544320));
   }

   /**
    * Replaces the list rather than merging into it, and restarts scanning directly on the calling
    * thread instead of through the handler.
    */
   public void setThirdAppFilters(List filters) {
      this.thirdAppFilters = filters;
      this.startScanNow();
   }

   public void stopAllScan() {
      this.stopScanNow();
   }

   protected int queryAppScan(AppConfig config, String packageName, String btAddr, String token) {
      return this.appScanManager.registerScanConfig(config, packageName, btAddr, token);
   }

   public void cancelThirdAppAlarm() {
      AlarmManager alarmManager = (AlarmManager)this.context.getSystemService("alarm");
      Log.d("MiuiScanManager", "cancel alarm to for third app ");
      Intent intent = new Intent("mibt_third_app_scan");
      intent.setPackage("com.xiaomi.bluetooth");
      alarmManager.cancel(PendingIntent.getBroadcast(this.context, 0, intent, 335544320));
   }

   /**
    * Nulls the field so a second call does nothing instead of unregistering an unknown receiver.
    */
   public void unregisterScanReceiver() {
      if(this.scanReceiver != null) {
         this.context.unregisterReceiver(this.scanReceiver);
         this.scanReceiver = null;
      }
   }

   /**
    * Returns an empty string when no AppScanManager exists or its dump throws.
    */
   public String dumpConfig() {
      try {
         if(this.appScanManager != null) {
            return this.appScanManager.dumpConfig();
         }
      }
      catch(Exception e) {
         Log.e("MiuiScanManager", "dump config failed " + e);
      }

      return "";
   }
}
