/*
 * Tracks one BLE device's bond to a system notification service and routes its events. The
 * constructor registers one shared basic handler for a fixed set of event codes, and parseEvent
 * turns raw values for events 107 and 108 into status codes through the two map methods.
 * registerSysNotificationService stores the bond address, action and callback and persists the
 * address; the set and clear callback methods act only when their address matches that bond.
 * onStart picks a notification handler from the profile's supported properties and subscribes on a
 * separate thread, and onStop releases that handler and unsubscribes the matching property.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

import ble.event.AlternateSystemEventHandler;
import ble.event.AnsSystemEventHandler;
import ble.event.BasicBleEventHandler;
import ble.event.CommonSystemEventHandler;
import ble.event.SystemEventHandler;

import java.util.Iterator;
import java.util.List;

import miui.bluetooth.ble.ISystemNotificationCallback;
import miui.bluetooth.ble.MiBleProfile;

public class BleDevice extends AbsBleDevice {
   public String bondAddress;
   public String bondAction;
   public ISystemNotificationCallback systemCallback;
   /**
    * Chosen in onStart and released and nulled in onStop; sendToHandler does nothing while it is
    * null.
    */
   private SystemEventHandler notificationHandler = null;

   public BleDevice(Context context, String address) {
      super(context, address);
      // One handler instance serves all eight event codes registered below, so they share its
      // state.
      BasicBleEventHandler basicHandler = new BasicBleEventHandler(this.context, this);
      this.registerEventCallback(1, basicHandler);
      this.registerEventCallback(2, basicHandler);
      this.registerEventCallback(3, basicHandler);
      this.registerEventCallback(256, basicHandler);
      this.registerEventCallback(4, basicHandler);
      this.registerEventCallback(5, basicHandler);
      this.registerEventCallback(7, basicHandler);
      this.registerEventCallback(8, basicHandler);
   }

   /**
    * Writes the current bond address to preferences with a synchronous commit; when bondAddress is
    * null, as after unregistering, putString with null removes the stored key.
    */
   private void persistBondAddress() {
      SharedPreferences settings = this.context.getSharedPreferences("MiBoundAddress", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("mBondDeviceAddress", this.bondAddress);
      editor.commit();
      Log.d("BleDevice", "updateSharedPreferences ok ");
   }

   /**
    * Maps an event 108 payload to a status: a read value of 7 gives 7 and 9 gives 8. Otherwise a
    * 4-byte payload starting with 1 yields 4 or 5 from its third byte; for example {1, 0, 2, 0},
    * if it does not read as 7 or 9, returns 5. Anything else gives 0.
    */
   private int mapSecondaryStatus(byte[] value) {
      int index = BleUtils.readIntLE(value, 0, value.length);
      switch(index) {
      case 7:
         return 7;
      case 9:
         return 8;
      default:
         // 4-byte payloads carry the status in bytes 0 and 2
         if (value.length == 4 && value[0] == 1) {
            if (value[2] == 1) {
               return 4;
            }

            if (value[2] == 2) {
               return 5;
            }
         }

         return 0;
      }
   }

   /**
    * Maps an event 107 payload: any read value above 255 collapses to 256, values 1 to 3 pass
    * through unchanged, and everything else, including 0 and negatives, gives 0. For example a
    * read value of 300 returns 256.
    */
   private int mapPrimaryStatus(byte[] value) {
      int index = BleUtils.readIntLE(value, 0, value.length);
      if (index > 255) {
         return 256;
      } else {
         switch(index) {
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 3;
         default:
            return 0;
         }
      }
   }

   /**
    * Replaces the callback only for the currently bonded address; with no bond registered every
    * call is rejected and logged.
    */
   public void setSysNotificationCallback(String address, ISystemNotificationCallback callback) {
      if (this.isBondAddress(address)) {
         this.systemCallback = callback;
         Log.d("BleDevice", "setSysNotificationCallback = " + this.systemCallback);
      } else {
         Log.e("BleDevice", "This setcallback device has not been registered:" + address);
      }

   }

   /**
    * Ignores its argument and clears the bond for any caller, then persists the now-null address
    * so the stored key is removed; always returns true.
    */
   public boolean unregisterSysNotificationService(String address) {
      this.bondAddress = null;
      this.bondAction = null;
      this.systemCallback = null;
      this.persistBondAddress();
      Log.d("BleDevice", "unRegisterSysNotificationService ok ");
      return true;
   }

   @Override
   protected int parseEvent(int miuiEvent, byte[] value) {
      if (miuiEvent == 107) {
         return this.mapPrimaryStatus(value);
      } else {
         return miuiEvent == 108 ? this.mapSecondaryStatus(value) : 0;
      }
   }

   @Override
   protected void onStart() {
      // Pick the notification handler and the property to subscribe to from what the profile supports
      int updatePropety;
      if (this.profile.isSupportProperty(107)) {
         this.notificationHandler = new AlternateSystemEventHandler(this.context, this);
         updatePropety = 107;
      } else if (this.profile.isSupportProperty(1)) {
         if (this.profile.isSupportProperty(8)) {
            this.notificationHandler = new AnsSystemEventHandler(this.context, this);
         } else {
            this.notificationHandler = new CommonSystemEventHandler(this.context, this);
         }

         updatePropety = 108;
      } else if (this.profile.isSupportProperty(8)) {
         this.notificationHandler = new AnsSystemEventHandler(this.context, this);
         updatePropety = -1;
      } else if (this.profile.isSupportProperty(5)) {
         this.notificationHandler = new CommonSystemEventHandler(this.context, this);
         updatePropety = -1;
      } else {
         // With none of the checked properties supported, notificationHandler is left as it was.
         updatePropety = -1;
      }

      // Only 107 and 108 are ever subscribed; the -1 branches keep a handler but register no
      // property. The task runs on its own thread, so onStart returns without waiting for it.
      if (updatePropety > 0) {
         (new Thread(new PropertyRegisterTask(this, updatePropety))).start();
      }

   }

   @Override
   protected void onStop() {
      if (this.notificationHandler != null) {
         this.notificationHandler.release();
         this.notificationHandler = null;
      }

      int updatePropety;
      if (this.profile.isSupportProperty(107)) {
         updatePropety = 107;
      } else if (this.profile.isSupportProperty(1)) {
         updatePropety = 108;
      } else {
         updatePropety = -1;
      }

      if (updatePropety > 0) {
         (new Thread(new PropertyUnregisterTask(this, updatePropety))).start();
      }

   }

   public void clearSysNotificationCallback(String address) {
      if (this.isBondAddress(address)) {
         this.systemCallback = null;
         Log.d("BleDevice", "clearSysNotificationCallback ,mMiBondCallback = " + this.systemCallback);
      } else {
         Log.e("BleDevice", "This clearcallback device has not been registered:" + address);
      }

   }

   /**
    * False whenever no bond is registered, so no address matches until
    * registerSysNotificationService succeeds.
    */
   public boolean isBondAddress(String address) {
      return this.bondAddress == null ? false : this.bondAddress.equals(address);
   }

   /**
    * Returns true as soon as any running process has the fixed process name below; false when
    * there is no context, no ActivityManager or no match.
    */
   public boolean isHealthAppRunning() {
      if (this.context == null) {
         return false;
      } else {
         ActivityManager activityManager = (ActivityManager)this.context.getSystemService("activity");
         if (activityManager == null) {
            Log.e("BleDevice", "ActivityManager off");
            return false;
         } else {
            List procList = activityManager.getRunningAppProcesses();
            Iterator procIterator = procList.iterator();

            ActivityManager.RunningAppProcessInfo proc;
            do {
               if (!procIterator.hasNext()) {
                  return false;
               }

               proc = (ActivityManager.RunningAppProcessInfo)procIterator.next();
            } while(!"com.xiaomi.hm.health".equals(proc.processName));

            Log.d("BleDevice", "com.xiaomi.hm.health :" + proc.processName);
            return true;
         }
      }
   }

   public void sendToHandler(String action, Bundle args) {
      if (this.notificationHandler != null) {
         this.notificationHandler.dispatchAlarmAction(action, args);
      }

   }

   /**
    * Forwards the event with this device's address to the registered callback; any exception it
    * throws is logged and swallowed, so the caller continues.
    */
   public void notifySystemNotification(int miuiEvent, byte[] args) {
      if (this.systemCallback != null) {
         Log.d("BleDevice", "mMiBondCallback = " + this.systemCallback);

         try {
            this.systemCallback.onSystemNotification(this.address, miuiEvent, args);
         } catch (Exception e) {
            Log.e("BleDevice", e.toString());
         }
      } else {
         Log.d("BleDevice", "mMiBondCallback = null :" + this.systemCallback);
      }

   }

   /**
    * Needs a non-null address and a non-empty action, while the callback may be null. On success
    * the previous bond is overwritten and the new address persisted.
    */
   public boolean registerSysNotificationService(String address, String action, ISystemNotificationCallback callback) {
      if (address != null && !TextUtils.isEmpty(action)) {
         this.bondAddress = address;
         this.bondAction = action;
         this.systemCallback = callback;
         this.persistBondAddress();
         Log.d("BleDevice", "registerSysNotificationService ok mBondDeviceAddress = " + this.bondAddress + " mMiBondAction = " + this.bondAction + " mMiBondCallback = " + this.systemCallback);
         return true;
      } else {
         return false;
      }
   }
}
