/*
 * Handles messages on the looper it is built with by logging each message's what value. 100 and
 * 101, the values of msgWhatFirst and msgWhatSecond, return after that first log, any other value
 * is logged a second time, and an exception while handling is caught and logged.
 */
package com.android.bluetooth.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class UnlockHandler extends Handler {
    public final int msgWhatFirst = 100;
    public final int msgWhatSecond = 101;
    final BluetoothUnlockService service;

    UnlockHandler(BluetoothUnlockService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    public void handleMessage(Message msg) {
        try {
            int msgWhat = msg.what;
            Log.d("BluetoothUnlockBleService", "handleMessage: what: " + msgWhat);
            switch (msgWhat) {
                case 100:
                case 101:
                    return;
                default:
                    Log.d("BluetoothUnlockBleService", "handleMessage: what: " + msgWhat);
                    return;
            }
        } catch (Exception e) {
            Log.e("BluetoothUnlockBleService", "error to handleMessage" + e);
        }
    }
}
