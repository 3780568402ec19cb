/*
 * Runnable that reports one BaseError for a device to every listener registered on a BluetoothBase
 * through onError.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

import java.util.ArrayList;

class DeviceErrorNotifier implements Runnable {
    final BluetoothBase base;
    final BluetoothDeviceExt deviceExt;
    final BaseError error;

    DeviceErrorNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        this.base = bluetoothBase;
        this.deviceExt = bluetoothDeviceExt;
        this.error = baseError;
    }

    @Override
    public void run() {
        // A null listener set means nothing is delivered. The loop walks a snapshot, so listeners
        // removed during the loop are still called and listeners added during it are not.
        if (BluetoothBase.getEventListenerSet(this.base) != null) {
            for (IBluetoothEventListener iBluetoothEventListener : new ArrayList<>(BluetoothBase.getEventListenerSet(this.base))) {
                iBluetoothEventListener.onError(this.deviceExt, this.error);
            }
        }
    }
}
