/*
 * Routes adapter state and boot broadcasts to MiuiBleAppService's handler. STATE_ON and
 * BOOT_COMPLETED post the service's cleanup runnable. STATE_OFF first removes any queued copy of
 * it, so that copy does not run after closeAllNotifiers has released the devices.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MiuiBleAppService's receiver: with Bluetooth on (or after boot) the bound devices are synced and
 * connected; with Bluetooth off every device is released.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    private final MiuiBleAppService service;

    BluetoothStateReceiver(MiuiBleAppService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra reads as ERROR. ERROR and the turning-on and turning-off states
            // match neither branch, so they are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                MiuiBleAppService.getHandler(service).post(MiuiBleAppService.getCleanupRunnable(service));
            } else if (state == BluetoothAdapter.STATE_OFF) {
                MiuiBleAppService.getHandler(service).removeCallbacks(MiuiBleAppService.getCleanupRunnable(service));
                MiuiBleAppService.closeAllNotifiers(service);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            MiuiBleAppService.getHandler(service).post(MiuiBleAppService.getCleanupRunnable(service));
        }
    }
}
