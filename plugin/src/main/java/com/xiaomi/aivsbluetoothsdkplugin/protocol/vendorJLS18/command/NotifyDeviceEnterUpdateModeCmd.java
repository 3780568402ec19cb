/*
 * Builds a reply-expecting command whose payload is the single custom op byte 6, answered by a
 * plain CustomCommonResponse.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;

public class NotifyDeviceEnterUpdateModeCmd extends JLS18CmdWithResponse<CustomCommonParam, CustomCommonResponse> {
    public NotifyDeviceEnterUpdateModeCmd() {
        super("NotifyDeviceEnterUpdateModeCmd", new CustomCommonParam(6));
    }
}
