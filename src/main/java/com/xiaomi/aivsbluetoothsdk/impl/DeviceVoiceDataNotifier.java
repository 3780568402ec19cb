/*
 * Runnable that delivers one buffer of voice data from a device to each listener on a
 * BluetoothBase through onDeviceVoiceData.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;

import java.util.ArrayList;

class DeviceVoiceDataNotifier implements Runnable {
    final BluetoothBase base;
    final BluetoothDeviceExt deviceExt;
    final byte[] voiceData;

    DeviceVoiceDataNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt bluetoothDeviceExt, byte[] voiceData) {
        this.base = bluetoothBase;
        this.deviceExt = bluetoothDeviceExt;
        this.voiceData = voiceData;
    }

    @Override
    public void run() {
        // A null set does nothing. Iterating a new ArrayList copy means the set is not modified
        // while it is being walked, even when a listener registers or unregisters.
        if (BluetoothBase.getEventListenerSet(this.base) != null) {
            for (IBluetoothEventListener iBluetoothEventListener : new ArrayList<>(BluetoothBase.getEventListenerSet(this.base))) {
                iBluetoothEventListener.onDeviceVoiceData(this.deviceExt, this.voiceData);
            }
        }
    }
}
