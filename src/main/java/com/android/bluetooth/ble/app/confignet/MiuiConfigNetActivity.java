/*
 * Shows the network-configuration popup as a dialog activity and hands the dialog work to a
 * ConfigNetController built from the launch intent's extras. A launch without the
 * download-indicate extra builds the controller from the device address, pid, resource path and
 * name, scan result and package name. It then registers a HomeKeyReceiver for the
 * close-system-dialogs broadcast and shows the controller. A launch that carries the extra
 * finishes at once. Later intents carrying the extra arrive in onNewIntent and refresh the
 * controller's resources; stopping finishes the activity, and destroying it unregisters the
 * receiver, notifies the controller and exits the process.
 */
package com.android.bluetooth.ble.app.confignet;

import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class MiuiConfigNetActivity extends BaseDialogActivity {
    private BroadcastReceiver mCloseDialogReceiver;
    private String mDeviceAddr = null;
    private ConfigNetController mPopupController;

    /**
     * These static accessors read an activity's device address and controller; both stay null when
     * onCreate took the finish path.
     */
    static String getDeviceAddr(MiuiConfigNetActivity activity) {
        return activity.mDeviceAddr;
    }

    static ConfigNetController getPopupController(MiuiConfigNetActivity activity) {
        return activity.mPopupController;
    }

    /**
     * The receiver is only created on the popup path of onCreate, so this check stops onDestroy
     * from unregistering one that was never registered.
     */
    private void unregisterCloseReceiver() {
        if (this.mCloseDialogReceiver != null) {
            unregisterReceiver(this.mCloseDialogReceiver);
        }
    }

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    public void dismiss() {
        showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // A missing bundle, or an indicate value of -1 (the default when the extra is absent),
            // selects the popup path; any other value finishes the activity.
            if (bundle == null || bundle.getInt("CONFIGNET_DOWNLOAD_INDICATE",
                    -1) == -1) {
                Resources res = getResources();
                // The resources are updated with a freshly defaulted Configuration before the
                // controller and dialog are built.
                Configuration config = new Configuration();
                config.setToDefaults();
                res.updateConfiguration(config,
                        res.getDisplayMetrics());
                this.mDeviceAddr = intent.getStringExtra("deviceaddr");
                Log.d("MiuiConfigNetActivity",
                        "onCreate, Address: " + this.mDeviceAddr + " packagename "
                        + intent.getStringExtra("packagename"));
                this.mPopupController = new ConfigNetController(this, intent.getStringExtra("deviceaddr"),
                        intent.getIntExtra("pid", -1),
                        intent.getStringExtra("resourcePath"),
                        (ScanResult) intent.getParcelableExtra("scanResult"),
                        intent.getStringExtra("resourceName"),
                        intent.getStringExtra("packagename"));
                this.mCloseDialogReceiver = new HomeKeyReceiver(this);
                IntentFilter localIntentFilter = new IntentFilter(
                        "android.intent.action.CLOSE_SYSTEM_DIALOGS");
                registerReceiver(this.mCloseDialogReceiver, localIntentFilter, 2);
                Log.d("MiuiConfigNetActivity", "onActivityCreate start");
                this.mPopupController.show();
                return;
            }
            finish();
        } catch (Exception e) {
            // The error is only logged here, so the activity is not finished and may have no
            // controller or receiver.
            Log.e("MiuiConfigNetActivity", "on create error: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterCloseReceiver();
            if (this.mPopupController != null) {
                Log.d("MiuiConfigNetActivity", "on destroy");
                this.mPopupController.onAlertDismissed();
            }
        } catch (Exception e) {
            Log.e("MiuiConfigNetActivity", "on destroy error" + e);
        }
        // The process exits after every destroy, including the one that follows the early finish
        // in onCreate.
        System.exit(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent == null) {
            return;
        }
        Log.d("MiuiConfigNetActivity", "on new intent");
        Bundle bundle = intent.getExtras();
        // A refresh needs both the indicate extra and a controller, and a controller exists only
        // when this instance went through the popup path.
        if (bundle != null && (bundle.getInt("CONFIGNET_DOWNLOAD_INDICATE",
                -1) != -1) && this.mPopupController != null) {
            this.mPopupController.refreshResources();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing in onStop means that leaving the foreground ends the activity, which then
        // reaches onDestroy and the process exit.
        finish();
    }
}
