/*
 * Bundles a label, payload and tag with the ThirdPartAppConnectionManager that owns them, and the
 * three strings stay mutable after construction.
 */
package com.android.bluetooth.ble.app;

class DeviceInfo {
    final ThirdPartAppConnectionManager owner;
    String label;
    String payload;
    String tag;

    public DeviceInfo(ThirdPartAppConnectionManager manager, String label, String payload, String tag) {
        this.owner = manager;
        this.label = label;
        this.payload = payload;
        this.tag = tag;
    }
}
