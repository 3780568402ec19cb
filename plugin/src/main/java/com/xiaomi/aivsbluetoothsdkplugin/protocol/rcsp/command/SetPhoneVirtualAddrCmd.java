/*
 * Wraps a SetPhoneVirtualAddrParam as a command answered by a CommonResponse; the constructor
 * passes the fixed code 12, the class name and the caller's param to the base class.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SetPhoneVirtualAddrParam;

/**
 * 设置手机虚拟地址
 */
public class SetPhoneVirtualAddrCmd
        extends CommandWithParamAndResponse<SetPhoneVirtualAddrParam, CommonResponse> {

    public SetPhoneVirtualAddrCmd(SetPhoneVirtualAddrParam param) {
        super(12, "SetPhoneVirtualAddrCmd", param);
    }
}
