/*
 * Sends a key to the sensor driver bridge after toFloatArray, in the same way as
 * SendKeySensorTask, but it is created from the service rather than the handler.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.util.Log;

import sensorhub.SensorDriverBridge;

class SyncKeyToSensorTask implements Runnable {
    final byte[] key;
    final MiuiBleAdvertiseService service;

    SyncKeyToSensorTask(MiuiBleAdvertiseService service2, byte[] key2) {
        this.service = service2;
        this.key = key2;
    }

    @Override // java.lang.Runnable
    public void run() {
        SensorDriverBridge.send(33171118, MiuiBleAdvertiseService.toFloatArray(this.key));
        Log.d(MiuiBleAdvertiseService.getTag(), "sync new key to sensor driver.");
    }
}
