/*
 * All four fields are final and set once, so the request crosses to the handler's thread
 * unchanged. Nothing is checked, so any field may be null.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

/** One OTA request for the work handler: the device, the firmware file and where it came from. */
class OtaParams {
    final BluetoothDevice device;
    final String filePath;
    final String source;
    final String type;

    OtaParams(BluetoothDevice device, String filePath, String source, String type) {
        this.device = device;
        this.filePath = filePath;
        this.source = source;
        this.type = type;
    }
}
