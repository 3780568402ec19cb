/*
 * Dispatches clicks from the fast connect dialog to the controller by view id. The replace button
 * rebuilds the dialog view. Like any unlisted view, it then picks its message and the last
 * scheduleConnect flag from needsReset. The decline button instead passes true as the first flag,
 * reports the ignore action and closes the activity.
 */
package com.android.bluetooth.ble.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Handles the dialog's buttons. Every branch schedules a connect 3000 ms ahead.
 */
class ButtonClickListener implements View.OnClickListener {
   final BaseFastConnectController controller;

   ButtonClickListener(BaseFastConnectController controller) {
      this.controller = controller;
   }

   @Override
   public void onClick(View view) {
      // Swaps in a new view whose message is formatted with the device name, then queues message 7
      // or 4 depending on whether a reset is needed.
      if (view.getId() == R.id.replace_device_button) {
         BaseFastConnectController controller = this.controller;
         Activity activity = controller.activity;
         // The resource string serves as a format, with the device name as its one argument.
         int messageResId = this.controller.dialogTitleResId;
         Object[] formatArgs = new Object[1];
         formatArgs[0] = this.controller.deviceName;
         controller.dialogView = controller.createDialogView(activity.getString(messageResId, formatArgs));
         this.controller.dialogView.setForceDarkAllowed(false);
         this.controller.dialog.setView(this.controller.dialogView);
         this.controller.dialog.setCanceledOnTouchOutside(true);
         this.controller.adjustLayoutMargins();
         if (this.controller.needsReset) {
            Log.d("MiuiFastConnectController", "Go to reset dialog!");
            this.controller.sendMessageDelayed(7, 0, 0L);
            this.controller.scheduleConnect(3000L, false, true);
         } else {
            this.controller.sendMessageDelayed(4, 0, 0L);
            this.controller.scheduleConnect(3000L, false, false);
         }
      } else if (view.getId() == R.id.decline_button) {
         // scheduleConnect and onAudioShareFail run before finish(), while the controller's
         // activity is still open.
         this.controller.scheduleConnect(3000L, true, false);
         this.controller.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_CLICK_IGNORE");
         this.controller.activity.finish();
      } else {
         this.controller.sendMessageDelayed(11, 0, 0L);
         if (this.controller.needsReset) {
            Log.d("MiuiFastConnectController", "Go to reset dialog!");
            this.controller.sendMessageDelayed(15, 0, 0L);
            this.controller.scheduleConnect(3000L, false, true);
         } else {
            this.controller.sendMessageDelayed(14, 0, 0L);
            this.controller.scheduleConnect(3000L, false, false);
         }
      }

   }
}
