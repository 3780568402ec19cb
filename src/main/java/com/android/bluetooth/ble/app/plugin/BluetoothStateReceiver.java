package com.android.bluetooth.ble.app.plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * The update dialog's watch on the adapter: once Bluetooth is off after the restart asked for,
 * the dialog's handler finishes the update (kill the old process, Bluetooth back on).
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    final MiuiUpdatePluginsAlertActivity activity;

    BluetoothStateReceiver(MiuiUpdatePluginsAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Log.d(MiuiUpdatePluginsAlertActivity.getTag(), "adapter state " + state);
        if (state == BluetoothAdapter.STATE_OFF && MiuiUpdatePluginsAlertActivity.isBluetoothRestarting(activity)) {
            MiuiUpdatePluginsAlertActivity.setBluetoothRestarting(activity, false);
            Handler handler = activity.handler;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
