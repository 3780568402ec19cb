/*
 * Runnable that forwards one bond-status change for a device to the listeners registered on a
 * BluetoothBase. The device and event code are fixed at construction and delivered when run()
 * executes.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

/**
 * Notifier for notifying device bond status change.
 */
class BondStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDeviceExt deviceExt;
    final int eventCode;

    BondStatusNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt, int eventCode) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(bluetoothBase) != null) {
            // The loop walks a copy of the listener set, so a listener can add or remove listeners
            // during onBondStatus without disturbing the iteration.
            for (IBluetoothEventListener listener : new ArrayList<>(BluetoothBase.getEventListenerSet(bluetoothBase))) {
                listener.onBondStatus(deviceExt, eventCode);
            }
        }
    }
}
