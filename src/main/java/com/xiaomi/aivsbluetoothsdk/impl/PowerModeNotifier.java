/*
 * Delivers one power-mode change for a device to every listener of a BluetoothBase, passing the
 * captured device and integer mode through unchanged. If the listener set is null, nothing is
 * sent.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class PowerModeNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final BluetoothDeviceExt deviceExt;
    final int powerMode;

    PowerModeNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt deviceExt, int powerMode) {
        this.bluetoothBase = bluetoothBase;
        this.deviceExt = deviceExt;
        this.powerMode = powerMode;
    }

    @Override
    public void run() {
        if (BluetoothBase.getEventListenerSet(this.bluetoothBase) != null) {
            // The loop walks a copy of the set, so a listener that registers or unregisters during
            // onPowerMode cannot break it.
            for (Object item : new ArrayList(
                    BluetoothBase.getEventListenerSet(this.bluetoothBase))) {
                IBluetoothEventListener listener = (IBluetoothEventListener) item;
                listener.onPowerMode(this.deviceExt, this.powerMode);
            }
        }
    }
}
