package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;

/**
 * Opcode 0x9, the same value as 0x09; carries a GetDeviceRunInfoParam and expects a response.
 */
public class GetDeviceRunInfoCmd extends CommandWithParamAndResponse {
    public GetDeviceRunInfoCmd(GetDeviceRunInfoParam getDeviceRunInfoParam) {
        super(0x9, "GetDeviceRunInfoCmd", getDeviceRunInfoParam);
    }
}
