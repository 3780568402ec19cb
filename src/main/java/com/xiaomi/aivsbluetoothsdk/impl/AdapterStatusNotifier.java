/*
 * Delivers one adapter-status report to every listener of a BluetoothBase, passing both captured
 * flags unchanged to onAdapterStatus. If the listener set is null, nothing is sent.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class AdapterStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final boolean enabled;
    final boolean secondaryState;

    AdapterStatusNotifier(BluetoothBase bluetoothBase, boolean enabled, boolean secondaryState) {
        this.bluetoothBase = bluetoothBase;
        this.enabled = enabled;
        this.secondaryState = secondaryState;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(this.bluetoothBase) != null) {
            // The loop walks a copy of the set, so listeners that are added or removed during a
            // callback do not disturb it.
            for (Object item : new ArrayList(
                    BluetoothBase.getEventListenerSet(this.bluetoothBase))) {
                IBluetoothEventListener listener = (IBluetoothEventListener) item;
                listener.onAdapterStatus(this.enabled, this.secondaryState);
            }
        }
    }
}
