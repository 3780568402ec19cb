/*
 * Sends the start-scan command built for message 100 to the sensor driver bridge after
 * toFloatArray; only the command bytes, not the send code, set it apart from stop and key sends.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.util.Log;

import sensorhub.SensorDriverBridge;

class StartScanSensorTask implements Runnable {
    final byte[] command;
    final AdvertiseHandler handler;

    StartScanSensorTask(AdvertiseHandler handler2, byte[] command2) {
        this.handler = handler2;
        this.command = command2;
    }

    @Override // java.lang.Runnable
    public void run() {
        SensorDriverBridge.send(33171118, MiuiBleAdvertiseService.toFloatArray(this.command));
        Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : START SCAN.");
    }
}
