package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Worker for MiuiDownloadManager's video downloads. Messages 1 (a device's video), 5 (the common
 * video) and 3 (the video broadcast) carry a device id and start its download; message 2 unzips a
 * finished download into the target folder.
 */
class DownloadHandler extends Handler {
    final MiuiDownloadManager manager;

    DownloadHandler(MiuiDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("MiuiVideoDownloadManager", "handleMessage what: " + msg.what + " " + msg.obj);
        switch (msg.what) {
            case 1:
            case 3:
            case 5:
                this.manager.forceDownload((String) msg.obj);
                return;
            case 2:
                this.manager.unzipTarget((String) msg.obj);
                return;
            default:
                return;
        }
    }
}
