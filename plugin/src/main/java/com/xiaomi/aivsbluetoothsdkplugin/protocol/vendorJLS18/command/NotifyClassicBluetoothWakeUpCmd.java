/*
 * Builds a reply-expecting command whose payload is the single custom op byte 7 with no further
 * data; the reply type is plain CustomCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;

public class NotifyClassicBluetoothWakeUpCmd extends JLS18CmdWithResponse<CustomCommonParam, CustomCommonResponse> {
    public NotifyClassicBluetoothWakeUpCmd() {
        super("NotifyClassicBluetoothWakeUpCmd", new CustomCommonParam(7));
    }

}
