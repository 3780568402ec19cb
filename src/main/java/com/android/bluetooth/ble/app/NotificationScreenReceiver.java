/*
 * Tracks screen-on and screen-off broadcasts for a MiuiBluetoothNotification held through a
 * WeakReference. It stores the new screen state on the notification and posts message 108 to the
 * notification's handler with 1 or 0. Other actions are only logged, and any exception, including
 * one from a null action, is caught and logged.
 */
package com.android.bluetooth.ble.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

class NotificationScreenReceiver extends BroadcastReceiver {
   private WeakReference notificationRef;

   public NotificationScreenReceiver(MiuiBluetoothNotification notification) {
      this.notificationRef = new WeakReference(notification);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         // The reference may already be cleared, so notification can be null when passed to the
         // static helpers. Any exception that follows ends in the catch below.
         MiuiBluetoothNotification notification = (MiuiBluetoothNotification)this.notificationRef.get();
         StringBuilder message = new StringBuilder();
         message.append("get receiver ");
         message.append(intent.getAction());
         Log.d("MiuiBluetoothNotification", message.toString());
         if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            MiuiBluetoothNotification.setScreenOn(notification, true);
            if (MiuiBluetoothNotification.getHandler(notification) != null) {
               // The argument is read back from the flag just set, so it is 1 here and 0 in the
               // SCREEN_OFF branch.
               MiuiBluetoothNotification.getHandler(notification).sendMessage(MiuiBluetoothNotification.getHandler(notification).obtainMessage(108, Integer.valueOf(MiuiBluetoothNotification.isScreenOn(notification) ? 1 : 0)));
            }
         } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            MiuiBluetoothNotification.setScreenOn(notification, false);
            if (MiuiBluetoothNotification.getHandler(notification) != null) {
               MiuiBluetoothNotification.getHandler(notification).sendMessage(MiuiBluetoothNotification.getHandler(notification).obtainMessage(108, Integer.valueOf(MiuiBluetoothNotification.isScreenOn(notification) ? 1 : 0)));
            }
         }
      } catch (Exception e) {
         StringBuilder error = new StringBuilder();
         error.append("error ");
         error.append(e);
         Log.e("MiuiBluetoothNotification", error.toString());
      }

   }
}
