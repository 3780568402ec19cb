/*
 * Sends the key command from message 110 to the sensor driver bridge on an executor thread,
 * converting the bytes with toFloatArray first; start and stop scan use the same send code.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.util.Log;

import sensorhub.SensorDriverBridge;

class SendKeySensorTask implements Runnable {
    final byte[] command;
    final AdvertiseHandler handler;

    SendKeySensorTask(AdvertiseHandler handler2, byte[] command2) {
        this.handler = handler2;
        this.command = command2;
    }

    @Override // java.lang.Runnable
    public void run() {
        SensorDriverBridge.send(33171118, MiuiBleAdvertiseService.toFloatArray(this.command));
        Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : sent key to sensor driver.");
    }
}
