/*
 * Shows a confirmation dialog about auto-connecting next time, using the device id and cellular
 * flag taken from the launching intent. onCreate fills the inherited dialog builder, shows the
 * dialog, then registers a screen on/off receiver. onDestroy unregisters that receiver, and onStop
 * dismisses the dialog. Nothing else shows the dialog again, so after a stop it stays dismissed.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class EasytetherAutoConnectActivity extends BaseDialogActivity {
   /**
    * Set to this activity in onCreate; the receiver calls and the button labels go through it.
    */
   private Context context;
   private AlertDialog dialog;
   /**
    * Non-null only while registered, which keeps register and unregister from repeating.
    */
   private ScreenOnOffReceiver screenReceiver;
   /**
    * Read from the "support_celluar_shared" extra; it selects which summary string the dialog
    * shows.
    */
   private boolean supportCelluar = false;

   /**
    * Registers at most once per activity. Exceptions are printed, not rethrown.
    */
   private void registerScreenReceiver() {
      try {
         if (this.screenReceiver == null) {
            this.screenReceiver = new ScreenOnOffReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            // Flag value 2 is Context.RECEIVER_EXPORTED.
            this.context.registerReceiver(this.screenReceiver, filter, 2);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Clearing the field makes a second call a no-op.
    */
   private void unregisterScreenReceiver() {
      try {
         if (this.screenReceiver != null) {
            this.context.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the builder inherited from BaseDialogActivity; onCreate sets it up through this
    * getter but creates the dialog from the field, so both must be the same builder.
    */
   public AlertDialog.Builder getDialogBuilder() {
      return this.dialogBuilder;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("EasytetherAutoConnectActivity", "onCreate");
      String deviceId;
      // Without an intent, the device id falls back to an empty string and cellular support stays
      // false.
      if (this.getIntent() != null) {
         // getStringExtra gives null when the extra is absent, and that null goes to
         // ConfirmClickListener.
         deviceId = this.getIntent().getStringExtra("DeviceId");
      } else {
         deviceId = "";
      }

      if (this.getIntent() != null) {
         this.supportCelluar = this.getIntent().getBooleanExtra("support_celluar_shared", false);
      }

      try {
         this.context = this;
         Resources resources = this.getResources();
         // Applies the system configuration to this activity's resources before the dialog strings
         // are read.
         resources.updateConfiguration(Resources.getSystem().getConfiguration(), resources.getDisplayMetrics());
         AlertDialog.Builder builder = this.getDialogBuilder();
         builder.setTitle(this.getString(R.string.easy_tether_next_auto_connect));
         // The message differs when cellular sharing is supported.
         builder.setMessage(this.getString(this.supportCelluar ? R.string.easy_tether_auto_connect_summary_v2 : R.string.easy_tether_auto_connect_summary));
         builder.setPositiveButton(this.context.getString(R.string.easy_tether_confirm), new ConfirmClickListener(this, deviceId));
         builder.setNegativeButton(this.context.getString(R.string.easy_tether_cancel), new CancelClickListener(this));
         // Called after every setter, so the dialog gets the title, message and both buttons.
         this.dialog = this.dialogBuilder.create();
         // Touches outside the dialog do not dismiss it.
         this.dialog.setCanceledOnTouchOutside(false);
         this.dialog.show();
         // If anything earlier in the try throws, this is skipped and the receiver stays null, so
         // onDestroy unregisters nothing.
         this.registerScreenReceiver();
      } catch (Exception e) {
         // The activity stays open with no dialog shown.
         Log.e("EasytetherAutoConnectActivity", "error to create " + e);
      }

   }

   @Override
   protected void onDestroy() {
      Log.d("EasytetherAutoConnectActivity", "onDestroy");
      super.onDestroy();
      this.unregisterScreenReceiver();
   }

   @Override
   public void onStop() {
      Log.d("EasytetherAutoConnectActivity", "onStop");
      super.onStop();
      this.dialog.dismiss();
   }
}
