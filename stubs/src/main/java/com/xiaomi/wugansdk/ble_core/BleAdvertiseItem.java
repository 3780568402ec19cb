// Stand-in for the Mi Home "wugan" SDK's ble_core.BleAdvertiseItem (served by no registry): one AD
// structure of a BLE advertisement, its type byte and the bytes that follow it.
package com.xiaomi.wugansdk.ble_core;

public class BleAdvertiseItem {
    public final int type;
    public final byte[] bytes;

    public BleAdvertiseItem(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }
}
