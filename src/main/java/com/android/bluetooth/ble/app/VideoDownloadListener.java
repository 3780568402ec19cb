/*
 * Download callback for one device. An error is only logged. A finished response posts a follow-up
 * message to the manager carrying the device id, so the next step happens through the manager's
 * message queue.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import okhttp3.Response;

/**
 * Result of one video download: once the zip is written, its unzip is queued on the manager's
 * worker; a failure is only logged and the device is fetched again on the next request.
 */
class VideoDownloadListener implements ResponseListener {
    final MiuiDownloadManager manager;
    final DeviceInfo2 deviceInfo;

    VideoDownloadListener(MiuiDownloadManager manager, DeviceInfo2 deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onError() {
        Log.e("MiuiVideoDownloadManager", "download failed " + this.deviceInfo.deviceId);
    }

    @Override
    public void onResponse(Response response) {
        Log.d("MiuiVideoDownloadManager", "download done " + this.deviceInfo.deviceId);
        // The response itself is not read here. Only the device id travels on, with no delay.
        this.manager.sendDelayedMessage(2, 0, 0, this.deviceInfo.deviceId, 0L, false);
    }
}
