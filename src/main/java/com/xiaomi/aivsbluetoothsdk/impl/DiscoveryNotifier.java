/*
 * Delivers one discovered device to every listener of a BluetoothBase, using the
 * BluetoothDeviceExt captured at construction. If the listener set is null, nothing is sent.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class DiscoveryNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDeviceExt deviceExt;

    DiscoveryNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(this.bluetoothBase) != null) {
            // The loop walks a copy of the set, so a listener that unregisters itself inside
            // onDiscovery does not break it.
            for (Object item : new ArrayList(
                    BluetoothBase.getEventListenerSet(this.bluetoothBase))) {
                IBluetoothEventListener listener = (IBluetoothEventListener) item;
                listener.onDiscovery(this.deviceExt);
            }
        }
    }
}
