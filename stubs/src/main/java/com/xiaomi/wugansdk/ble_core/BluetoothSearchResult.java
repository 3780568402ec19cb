// Stand-in for the Mi Home "wugan" SDK's ble_core.BluetoothSearchResult (served by no registry): a
// found device and its raw scan record. The signal strength and the BLE mark (setBleDevice) are
// taken but kept nowhere: nothing here reads them.
package com.xiaomi.wugansdk.ble_core;

import android.bluetooth.BluetoothDevice;

public class BluetoothSearchResult {
    private final BluetoothDevice mDevice;
    private final byte[] mScanRecord;

    public BluetoothSearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mScanRecord = scanRecord;
    }

    public void setBleDevice() {
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public String getAddress() {
        return mDevice != null ? mDevice.getAddress() : "";
    }
}
