/*
 * Runs on the looper it is given and drains the manager's download queue one task per message. For
 * messages 1 and 2, it asks the traffic control whether data use is allowed and, if so, pops and
 * starts the next queued task. DownloadCallback posts message 1 after each finished task, so each
 * finish can start the next download. A refused check or an empty queue ends the chain until
 * another message arrives; any other message is ignored.
 */
package com.android.bluetooth.ble.app.confignet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class DownloadHandler extends Handler {
    final MiuiConfigNetDownloadManager manager;

    DownloadHandler(MiuiConfigNetDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        String iconPath;
        Log.d("MiuiConfigNetDownloadManager", "handleMessage what: " + message.what);
        try {
            iconPath = "";
            if (message.obj != null) {
                // obj carries a string, from DownloadCallback the task's package name, which goes
                // to checkDataAllowed. A non-string obj throws ClassCastException, which is caught
                // and printed.
                iconPath = (String) message.obj;
            }
            switch (message.what) {
                case 1:
                    if (this.manager.mMiuiConfigNetTrafficControl.checkDataAllowed(true, iconPath)) {
                        if (MiuiConfigNetDownloadManager.getTaskQueue(this.manager) != null && MiuiConfigNetDownloadManager.getTaskQueue(this.manager).size() > 0) {
                            MiuiConfigNetDownloadManager.startDownload(this.manager, (DownloadTask) MiuiConfigNetDownloadManager.getTaskQueue(this.manager).pop());
                            return;
                        }
                        return;
                    }
                    Log.d("MiuiConfigNetDownloadManager", "mobile data check failed, MSG_DOWNLOAD_COMPLETE");
                    return;
                case 2:
                    if (this.manager.mMiuiConfigNetTrafficControl.checkDataAllowed(true, iconPath)) {
                        if (MiuiConfigNetDownloadManager.getTaskQueue(this.manager) != null && MiuiConfigNetDownloadManager.getTaskQueue(this.manager).size() > 0) {
                            MiuiConfigNetDownloadManager.startDownload(this.manager, (DownloadTask) MiuiConfigNetDownloadManager.getTaskQueue(this.manager).pop());
                            return;
                        }
                        return;
                    }
                    Log.d("MiuiConfigNetDownloadManager", "mobile data full, MSG_DOWNLOAD_DEVICE_INFO");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
