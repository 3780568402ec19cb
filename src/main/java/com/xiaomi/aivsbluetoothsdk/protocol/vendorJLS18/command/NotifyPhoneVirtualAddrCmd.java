/*
 * Sends the caller's NotifyPhoneVirtualAddrParam as a vendor command under code 240 that expects a
 * response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;

public class NotifyPhoneVirtualAddrCmd extends JLS18CmdWithResponse {
    public NotifyPhoneVirtualAddrCmd(NotifyPhoneVirtualAddrParam param) {
        super("NotifyPhoneVirtualAddrCmd", param);
    }


}
