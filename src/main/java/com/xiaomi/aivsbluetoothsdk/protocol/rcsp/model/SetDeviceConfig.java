/*
 * Describes a command with value 0xf2 that sends CommonConfig entries as its parameter and
 * declares no response field.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdk.annotation.BaseCommand;
import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

@BaseCommand(0xf2)
public class SetDeviceConfig {

    @Param
    CommonConfig[] configs;
}
