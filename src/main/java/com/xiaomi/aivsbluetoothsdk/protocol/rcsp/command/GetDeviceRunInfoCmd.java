/*
 * Command with opcode 0x9, the same value as 0x09, that carries a GetDeviceRunInfoParam and is
 * typed to expect a GetDeviceRunInfoResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;

public class GetDeviceRunInfoCmd extends CommandWithParamAndResponse<GetDeviceRunInfoParam, GetDeviceRunInfoResponse> {
    public GetDeviceRunInfoCmd(GetDeviceRunInfoParam getDeviceRunInfoParam) {
        super(0x9, "GetDeviceRunInfoCmd", getDeviceRunInfoParam);
    }
}
