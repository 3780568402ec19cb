/*
 * Callback contract where implementers receive an integer status and a separate parameterless
 * failure notice.
 */
package com.android.bluetooth.ble.app.plugin;

public interface MiuiPluginDownloadCallback {
    void downloadStatus(int status);

    void updateFailed();
}
