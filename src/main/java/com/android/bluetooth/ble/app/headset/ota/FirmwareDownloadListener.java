/*
 * FirmwareDownloadManager reports reason 1 when clearing the old file fails and 2 when saving
 * fails; progress is a percentage.
 */
package com.android.bluetooth.ble.app.headset.ota;

/** Progress of one firmware download, told to the controller that started it. */
public interface FirmwareDownloadListener {
    void onDownloadFailed(int reason);

    void onDownloadProgress(int progress);

    void onDownloadSuccess();
}
