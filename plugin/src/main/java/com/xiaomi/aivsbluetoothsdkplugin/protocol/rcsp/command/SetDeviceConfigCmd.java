/*
 * Wraps a SetDeviceConfigParam as a command answered by a CommonResponse; each instance passes the
 * fixed code 242 and its name to the base class, so only the param varies.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetDeviceConfigParam;

/**
 * 设置设备参数
 */
public class SetDeviceConfigCmd
        extends CommandWithParamAndResponse<SetDeviceConfigParam, CommonResponse> {

    public SetDeviceConfigCmd(SetDeviceConfigParam param) {
        super(242, "SetDeviceConfigCmd", param);
    }
}
