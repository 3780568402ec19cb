/*
 * Sends the key command that AdvertiseHandler builds for message 110 to the context hub nano app
 * as message type 4. The send runs on an executor thread, not the handler thread.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.hardware.location.NanoAppMessage;
import android.util.Log;

class SendKeyNanoAppTask implements Runnable {
    final byte[] command;
    final AdvertiseHandler handler;

    SendKeyNanoAppTask(AdvertiseHandler handler2, byte[] command2) {
        this.handler = handler2;
        this.command = command2;
    }

    @Override // java.lang.Runnable
    public void run() {
        NanoAppMessage message = NanoAppMessage.createMessageToNanoApp(6370730279090257921L, 4, this.command);
        MiuiBleAdvertiseService.getContextHubClient().sendMessageToNanoApp(message);
        Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : sent key to sensor driver.");
    }
}
