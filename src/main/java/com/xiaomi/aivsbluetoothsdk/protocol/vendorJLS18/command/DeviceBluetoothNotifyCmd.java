/*
 * Wraps a bluetooth address mode in a DeviceBluetoothNotifyParam and sends it as a vendor command
 * that expects a response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DeviceBluetoothNotifyParam;

public class DeviceBluetoothNotifyCmd extends JLS18CmdWithResponse {

    public DeviceBluetoothNotifyCmd(int bluetoothAddrMode) {
        super("DeviceBluetoothNotifyCmd", new DeviceBluetoothNotifyParam(bluetoothAddrMode));
    }
}
