/*
 * Activity that shows one prompt about cellular tethering and closes itself when the prompt goes
 * away. onCreate fills the inherited builder, shows a dialog that cannot be cancelled, and then
 * registers a receiver for screen on and off broadcasts. Dismissing the dialog by any route calls
 * finish(). onDestroy dismisses the dialog if it is still showing and unregisters the receiver.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class CellularTetherPromptActivity extends BaseDialogActivity {
    private Context context;
    private AlertDialog dialog2;
    private ScreenOnOffReceiver screenReceiver;

    /**
     * Static access to dialog2; it stays null until onCreate has reached create().
     */
    static AlertDialog getDialog(CellularTetherPromptActivity celluarTetherPromptActivity) {
        return celluarTetherPromptActivity.dialog2;
    }

    private void registerScreenReceiver() {
        try {
            // The null check keeps repeated calls from registering a second receiver.
            if (this.screenReceiver == null) {
                this.screenReceiver = new ScreenOnOffReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                this.context.registerReceiver(this.screenReceiver, filter, 2);
            }
        } catch (Exception exception) {
            // A failed registration is only printed; the dialog stays up.
            exception.printStackTrace();
        }
    }

    /**
     * The OK button's listener only logs; closing the activity is left to the dismiss listener.
     */
    private static void onPositiveClick(DialogInterface dialog, int which) {
        Log.d("CelluarTetherPromptActivity", "onClick: ");
    }

    private void onDialogDismissed(DialogInterface dialog) {
        Log.d("CelluarTetherPromptActivity", "dialog onDismiss ");
        // Ties the activity's lifetime to the dialog, so the activity does not remain on screen
        // after its prompt is gone.
        finish();
    }

    private void unregisterScreenReceiver() {
        try {
            if (this.screenReceiver != null) {
                this.context.unregisterReceiver(this.screenReceiver);
                // Clearing the field lets a later registerScreenReceiver create a fresh receiver
                // and keeps a second unregister from running.
                this.screenReceiver = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the builder field inherited from BaseDialogActivity. onCreate reads it after
     * super.onCreate. If it is null, the failure lands in onCreate's catch and no dialog is shown.
     */
    public AlertDialog.Builder getBuilder() {
        return this.dialogBuilder;

    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CelluarTetherPromptActivity", "onCreate");
        try {
            this.context = this;
            Resources resources = getResources();
            // The system configuration is applied before any string is read, so the title, message
            // and button text follow it.
            resources.updateConfiguration(Resources.getSystem().getConfiguration(), resources.getDisplayMetrics());
            AlertDialog.Builder getBuilder = getBuilder();
            getBuilder.setTitle(getString(R.string.easy_tether_receive_cellular_tethering_title));
            getBuilder.setMessage(this.context.getString(R.string.easy_tether_cellular_tethering_prompt));
            getBuilder.setPositiveButton(this.context.getString(R.string.miui_bt_ok_btn_cta), CellularTetherPromptActivity::onPositiveClick);
            // Together with setCanceledOnTouchOutside(false), back presses and outside taps do not
            // close the dialog. Only the button or onDestroy does.
            getBuilder.setCancelable(false);
            getBuilder.setOnDismissListener(this::onDialogDismissed);
            this.dialog2 = dialogBuilder.create();

            this.dialog2.setCanceledOnTouchOutside(false);
            this.dialog2.show();
            // Registered last, so any exception in the steps above leaves no receiver registered.
            registerScreenReceiver();
        } catch (Exception e) {
            Log.e("CelluarTetherPromptActivity", "error to create " + e);

        }
    }


    protected void onDestroy() {
        Log.d("CelluarTetherPromptActivity", "onDestroy");
        // dialog2 is null when onCreate failed before create().
        if (this.dialog2 != null) {
            this.dialog2.dismiss();
        }
        super.onDestroy();
        unregisterScreenReceiver();
    }
}
