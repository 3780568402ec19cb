/*
 * Wraps a SetPhoneVirtualAddrParam in a command that expects a response, passing 12, its name and
 * the parameter to the superclass.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;

/**
 * 设置手机虚拟地址命令。
 */
public class SetPhoneVirtualAddrCmd extends CommandWithParamAndResponse {

    public SetPhoneVirtualAddrCmd(SetPhoneVirtualAddrParam param) {
        super(12, "SetPhoneVirtualAddrCmd", param);
    }
}
