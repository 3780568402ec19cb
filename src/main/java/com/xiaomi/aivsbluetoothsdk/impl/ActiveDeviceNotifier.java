/*
 * Delivers one active-device change to every listener registered on a BluetoothBase, using the
 * device fixed at construction. If the base returns a null listener set, nothing is sent.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class ActiveDeviceNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDevice device;

    ActiveDeviceNotifier(BluetoothBase bluetoothBase, BluetoothDevice device) {
        this.bluetoothBase = bluetoothBase;
        this.device = device;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(this.bluetoothBase) != null) {
            // The loop walks a copy of the set, so a listener that registers or unregisters during
            // its callback cannot break the iteration.
            for (Object item : new ArrayList(
                    BluetoothBase.getEventListenerSet(this.bluetoothBase))) {
                IBluetoothEventListener listener = (IBluetoothEventListener) item;
                listener.onActiveDeviceChanged(this.device);
            }
        }
    }
}
