/*
 * Sends custom op 7, whose reply the parser turns into a CustomCommonResponse holding the echoed
 * op code.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;

public class NotifyClassicBluetoothWakeUpCmd extends JLS18CmdWithResponse {

    public NotifyClassicBluetoothWakeUpCmd() {
        super("NotifyClassicBluetoothWakeUpCmd", new CustomCommonParam(7));
    }
}
