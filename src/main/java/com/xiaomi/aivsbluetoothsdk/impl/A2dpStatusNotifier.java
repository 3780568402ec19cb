/*
 * Runnable that forwards one A2DP status event, fixed at construction, to the listeners registered
 * on a BluetoothBase at the moment run() executes.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

/**
 * Notifier for a2dp changes.
 */
class A2dpStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDeviceExt deviceExt;
    final int eventCode;

    A2dpStatusNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt, int eventCode) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(bluetoothBase) != null) {
            // The loop walks a copy of the listener set, so a listener can register or unregister
            // from inside onA2dpStatus without disturbing the iteration.
            for (IBluetoothEventListener listener : new ArrayList<>(BluetoothBase.getEventListenerSet(bluetoothBase))) {
                listener.onA2dpStatus(deviceExt, eventCode);
            }
        }
    }
}
