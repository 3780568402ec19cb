/*
 * Declares the fixed UUIDs as shared constants, which are parsed once when the class loads.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

import java.util.UUID;

/**
 * UUIDs of the channels the SDK opens: the RCSP GATT service with its write and notification
 * characteristics (a second pair for Anbei devices), the notification descriptor, the SPP
 * record, and the HFP and A2DP profiles it checks a device for.
 */
public class BluetoothConstant {
    /**
     * Every id here is a 16-bit value placed in the Bluetooth base UUID, so only the first group
     * changes from one constant to the next.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_ANBEI = UUID.fromString("0000ae03-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_ANBEI = UUID.fromString("0000ae04-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard serial-port profile id, used for the classic socket channel rather than
     * GATT.
     */
    public static final UUID UUID_SPP_MIUI = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HFP = UUID.fromString("0000111e-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_A2DP = UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb");
}
