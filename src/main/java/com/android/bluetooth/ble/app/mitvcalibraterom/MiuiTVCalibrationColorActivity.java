/*
 * Hosts the calibration dialog and forwards its lifecycle to a controller built from the device in
 * the launch intent. The controller is created only when an intent exists, and each later callback
 * checks for it. On destroy, a session that neither reached its final packet nor sent a command is
 * cancelled over BLE before the controller is released. The accessors expose the builder and
 * dialog inherited from the base class, for the controller's tasks.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class MiuiTVCalibrationColorActivity extends BaseDialogActivity {
    private MiuiTVCalibrationColorController controller = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            final Intent intent = getIntent();
            if (intent != null) {
                // The device is null if the extra is missing; it is passed on unchecked.
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                controller = new MiuiTVCalibrationColorController(this, device);
                controller.sendInitMessage();
            }
        } catch (Exception e) {
            Log.e("MiuiTVCalibrationColorActivity", "error: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            // autoReconnect is set on the final packet and skipVerify on any command send; either
            // one suppresses the cancel.
            if (!controller.autoReconnect && !controller.skipVerify) {
                controller.handleCancelTag("TV_TAG_CANCEL_BLE");
            }
            controller.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null) {
            controller.onStop();
        }
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void showDialogIfAlive() {
        // Showing is skipped once the activity is finishing.
        if (!isFinishing()) {
            showDialog();
        }
    }
}
