/*
 * Immutable holder of a device id, its name and the reason text it was stored with. All three are
 * set once in the constructor.
 */
package com.android.bluetooth.ble.app.confignet;

/**
 * A device name MiuiConfigNetDownloadManager keeps in memory, with the reason it was looked up for.
 */
class DeviceInfoEntry {
    final int deviceId;
    final String deviceName;
    final String reason;

    DeviceInfoEntry(int deviceId, String deviceName, String reason) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.reason = reason;
    }
}
