/*
 * Declares a vendor command model whose one field, eventType, is annotated as a command parameter.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * 设备 press key
 *
 */
@VendorCommand(vendor = 3, value = 1, direction = 1)
public class JieliAnbeiPressKey {
    @Param
    int eventType;
}
