/*
 * Builds a vendor command that expects a reply, sent with a parameter whose payload is custom op
 * 0x05 followed by a byte derived from btOp.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.DeviceBluetoothNotifyParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DeviceBluetoothNotifyResponse;

public class DeviceBluetoothNotifyCmd extends JLS18CmdWithResponse<DeviceBluetoothNotifyParam, DeviceBluetoothNotifyResponse> {
    public DeviceBluetoothNotifyCmd(int btOp) {
        // Only the low 8 bits of btOp reach the payload.
        super("DeviceBluetoothNotifyCmd", new DeviceBluetoothNotifyParam(btOp));
    }

}
