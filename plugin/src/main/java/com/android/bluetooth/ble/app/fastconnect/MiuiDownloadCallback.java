/*
 * Callback base class with empty download start and finish hooks for subclasses to override.
 */
package com.android.bluetooth.ble.app.fastconnect;

public abstract class MiuiDownloadCallback {

    void onDownloadStart(String deviceName, String manufacturerData) {}
    void onDownloadFinish(String deviceName, String filePath, int errcode) {}
}
