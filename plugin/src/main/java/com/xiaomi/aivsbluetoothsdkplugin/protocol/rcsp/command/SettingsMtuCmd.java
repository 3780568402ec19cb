/*
 * Wraps a SettingsMtuParam as a command whose reply is typed as a SettingsMtuResponse, using the
 * fixed code 5; both the class and its constructor are marked deprecated.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.SettingsMtuParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.SettingsMtuResponse;

/**
 * 设置 MTU
 */
@Deprecated
public class SettingsMtuCmd extends CommandWithParamAndResponse<SettingsMtuParam, SettingsMtuResponse> {

    @Deprecated
    public SettingsMtuCmd(SettingsMtuParam param) {
        super(5, "SettingsMtuCmd", param);
    }
}
