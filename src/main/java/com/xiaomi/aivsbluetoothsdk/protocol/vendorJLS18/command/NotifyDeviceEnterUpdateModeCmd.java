/*
 * Sends custom op 6; the response parser has no case for this op and returns null.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;

public class NotifyDeviceEnterUpdateModeCmd extends JLS18CmdWithResponse {
    public NotifyDeviceEnterUpdateModeCmd() {
        super("NotifyDeviceEnterUpdateModeCmd", new CustomCommonParam(6));
    }
}
