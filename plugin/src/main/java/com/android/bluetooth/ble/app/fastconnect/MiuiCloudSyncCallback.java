package com.android.bluetooth.ble.app.fastconnect;

/**
 * Callback for cloud resource sync progress; every method does nothing by default.
 */
public abstract class MiuiCloudSyncCallback {
    /**
     * The class is abstract but has no abstract methods, so a subclass overrides only the stages
     * it needs.
     */
    public void onDownloadStart(String deviceId, int mode) {}

    public void onDownloadFinish(String deviceId, int mode) {}

    public void onResourceExtractStart(String deviceId, int mode) {}

    public void onResourceExtractFinish(String deviceId, int mode, MiuiCloudResRecord miuiCloudResRecord) {}
}
