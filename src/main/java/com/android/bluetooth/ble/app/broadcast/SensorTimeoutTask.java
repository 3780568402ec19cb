/*
 * Timer task scheduled by SensorListener; when it fires, it logs and cancels itself and does no
 * other work.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.util.Log;

import java.util.TimerTask;

class SensorTimeoutTask extends TimerTask {
    final SensorListener listener;

    SensorTimeoutTask(SensorListener listener2) {
        super();
        this.listener = listener2;
    }

    @Override
    public void run() {
        Log.d(MiuiBleAdvertiseService.getTag(), "exit");
        cancel();
    }
}
