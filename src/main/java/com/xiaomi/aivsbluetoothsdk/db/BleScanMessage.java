/*
 * Mutable value holder for one device found in a BLE scan, filled field by field through setters
 * and read back through getters. It covers pairing, addresses, vendor and product IDs, name,
 * version, TWS state, color, EDR connection state and a count. Byte-array fields are stored and
 * returned by reference. toString renders them as hex through CHexConver.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class BleScanMessage {
    private int pairedFlag;
    /**
     * The three address arrays are assigned and returned as given with no copy, so a caller that
     * changes its array later also changes what this object reports.
     */
    private byte[] phoneVirtualAddress;
    private byte[] deviceEdrAddress;
    private byte[] deviceVirtualAddress;
    /**
     * vendorID and productID start at these fixed values and keep them unless setVendorID or
     * setProductID replaces them.
     */
    private int vendorID = 0x2717;
    private int productID = 0x34BC;
    private String deviceName;
    /**
     * versionNum and twsMaster2Slave default to 0 and twsBoxStatus defaults to 1 until a setter
     * runs.
     */
    private int versionNum = 0;
    private int twsMaster2Slave = 0;
    private int twsBoxStatus = 1;
    private int color;
    private boolean isEdrConnected;
    /**
     * Backs getCount and setCount and is printed as "count" in toString.
     */
    private int mCount;

    public int getColor() {
        return color;
    }

    public int getCount() {
        return mCount;
    }

    public byte[] getDeviceEdrAddress() {
        return deviceEdrAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    public int getPairedFlag() {
        return pairedFlag;
    }

    public byte[] getPhoneVirtualAddress() {
        return phoneVirtualAddress;
    }

    public int getProductID() {
        return productID;
    }

    public int getTwsBoxStatus() {
        return twsBoxStatus;
    }

    public int getTwsMaster2Slave() {
        return twsMaster2Slave;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public boolean isEdrConnected() {
        return isEdrConnected;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setDeviceEdrAddress(byte[] deviceEdrAddress) {
        this.deviceEdrAddress = deviceEdrAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEdrConnected(boolean edrConnected) {
        isEdrConnected = edrConnected;
    }

    public void setPairedFlag(int pairedFlag) {
        this.pairedFlag = pairedFlag;
    }

    public void setPhoneVirtualAddress(byte[] phoneVirtualAddress) {
        this.phoneVirtualAddress = phoneVirtualAddress;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setTwsBoxStatus(int twsBoxStatus) {
        this.twsBoxStatus = twsBoxStatus;
    }

    public void setTwsMaster2Slave(int twsMaster2Slave) {
        this.twsMaster2Slave = twsMaster2Slave;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    /**
     * Stores the array for getDeviceVirtualAddress by reference.
     */
    public void seteDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.deviceVirtualAddress = deviceVirtualAddress;
    }

    @Override
    public String toString() {
        // A null byte array prints as "null", otherwise the whole array goes through byte2HexStr
        // using its full length. IDs use Integer.toHexString, which gives lowercase with no zero
        // padding. For example, productID 0x0A prints as "0xa" and the default vendorID prints as
        // "0x2717".
        return "BleScanMessage{pairedFlag=" + this.pairedFlag + ", phoneVirtualAddress=" + (this.phoneVirtualAddress == null ?
                "null" : CHexConver.byte2HexStr(this.phoneVirtualAddress, this.phoneVirtualAddress.length)) + ", deviceEdrAddress=" + (this.deviceEdrAddress ==
                null ? "null" : CHexConver.byte2HexStr(this.deviceEdrAddress, this.deviceEdrAddress.length)) + ", vendorID=0x" + Integer.toHexString(this.vendorID) +
                ", productID=0x" + Integer.toHexString(this.productID) + ", deviceName=" + (this.deviceName != null ? this.deviceName : "null") + '\'' + ", versionNum=" +
                this.versionNum + ", twsMaster2Slave=" + this.twsMaster2Slave + ", twsBoxStatus=" + this.twsBoxStatus + ", color=" + this.color + ", isEdrConnected=" +
                this.isEdrConnected + ", count=" + this.mCount + '}';
    }
}
