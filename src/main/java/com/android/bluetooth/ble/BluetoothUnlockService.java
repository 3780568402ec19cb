/*
 * Bound service that runs an UnlockHandler on its own HandlerThread, queues msgUnlock when
 * created, and watches the cloud settings URI through a content observer; onDestroy undoes both.
 * Static helpers read and write a per-device RSSI threshold in the default shared preferences,
 * keyed by device address. They also keep a space-separated list of global unlock devices there.
 */
package com.android.bluetooth.ble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

public class BluetoothUnlockService extends Service
{
  private final String keyVersion = "1";
  private String storedKey = "";
  private String storedName = "";
  private String storedValue = "";
  private String defaultUnlockName = "UnlockForMiWear";
  private UnlockServiceBinder binder;
  private UnlockHandler unlockHandler = null;
  private ContentObserver settingsObserver;
  /**
   * Message codes for unlockHandler; msgUnlock is posted once in onCreate.
   */
  public int msgUnlock = 100;
  public int msgLock = 101;
  public PermissionChecker unlockManager = null;

  // Accessors used by the helper classes of this service
  static UnlockHandler getHandler(BluetoothUnlockService service)
  {
    return service.unlockHandler;
  }

  static boolean setGlobalUnlockWatch(BluetoothUnlockService service, Context context, String deviceAddress, boolean isUnlock)
  {
    return service.addGlobalUnlockWatch(context, deviceAddress, isUnlock);
  }

  static int getRssiThreshold(Context context, String deviceAddress)
  {
    return readRssiThreshold(context, deviceAddress);
  }

  static int setRssiThreshold(Context context, String deviceAddress, int threshold)
  {
    return writeRssiThreshold(context, deviceAddress, threshold);
  }

  private static int readRssiThreshold(Context context, String deviceAddress)
  {
    // Missing keys, unreadable preferences and unparsable strings all fall back to -70.
    int defaultThreshold = -70;
    String key = "rssi_threshold_key_" + deviceAddress;
    SharedPreferences sharedPreferences = null;
    try {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPreferences.getInt(key, -70);
    } catch (ClassCastException e) {
      // The threshold may have been stored as a string
      Log.w("BluetoothUnlockBleService", "getRssiThreshold: ", e);
      if (sharedPreferences != null) {
        String thresholdStr = sharedPreferences.getString(key, null);
        // A stored string "-65" returns -65, while "abc" or an empty string returns -70.
        if (!TextUtils.isEmpty(thresholdStr)) {
          try {
            return Integer.valueOf(thresholdStr).intValue();
          } catch (NumberFormatException nfe) {
            Log.d("BluetoothUnlockBleService", "getRssiThreshold: ", nfe);
            return defaultThreshold;
          }
        }
      }
      return defaultThreshold;
    } catch (IllegalStateException e) {
      Log.w("BluetoothUnlockBleService", "getRssiThreshold:", e);
    }
    return defaultThreshold;
  }

  private void registerCloudObserver()
  {
    this.settingsObserver = new SettingsObserver2(this, null);
    // Passing true also reports changes to URIs below the cloud data URI.
    getContentResolver().registerContentObserver(MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, this.settingsObserver);
  }

  private static int writeRssiThreshold(Context context, String deviceAddress, int threshold)
  {
    try {
      String key = "rssi_threshold_key_" + deviceAddress;
      // Returns 0 once commit has run, and -1 if any step throws.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, threshold).commit();
      return 0;
    }
    catch (Exception e) {
    }
    return -1;
  }

  private boolean addGlobalUnlockWatch(Context context, String deviceAddress, boolean isUnlock)
  {
    // Only an unlock request changes the list; false returns false without touching preferences.
    if (!isUnlock) return false;
    try {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

      SharedPreferences.Editor editor = sharedPref.edit();
      // Space-separated list of device addresses
      String allGlobalWatchDevices = sharedPref.getString("new_global_unlock", "");
      // The contains test runs on the whole string, so an address already listed is not appended
      // again. Otherwise "A" plus B becomes "A B". The method returns true whether or not the list
      // changed.
      if ((!TextUtils.isEmpty(allGlobalWatchDevices)) && (!allGlobalWatchDevices.contains(deviceAddress)))
        editor.putString("new_global_unlock", allGlobalWatchDevices + " " + deviceAddress);
      else if (TextUtils.isEmpty(allGlobalWatchDevices)) {
        editor.putString("new_global_unlock", deviceAddress);
      }
      editor.commit();
    } catch (Exception e) {
      Log.e("BluetoothUnlockBleService", "setSpecialGlobalWatch:", e);
      return false;
    }
    return true;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    Log.d("BluetoothUnlockBleService", "onBind");
    return this.binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.binder = new UnlockServiceBinder(this, this);
    HandlerThread thread = new HandlerThread("BluetoothUnlockServiceHandler");
    // The thread must be started before getLooper, which waits until the thread has prepared its
    // looper.
    thread.start();
    final Looper looper = thread.getLooper();
    this.unlockHandler = new UnlockHandler(this, looper);
    try {
      // The first msgUnlock is queued right away; a failure here or in observer registration is
      // logged and creation continues.
      this.unlockHandler.sendMessage(this.unlockHandler.obtainMessage(this.msgUnlock));
      registerCloudObserver();
    } catch (Exception e) {
      Log.e("BluetoothUnlockBleService", "error when onCreate" + e);
    }
    // Assigned after the try block, so it is set even when the message or the observer failed.
    this.unlockManager = PermissionChecker.getInstance();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e("BluetoothUnlockBleService", "onDestroy");
    // Null when onCreate stopped before the observer was created.
    if (this.settingsObserver != null) {
      try {
        getContentResolver().unregisterContentObserver(this.settingsObserver);
      } catch (Exception e) {
        Log.e("BluetoothUnlockBleService", "onDestroy release mObserver failed");
      }
    }

    if (this.unlockHandler != null) {
      // Pending messages are dropped before the looper quits, which ends the handler thread.
      this.unlockHandler.removeCallbacksAndMessages(null);
      Looper looper = this.unlockHandler.getLooper();
      if (looper != null)
        looper.quit();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d("BluetoothUnlockBleService", "onStartCommand()");
    // START_NOT_STICKY
    return 2;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }
}
