/*
 * Content observer on a handler that re-runs the cloud's full parse on every change, whatever
 * selfChange says.
 */
package com.android.bluetooth.ble.app.headset;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Parses the cloud data again whenever the system says it changed.
 */
class BluetoothCloudObserver extends ContentObserver {
    final BluetoothPluginCloud cloud;

    BluetoothCloudObserver(BluetoothPluginCloud cloud, Handler handler) {
        super(handler);
        this.cloud = cloud;
    }

    @Override
    public void onChange(boolean selfChange) {
        cloud.parseCloudData();
    }
}
