/*
 * Command with opcode 0x10 that passes the caller's NotifyA2fStatusParam to the base class and
 * expects only a plain CommonResponse in reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyA2fStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NotifyA2fStatusCmd extends CommandWithParamAndResponse<NotifyA2fStatusParam, CommonResponse> {
    public NotifyA2fStatusCmd(NotifyA2fStatusParam notifyA2fStatusParam) {
        super(0x10, "NotifyA2fStatusCmd", notifyA2fStatusParam);
    }
}
