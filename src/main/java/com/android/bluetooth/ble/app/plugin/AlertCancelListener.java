/*
 * Handles the cancel button of the plugin-update alert by recording "waitPluginReboot" as "true",
 * asking the activity to show its update notification and then closing the activity.
 */
package com.android.bluetooth.ble.app.plugin;

import android.content.DialogInterface;
import android.util.Log;

import com.android.bluetooth.ble.app.BluetoothUtil;

class AlertCancelListener implements DialogInterface.OnClickListener {
    final MiuiUpdatePluginsAlertActivity activity;

    AlertCancelListener(MiuiUpdatePluginsAlertActivity miuiUpdatePluginsAlertActivity) {
        this.activity = miuiUpdatePluginsAlertActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        Log.i(MiuiUpdatePluginsAlertActivity.getTag(), "onClick cancel");
        // The setting is written before the notification is shown and the activity finishes, so
        // the flag is already stored when the notification appears.
        BluetoothUtil.updateTargetedUpgradeInfo2(MiuiUpdatePluginsAlertActivity.getActivity(this.activity).getContentResolver(), "waitPluginReboot", "true");
        MiuiUpdatePluginsAlertActivity.callShowUpdateNotification(this.activity);
        this.activity.finish();
    }
}
