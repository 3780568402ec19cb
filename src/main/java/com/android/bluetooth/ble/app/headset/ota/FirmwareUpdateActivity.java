/*
 * Dialog activity that hosts a firmware update. It builds a FirmwareUpdateController2 from the
 * launching intent and forwards its lifecycle calls to it. It also exposes the inherited dialog
 * and builder through public getters.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

import miuix.appcompat.app.AlertDialog;

public class FirmwareUpdateActivity extends BaseDialogActivity {
    private FirmwareUpdateController2 controller;
    private BluetoothDeviceExt device = null;

    public AlertDialog getAlertDialog() {
        return dialog;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is shown for an activity on its
     * way out.
     */
    public void showDialogSafely() {
        if (!isFinishing()) {
            showDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        try {
            intent = getIntent();
            // The device, URL, message and version all come from intent extras; a missing extra is
            // passed on to the controller as null.
            device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String url = intent.getStringExtra("URL");
            String message = intent.getStringExtra("MESSAGE");
            String version = intent.getStringExtra("VERSION");
            controller = new FirmwareUpdateController2(this, device, url, message, version);
            // init runs only if construction succeeds. Any exception while reading the intent or
            // in either call is logged and leaves controller null, and each lifecycle method below
            // then does nothing because of its null check.
            this.controller.init();
        } catch (Exception e) {
            Log.e("FirmwareUpdateActivity", "error: " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirmwareUpdateController2 firmwareUpdateController2 = this.controller;

        if (firmwareUpdateController2 != null) {
            firmwareUpdateController2.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirmwareUpdateController2 firmwareUpdateController2 = this.controller;
        if (firmwareUpdateController2 != null) {
            // Pause is forwarded to onPause2, not to a method named onPause.
            firmwareUpdateController2.onPause2();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirmwareUpdateController2 firmwareUpdateController2 = this.controller;
        if (firmwareUpdateController2 != null) {
            firmwareUpdateController2.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FirmwareUpdateController2 firmwareUpdateController2 = this.controller;
        if (firmwareUpdateController2 != null) {
            firmwareUpdateController2.onStop();
        }
    }
}
