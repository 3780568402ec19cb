/*
 * Runnable that reports the system HFP state of a plain BluetoothDevice, not a device wrapper, to
 * each listener on a BluetoothBase.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class SystemHfpStatusNotifier implements Runnable {
    final BluetoothBase base;
    final BluetoothDevice device;
    final int status;

    SystemHfpStatusNotifier(BluetoothBase bluetoothBase, BluetoothDevice bluetoothDevice, int i) {
        this.base = bluetoothBase;
        this.device = bluetoothDevice;
        this.status = i;
    }

    @Override
    public void run() {
        // Nothing is sent when the set is null. The copy keeps changes made to the set during a
        // callback out of this loop.
        if (BluetoothBase.getEventListenerSet(this.base) != null) {
            for (IBluetoothEventListener iBluetoothEventListener : new ArrayList<>(BluetoothBase.getEventListenerSet(this.base))) {
                iBluetoothEventListener.onSystemHfpStatus(this.device, this.status);
            }
        }
    }
}
