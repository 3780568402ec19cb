/*
 * Per-address record of a scanned device, holding creation and update times from the wall clock,
 * the last signal strength and a scan record that updateRecord replaces only with a more useful
 * one.
 */
package com.android.bluetooth.ble.app;

import miui.bluetooth.ble.ScanRecord;

public class ScanDevice {
    public final String address;
    public long createdTime;
    public long lastSeen;
    public ScanRecord scanRecord;
    int rssi;
    public long updatedTime;

    ScanDevice(String address) {
        this.address = address;
        updatedTime = System.currentTimeMillis();
        createdTime = updatedTime;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public void updateRecord(String deviceName, int rssi, ScanRecord scanRecord) {
        this.rssi = rssi;
        // The stored record is replaced only if none is held, the new one lists service UUIDs, or
        // it brings a device name the old one lacked; RSSI and the update time change on every
        // call.
        if (this.scanRecord == null || scanRecord.getServiceUuids() != null ||
                (this.scanRecord.getDeviceName() == null && scanRecord.getDeviceName() != null)) {
            this.scanRecord = scanRecord;
        }
        updatedTime = System.currentTimeMillis();
    }
}
