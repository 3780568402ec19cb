/*
 * Deprecated command that carries a SettingsMtuParam and expects a response; it hands 5, its name
 * and the parameter to the superclass.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SettingsMtuParam;

/**
 * 设置MTU大小
 */
@Deprecated
public class SettingsMtuCmd extends CommandWithParamAndResponse {

    @Deprecated
    public SettingsMtuCmd(SettingsMtuParam param) {
        super(5, "SettingsMtuCmd", param);

    }

}
