/*
 * Command with no parameter that expects a response, constructed with 11 and its name.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;

/**
 * 唤醒设备经典蓝牙的命令。
 */
public class WakeUpClassicBluetoothCmd extends CommandWithResponse {

    public WakeUpClassicBluetoothCmd() {
        super(11, "WakeUpClassicBluetoothCmd");
    }
}
