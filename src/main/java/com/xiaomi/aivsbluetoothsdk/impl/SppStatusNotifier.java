/*
 * Runnable that passes one SPP status value for a device to every listener registered on a
 * BluetoothBase.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class SppStatusNotifier implements Runnable {
    final BluetoothBase base;
    final BluetoothDeviceExt deviceExt;
    final int status;

    SppStatusNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt bluetoothDeviceExt, int i) {
        this.base = bluetoothBase;
        this.deviceExt = bluetoothDeviceExt;
        this.status = i;
    }

    @Override
    public void run() {
        // A null set skips delivery. Looping over a copy stops listeners that change the set
        // during onSppStatus from affecting this pass.
        if (BluetoothBase.getEventListenerSet(this.base) != null) {
            for (IBluetoothEventListener iBluetoothEventListener : new ArrayList<>(BluetoothBase.getEventListenerSet(this.base))) {
                iBluetoothEventListener.onSppStatus(this.deviceExt, this.status);
            }
        }
    }
}
