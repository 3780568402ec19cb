/*
 * Command with opcode 0xf4 that carries a NotifyDeviceConfigParam and expects a plain
 * CommonResponse. It also adds a per-instance basePacketResponseFlag with a getter and a setter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

public class NotifyDeviceConfigCmd extends CommandWithParamAndResponse<NotifyDeviceConfigParam, CommonResponse> {
    /**
     * Starts at 1 on each new instance and changes only through the setter.
     */
    private int basePacketResponseFlag = 1;

    public NotifyDeviceConfigCmd(NotifyDeviceConfigParam notifyDeviceConfigParam) {
        super(0xf4, "NotifyDeviceConfigCmd", notifyDeviceConfigParam);
    }

    public int getBasePacketResponseFlag() {
        return this.basePacketResponseFlag;
    }

    public void setBasePacketResponseFlag(int basePacketResponseFlag) {
        this.basePacketResponseFlag = basePacketResponseFlag;
    }
}
