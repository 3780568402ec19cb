/*
 * Describes a command with value 0xf3 whose parameter is an array of types, each marked two bytes
 * long, and whose response decodes into CommonConfig entries.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdk.annotation.BaseCommand;
import com.xiaomi.aivsbluetoothsdk.annotation.ByteLength;
import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.Response;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

@BaseCommand(value = 0xf3)
public class GetDeviceConfig {

    @ByteLength(2)
    @Param
    int[] types;

    @Response
    CommonConfig[] configs;
}
