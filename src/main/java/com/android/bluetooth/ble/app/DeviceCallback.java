/*
 * Callbacks keyed by package name, plus a single signal once the configs are loaded.
 */
package com.android.bluetooth.ble.app;

/** What the app scan manager (AppScanManager) tells its owner about scan configs. */
interface DeviceCallback {
    void startScan(String packageName);

    void stopScan(String packageName);

    void onConfigsLoaded();

    void onAppDied(String packageName);
}
