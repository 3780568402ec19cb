/*
 * Runs the firmware download on the looper it is given. Message 1 calls
 * FirmwareDownloadManager.runDownloadTask for the stored manager; every message is logged with its
 * what code, and other codes do nothing more.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class DownloadHandler extends Handler {
    final FirmwareDownloadManager manager;

    @Override
    public void handleMessage(Message message) {
        Log.d("FirmwareDownloadManager", "handleMessage what: " + message.what);
        try {
            if (message.what == 1) {
                FirmwareDownloadManager.runDownloadTask(manager);
            }
        } catch (Exception e) {
            Log.e("FirmwareDownloadManager", "handle the message failed " + e);
        }
    }

    DownloadHandler(FirmwareDownloadManager fdm, Looper looper) {
        super(looper);
        manager = fdm;
    }
}
