/*
 * Hosts the nearby-device dialog for one scan result. onCreate finishes at once for a
 * download-indicate intent. Otherwise it builds a controller from the intent extras, registers the
 * home-key receiver and starts the controller. A later download-indicate intent sent to the
 * running activity only refreshes the controller's resources. Stopping the activity finishes it,
 * and destroying it unregisters the receiver, notifies the controller that the alert was
 * dismissed, and ends the process.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class MiuiMiHomeActivity extends BaseDialogActivity {

    private static final String TAG = "MiuiMiHomeActivity";
    private String deviceAddress = null;
    private BroadcastReceiver homeKeyReceiver;
    private MiuiMiHomeController controller;

    /**
     * Static accessors let the home-key receiver and the listeners read this activity's private
     * state.
     */
    static String getDeviceAddress(MiuiMiHomeActivity activity) {
        return activity.deviceAddress;
    }

    static MiuiMiHomeController getController(MiuiMiHomeActivity activity) {
        return activity.controller;
    }

    /**
     * The null check covers an onCreate that returned early, before any receiver was created.
     */
    private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // 带有 MIHOME_DOWNLOAD_INDICATE 标记时不再弹窗，直接结束
            if (bundle != null && bundle.getInt("MIHOME_DOWNLOAD_INDICATE", -1) != -1) {
                finish();
                return;
            }

            // Reset the resources to the default configuration.
            Resources resources = getResources();
            Configuration con = new Configuration();
            con.setToDefaults();
            resources.updateConfiguration(con, resources.getDisplayMetrics());

            deviceAddress = intent.getStringExtra("deviceaddr");

            // Missing int extras default to -1 and a missing scStatus defaults to true; absent
            // string extras arrive as null.
            controller = new MiuiMiHomeController(this,
                    intent.getStringExtra("deviceaddr"),
                    intent.getStringExtra("wifiaddr"),
                    intent.getIntExtra("pid", -1),
                    intent.getStringExtra("resourcePath"),
                    intent.getParcelableExtra("scanResult"),
                    intent.getStringExtra("resourceName"),
                    intent.getStringExtra("deviceModel"),
                    intent.getIntExtra("scType", -1),
                    intent.getBooleanExtra("scStatus", true));

            homeKeyReceiver = new HomeKeyReceiver(this);
            IntentFilter f = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            // Registered as exported so that the close-dialogs broadcast, which the system sends
            // from outside this app, reaches the receiver.
            registerReceiver(homeKeyReceiver, f, Context.RECEIVER_EXPORTED);
            controller.start2();
        } catch (Exception e) {
            // A failure anywhere above is only logged, so controller or homeKeyReceiver may still
            // be null; onDestroy and onNewIntent check for that.
            Log.e(TAG, "error to create "+ e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterHomeKeyReceiver();
            if (controller != null) {
                controller.onAlertDismissed();
            }
        } catch (Exception e) {
            Log.e(TAG, "on destory error " + e);
        }
        // Terminate the process once the activity is destroyed.
        System.exit(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // Only an intent whose indicate extra differs from the -1 default, arriving after a
        // controller was built, leads to updateResource.
        if (bundle == null || bundle.getInt("MIHOME_DOWNLOAD_INDICATE", -1) == -1 || controller == null) {
            return;
        }

        controller.updateResource();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the dialog never survives being sent to the background, and the
        // resulting onDestroy then exits the process.
        finish();
    }

    /**
     * Expose the base class's dialog builder, dialog and showDialog to the controller.
     */
    public AlertDialog.Builder getAlertDialogBuilder() {
        return dialogBuilder;
    }

    public AlertDialog getAlertDialog() {
        return dialog;
    }

    public void showDialog3() {
        showDialog();
    }
}
