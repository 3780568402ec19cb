/*
 * Sends the caller's NotifyCommunicationWayParam as a vendor command under code 240 that expects a
 * response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyCommunicationWayParam;

public class NotifyCommunicationWayCmd extends JLS18CmdWithResponse {

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super("NotifyCommunicationWayCmd", param);
    }
}
