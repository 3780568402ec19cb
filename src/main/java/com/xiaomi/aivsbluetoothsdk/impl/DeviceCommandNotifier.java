/*
 * Runnable that delivers one device command to every listener registered on a BluetoothBase, using
 * the device and command captured at construction.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

import java.util.ArrayList;

class DeviceCommandNotifier implements Runnable {
    final BluetoothBase base;
    final BluetoothDeviceExt deviceExt;
    final CommandBase command;

    DeviceCommandNotifier(BluetoothBase bluetoothBase, BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        this.base = bluetoothBase;
        this.deviceExt = bluetoothDeviceExt;
        this.command = commandBase;
    }

    @Override
    public void run() {
        // A null set delivers nothing. Iterating a copy means a listener that registers or
        // unregisters inside onDeviceCommand does not change who receives this command.
        if (BluetoothBase.getEventListenerSet(this.base) != null) {
            for (IBluetoothEventListener iBluetoothEventListener : new ArrayList<>(BluetoothBase.getEventListenerSet(this.base))) {
                iBluetoothEventListener.onDeviceCommand(this.deviceExt, this.command);
            }
        }
    }
}
