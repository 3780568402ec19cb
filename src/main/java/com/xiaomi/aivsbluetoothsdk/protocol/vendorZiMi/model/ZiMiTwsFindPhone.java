/*
 * Declares a vendor command marked vendor 1 and value 0x56, whose two @Param int fields carry an
 * earbud id and a find-enable flag.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdk.annotation.Param;
import com.xiaomi.aivsbluetoothsdk.annotation.VendorCommand;

/**
 * @Package: com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.model
 * @ClassName: ZiMiTwsFindPhone
 */
@VendorCommand(vendor = 1, value = 0x56)
public class ZiMiTwsFindPhone {
    @Param
    int earbudId;
    @Param
    int findEnable;
}
