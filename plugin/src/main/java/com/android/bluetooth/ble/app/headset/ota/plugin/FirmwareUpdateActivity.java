/*
 * Hosts the firmware-update dialog for one headset. onCreate reads the device, URL, message and
 * version from the launching Intent and passes them to a FirmwareUpdateController, and every later
 * lifecycle callback is forwarded to that controller. The controller can reach back through the
 * public getters for the inherited alert dialog, its builder and the device, and setActivityAlert
 * lets it show the dialog.
 */
package com.android.bluetooth.ble.app.headset.ota.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.AlertActivity;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

import miuix.appcompat.app.AlertDialog;

public class FirmwareUpdateActivity extends AlertActivity {

    private static final String TAG = "FirmwareUpdateActivity";

    private FirmwareUpdateController mController;
    /**
     * Stays null if the Intent lacks the extra, and is passed to the controller without a check.
     */
    private BluetoothDeviceExt mDevice = null;

    public AlertDialog getAlertController() {
        return mAlert;
    }

    public BluetoothDeviceExt getBluetoothDeviceExt() {
        return mDevice;
    }

    public AlertDialog.Builder getAlertParams() {
        return mAlertBuilder;
    }

    /**
     * setupAlert is skipped once the activity is finishing, so a late call does not build a dialog
     * on a closing window.
     */
    public void setActivityAlert() {
        if (!isFinishing()) {
            setupAlert();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, such as a ClassCastException when the extra is not a
        // BluetoothDeviceExt, is only logged. The activity stays open with mController null if
        // construction failed, or already set if onActivityCreated threw.
        try {
            Intent intent = getIntent();
            mDevice = (BluetoothDeviceExt) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String url = intent.getStringExtra("URL");
            String message = intent.getStringExtra("MESSAGE");
            String version = intent.getStringExtra("VERSION");

            mController = new FirmwareUpdateController(this, mDevice, url, message, version);
            mController.onActivityCreated();
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check in each forwarding callback covers the case where onCreate caught an
        // exception before the controller was assigned.
        if (mController != null) {
            mController.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.onPause();
        }
    }

     @Override
     public void onStop() {
         super.onStop();
         if (mController != null) {
             mController.onStop();
         }
     }

     @Override
     protected void onStart() {
         super.onStart();
         if (mController != null) {
             mController.onStart();
         }
     }
}
