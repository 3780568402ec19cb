// Stand-in for the Mi Home "wugan" SDK's ble_core.BleAdvertisement (served by no registry): splits a
// raw scan record into its AD structures (length, type, data), stopping at a zero length or at a
// structure that runs past the record's end.
package com.xiaomi.wugansdk.ble_core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleAdvertisement {
    private final List<BleAdvertiseItem> mItems = new ArrayList<>();

    public BleAdvertisement(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            mItems.add(new BleAdvertiseItem(scanRecord[i + 1] & 0xff, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len)));
            i += len + 1;
        }
    }

    public List<BleAdvertiseItem> getItems() {
        return mItems;
    }
}
