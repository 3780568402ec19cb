/*
 * Handles the OK button of the plugin-update alert by recording "waitPluginReboot" as "false",
 * sending the user home with a stop broadcast and restarting the Bluetooth adapter through the
 * activity.
 */
package com.android.bluetooth.ble.app.plugin;

import android.util.Log;
import android.view.View;

import com.android.bluetooth.ble.app.BluetoothUtil;

class AlertOkListener implements View.OnClickListener {
    final MiuiUpdatePluginsAlertActivity activity;

    AlertOkListener(MiuiUpdatePluginsAlertActivity miuiUpdatePluginsAlertActivity) {
        this.activity = miuiUpdatePluginsAlertActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Log.i(MiuiUpdatePluginsAlertActivity.getTag(), "onClick ok");
        BluetoothUtil.updateTargetedUpgradeInfo2(MiuiUpdatePluginsAlertActivity.getActivity(this.activity).getContentResolver(), "waitPluginReboot", "false");
        MiuiUpdatePluginsAlertActivity.callGoHomeAndSendStopBroadcast(this.activity);
        // This listener does not call finish() itself, unlike the cancel listener.
        MiuiUpdatePluginsAlertActivity.callRestartBluetoothAdapter(this.activity);
    }
}
