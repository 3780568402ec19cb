/*
 * Mutable builder for a scan-info object. Each setter stores its argument and returns this for
 * chaining, and build() passes the whole builder to the scan-info constructor, which reads the
 * public fields. Any field whose setter is never called keeps its Java default: null for
 * references and 0 for rssi and flags.
 */
package com.android.bluetooth.ble.app;

import android.os.ParcelUuid;

public class ScanInfoBuilder {
    public String address;
    public byte[] advertiseData;
    public byte[] advertiseMask;
    public String brand;
    public int flags;
    public byte[] manufacturerData;
    public String model;
    public String name;
    public int rssi;
    public ParcelUuid serviceUuid;
    public byte[] serviceData;
    public byte[] serviceDataMask;
    public ParcelUuid serviceUuidMask;

    /**
     * Can be called repeatedly; each call creates a new object from this same builder, so values
     * set between calls affect only later results.
     */
    public MiuiNearbyScanInfoV2 build() {
        return new MiuiNearbyScanInfoV2(this);
    }

    public ScanInfoBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public ScanInfoBuilder setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /**
     * Arrays are stored by reference rather than copied, both here and in the other byte[]
     * setters, so later changes the caller makes to the array show through.
     */
    public ScanInfoBuilder setManufacturerData(byte[] manufacturerData) {
        this.manufacturerData = manufacturerData;
        return this;
    }

    public ScanInfoBuilder setAdvertiseData(byte[] advertiseData) {
        this.advertiseData = advertiseData;
        return this;
    }

    public ScanInfoBuilder setAdvertiseMask(byte[] advertiseMask) {
        this.advertiseMask = advertiseMask;
        return this;
    }

    public ScanInfoBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public ScanInfoBuilder setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public ScanInfoBuilder setModel(String model) {
        this.model = model;
        return this;
    }

    public ScanInfoBuilder setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
        return this;
    }

    public ScanInfoBuilder setServiceDataMask(byte[] serviceMask) {
        this.serviceDataMask = serviceMask;
        return this;
    }

    public ScanInfoBuilder setServiceUuidMask(ParcelUuid uuidMask) {
        this.serviceUuidMask = uuidMask;
        return this;
    }

    public ScanInfoBuilder setServiceUuid(ParcelUuid uuid) {
        this.serviceUuid = uuid;
        return this;
    }

    public ScanInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }
}
