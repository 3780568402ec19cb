/*
 * Sends the start-scan command built for message 100 to the context hub nano app as message type
 * 5, running on the service's executor rather than the handler thread.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.hardware.location.NanoAppMessage;
import android.util.Log;

class StartScanNanoAppTask implements Runnable {
    final byte[] command;
    final AdvertiseHandler handler;

    StartScanNanoAppTask(AdvertiseHandler handler2, byte[] command2) {
        this.handler = handler2;
        this.command = command2;
    }

    @Override // java.lang.Runnable
    public void run() {
        NanoAppMessage message = NanoAppMessage.createMessageToNanoApp(6370730279090257921L, 5, this.command);
        MiuiBleAdvertiseService.getContextHubClient().sendMessageToNanoApp(message);
        Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : START SCAN.");
    }
}
