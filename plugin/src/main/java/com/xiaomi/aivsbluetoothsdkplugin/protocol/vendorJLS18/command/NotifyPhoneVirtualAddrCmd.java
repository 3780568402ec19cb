/*
 * Builds a reply-expecting command from a caller-supplied NotifyPhoneVirtualAddrParam, whose
 * payload is op 0x09 followed by the address bytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;

public class NotifyPhoneVirtualAddrCmd extends JLS18CmdWithResponse<NotifyPhoneVirtualAddrParam, CustomCommonResponse> {
    public NotifyPhoneVirtualAddrCmd(NotifyPhoneVirtualAddrParam param) {
        super("NotifyPhoneVirtualAddrCmd", param);
    }
}
