/*
 * A parameterless command with fixed code 11 answered by a CommonResponse; every instance sends
 * the same code and name.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 唤醒经典蓝牙
 */
public class WakeUpClassicBluetoothCmd extends CommandWithResponse<CommonResponse> {

    public WakeUpClassicBluetoothCmd() {
        super(11, "WakeUpClassicBluetoothCmd");
    }
}
