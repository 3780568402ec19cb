/*
 * Builds a reply-expecting command from a caller-supplied NotifyCommunicationWayParam, so the
 * payload is op 0x03 plus one byte for the way.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;

public class NotifyCommunicationWayCmd extends JLS18CmdWithResponse<NotifyCommunicationWayParam, CustomCommonResponse> {
    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super("NotifyCommunicationWayCmd", param);
    }
}
