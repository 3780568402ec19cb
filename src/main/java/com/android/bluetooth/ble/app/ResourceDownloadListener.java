package com.android.bluetooth.ble.app;

import android.util.Log;

class ResourceDownloadListener extends DownloadListener {
     final DeviceResourceDownloadManager manager;

    ResourceDownloadListener(DeviceResourceDownloadManager manager) {
        this.manager=manager;
    }
    void onDownloadFinish(String filePath, String type, int result) {
        StringBuilder sb = new StringBuilder();
        sb.append("onDownloadFinish: ");
        sb.append(filePath);
        sb.append(", status: ");
        sb.append(result);
        Log.d("MiuiDownloadManager", sb.toString());
        // Hands the result to the manager as message 4 with result in arg1, posted with zero
        // delay.
        DeviceResourceDownloadManager.postDelayedMessageFor(manager, 4, result, 0, (Object) null, 0);
    }
}
