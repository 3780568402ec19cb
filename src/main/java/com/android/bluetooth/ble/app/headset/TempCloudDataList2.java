/*
 * An ArrayList that starts empty and also keeps a reference to the BluetoothPluginCloud it was
 * built for.
 */
package com.android.bluetooth.ble.app.headset;

import java.util.ArrayList;

/**
 * The (empty) cloud record list that goes with the file data when the plugin controller JSON is
 * parsed.
 */
class TempCloudDataList2 extends ArrayList<Object> {
    final BluetoothPluginCloud cloud;

    TempCloudDataList2(BluetoothPluginCloud cloud) {
        this.cloud = cloud;
    }
}
