/*
 * Immutable carrier of five values fixed in the constructor, packed into one object so they travel
 * as a single message payload; a changed value needs a new instance.
 */
package com.android.bluetooth.ble.app;

/**
 * A trusted device's change, handed to EasyTetherCoreManager's handler (message 106) to add or
 * update its hotspot entry: the device, whether it auto-connects, its security type (-1 unknown)
 * and whether it is a change of a known device (a new one is added only then).
 */
class DeviceChangeInfo {
    final String deviceId;
    final String deviceName;
    final boolean autoConnect;
    final int securityType;
    final boolean deviceChange;

    DeviceChangeInfo(String deviceId, String deviceName, boolean autoConnect, int securityType, boolean deviceChange) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.autoConnect = autoConnect;
        this.securityType = securityType;
        this.deviceChange = deviceChange;
    }
}
