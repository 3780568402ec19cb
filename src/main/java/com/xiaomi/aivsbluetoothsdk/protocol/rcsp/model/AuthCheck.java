/*
 * Describes a command through annotations with value 0x50: it sends a 16-byte array and an int,
 * and its response holds a 16-byte array and an int.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.model;

import com.xiaomi.aivsbluetoothsdk.annotation.ArrayLength;
import com.xiaomi.aivsbluetoothsdk.annotation.BaseCommand;
import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.Response;

@BaseCommand(direction = 2, value = 0x50)
public class AuthCheck {

    @Param
    @ArrayLength(16)
    byte[] randomFactor;

    @Param
    int version;

    @Response
    @ArrayLength(16)
    byte[] result;

    @Response
    int versionResponse;
}
