/*
 * Command with opcode 0xf3 that passes the caller's GetDeviceConfigParam unchanged to the base
 * class and is typed to expect a GetDeviceConfigResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;

public class GetDeviceConfigCmd extends CommandWithParamAndResponse<GetDeviceConfigParam, GetDeviceConfigResponse> {
    public GetDeviceConfigCmd(GetDeviceConfigParam getDeviceConfigParam) {
        super(0xf3, "GetDeviceConfigCmd", getDeviceConfigParam);
    }
}
