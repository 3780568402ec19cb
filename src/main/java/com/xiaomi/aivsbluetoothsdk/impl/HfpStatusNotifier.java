/*
 * Runnable that forwards one HFP status event, fixed at construction, to the listeners registered
 * on a BluetoothBase at the moment run() executes.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

/**
 * Notifier for hfp changes.
 */
class HfpStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDeviceExt deviceExt;
    final int eventCode;

    HfpStatusNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt, int eventCode) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(bluetoothBase) != null) {
            // The loop walks a copy of the listener set, so a listener can add or remove listeners
            // during onHfpStatus without disturbing the iteration.
            for (IBluetoothEventListener listener : new ArrayList<>(BluetoothBase.getEventListenerSet(bluetoothBase))) {
                listener.onHfpStatus(deviceExt, eventCode);
            }
        }
    }
}
