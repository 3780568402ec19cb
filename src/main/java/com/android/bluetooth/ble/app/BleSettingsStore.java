/*
 * Stores per-device settings as string rows of device, setting and value through SettingsDbHelper,
 * with helpers to read, write, delete and list devices. Integer settings are stored as decimal
 * strings and parsed back on read, falling back to a caller's default. getUnlockAddress reads a
 * separate address straight from secure system settings.
 */
package com.android.bluetooth.ble.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleSettingsStore {
   private SettingsDbHelper database;

   public BleSettingsStore(Context context) {
      this.database = SettingsDbHelper.getInstance(context);
   }

   /**
    * Builds a setting key by formatting the event type after a fixed prefix; for example type 5
    * yields the prefix ending in 5.
    */
   public static String eventKey(int eventType) {
      return String.format("miui_ble_event_%d", eventType);
   }

   /**
    * Returns the stored address only while the unlock status setting is nonzero; a missing status
    * counts as 0 and gives null.
    */
   public static String getUnlockAddress(Context context) {
      ContentResolver resolver = context.getContentResolver();
      int unlockStatus = Settings.Secure.getInt(resolver, "bluetooth_unlock_status", 0);
      return unlockStatus != 0 ? Settings.Secure.getString(resolver, "bluetooth_address_to_unlock") : null;
   }

   /**
    * Collects the first column of matching rows. A query failure is printed and the list gathered
    * so far, possibly empty, is returned, and an opened cursor is closed either way. If the device
    * column is absent the list stays empty.
    */
   private List queryDevices(String selection, String[] selectionArgs) {
      List devices = new ArrayList();
      Cursor c = null;

      try {
         c = this.database.querySettings(true, new String[]{"device"}, selection, selectionArgs, (String)null);
         c.moveToFirst();
         if (c.getColumnIndex("device") >= 0) {
            while(!c.isAfterLast()) {
               devices.add(c.getString(0));
               c.moveToNext();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (c != null) {
            c.close();
         }

      }

      Log.d("BleSettings", "selectDevices devices: " + devices);
      return devices;
   }

   public void close() {
      this.database.close();
   }

   /**
    * True when at least one row for this device and setting was deleted.
    */
   public boolean deleteSetting(String device, String setting) {
      Log.d("BleSettings", "deleteSettings() " + device);
      return this.database.deleteSettings("device = ? AND setting = ?", new String[]{device, setting}) > 0L;
   }

   public boolean deleteDeviceSettings(String device) {
      Log.d("BleSettings", "deleteSettings() " + device);
      return this.database.deleteSettings("device = ?", new String[]{device}) > 0L;
   }

   public List getAllDevices() {
      Log.d("BleSettings", "getAllSettedDevices");
      // Lists devices having at least one value that is non-null, not 0 and not empty.
      return this.queryDevices("value NOT NULL AND value != 0 AND value != '' ", (String[])null);
   }

   /**
    * Maps setting name to value for one device; if a name repeats, the later row wins. Unlike
    * queryDevices, query errors propagate to the caller.
    */
   public Map getDeviceSettings2(String device) {
      Log.d("BleSettings", "getDeviceSettings() " + device);
      Cursor c = this.database.querySettings(false, new String[]{"setting", "value"}, "device = ?", new String[]{device}, (String)null);

      Map settings;
      try {
         settings = new HashMap();

         for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            settings.put(c.getString(0), c.getString(1));
         }

         Log.d("BleSettings", "getDeviceSettings settings: " + settings);
      } finally {
         c.close();
      }

      return settings;
   }

   /**
    * An empty device or setting returns null without querying; otherwise the value of the first
    * matching row, or null when there is none.
    */
   public String getSetting(String device, String setting) {
      if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(setting)) {
         String value = null;
         Cursor c = this.database.querySettings(false, new String[]{"value"}, "device = ? AND setting = ?", new String[]{device, setting}, (String)null);

         try {
            c.moveToFirst();
            if (!c.isAfterLast()) {
               value = c.getString(0);
            }
         } finally {
            c.close();
         }

         Log.d("BleSettings", String.format("get setting: device = %s, setting = %s, value = %s", device, setting, value));
         return value;
      } else {
         Log.w("BleSettings", "setSettings() device and setting must not empty");
         return null;
      }
   }

   /**
    * Returns the default for a missing, empty or non-numeric value: "12" gives 12, while "abc"
    * gives the default.
    */
   public int getSettingInteger(String device, String setting, int defaultValue) {
      String value = this.getSetting(device, setting);
      if (!TextUtils.isEmpty(value)) {
         try {
            return Integer.valueOf(value);
         } catch (NumberFormatException e) {
            e.printStackTrace();
         }
      }

      Log.d("BleSettings", "getSettingInteger defaultValue: " + defaultValue);
      return defaultValue;
   }

   public void reset() {
   }

   public boolean setSettingInteger(String device, String setting, int value) {
      return this.setSetting(device, setting, String.valueOf(value));
   }

   /**
    * Rejects an empty device or setting, though the value itself may be null or empty. Success
    * means insertSetting returned a positive row id.
    */
   public boolean setSetting(String device, String setting, String value) {
      if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(setting)) {
         Log.d("BleSettings", String.format("Set setting: device = %s, setting = %s, value = %s", device, setting, value));
         ContentValues values = new ContentValues();
         values.put("device", device);
         values.put("setting", setting);
         values.put("value", value);
         long id = this.database.insertSetting(values);
         Log.d("BleSettings", "setSetting id: " + id);
         return id > 0L;
      } else {
         Log.w("BleSettings", "setSettings() device and setting must not empty");
         return false;
      }
   }
}
