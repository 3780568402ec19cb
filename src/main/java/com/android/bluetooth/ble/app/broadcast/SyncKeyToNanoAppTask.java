/*
 * Sends a key to the context hub nano app as message type 4, the same type SendKeyNanoAppTask
 * uses, but it is created from the service rather than from AdvertiseHandler.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.hardware.location.NanoAppMessage;
import android.util.Log;

class SyncKeyToNanoAppTask implements Runnable {
    final byte[] key;
    final MiuiBleAdvertiseService service;

    SyncKeyToNanoAppTask(MiuiBleAdvertiseService service2, byte[] key2) {
        this.service = service2;
        this.key = key2;
    }

    @Override // java.lang.Runnable
    public void run() {
        NanoAppMessage message = NanoAppMessage.createMessageToNanoApp(6370730279090257921L, 4, this.key);
        MiuiBleAdvertiseService.getContextHubClient().sendMessageToNanoApp(message);
        Log.d(MiuiBleAdvertiseService.getTag(), "sync new key to sensor driver.");
    }
}
