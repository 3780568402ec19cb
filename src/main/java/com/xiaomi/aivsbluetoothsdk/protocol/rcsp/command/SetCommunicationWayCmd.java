/*
 * Command with opcode 0xa that carries a SetCommunicationWayParam; it extends the base command as
 * a raw type, so no response type is fixed here.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;

public class SetCommunicationWayCmd extends CommandWithParamAndResponse {
    public SetCommunicationWayCmd(SetCommunicationWayParam setCommunicationWayParam) {
        super(0xa, "SetCommunicationWayCmd", setCommunicationWayParam);
    }
}
