/*
 * Runnable that forwards one A2DP status event for a plain system BluetoothDevice, with no
 * extended device record, to the listeners registered on a BluetoothBase when run() executes.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

/**
 * Notifier for a2dp changes on "raw" device.
 */
class SystemA2dpStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDevice device;
    final int eventCode;

    SystemA2dpStatusNotifier(BluetoothBase bluetoothBase, BluetoothDevice device, int eventCode) {
        this.bluetoothBase = bluetoothBase;
        this.device = device;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(bluetoothBase) != null) {
            // The loop walks a copy of the listener set, so listeners can change it during
            // onSystemA2dpStatus without disturbing the iteration.
            for (IBluetoothEventListener listener : new ArrayList<>(BluetoothBase.getEventListenerSet(bluetoothBase))) {
                listener.onSystemA2dpStatus(device, eventCode);
            }
        }
    }
}
