/*
 * Describes a command with direction 1 and value 0xf4 that carries only CommonConfig entries and
 * declares no response field.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdk.annotation.BaseCommand;
import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

@BaseCommand(direction = 1, value = 0xf4)
public class NotifyDeviceConfig {

    @Param
    CommonConfig[] configs;
}
