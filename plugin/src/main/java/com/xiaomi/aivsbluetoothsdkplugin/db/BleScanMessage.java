/*
 * A plain mutable bean for parsed device data: each setter stores its argument with no checks,
 * each getter returns the stored value, and toString renders the state for logging. Byte arrays
 * are kept by reference, not copied. vendorID, productID and twsBoxStatus start at non-zero
 * defaults, so an object whose setters were never called still reports those values.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 经过厂商协议解析后的数据
 */
public class BleScanMessage {
    // 蓝牙配对状态
    private int pairedFlag;
    //手机设置的虚拟mac地址数据
    private byte[] phoneVirtualAddress;
    //耳机返回的虚拟mac地址数据
    private byte[] deviceVirtualAddress;
    //耳机返回的EDR经典蓝牙地址
    private byte[] deviceEdrAddress;
    //厂商ID
    private int vendorID = 0x2717;
    /**
     * Like vendorID, this defaults to a fixed value rather than 0; toString prints both in
     * lowercase hex after 0x, so 0x34BC shows as productID=0x34bc.
     */
    private int productID = 0x34BC;
    //设备名称
    private String deviceName;
    //版本号，默认为0
    private int versionNum = 0;
    //默认为0
    private int twsMaster2Slave = 0;
    //耳机box端状态
    private int twsBoxStatus = 1;


    /**
     * No initializer, so color is 0 until setColor runs.
     */
    private int color;

    // 经典蓝牙是否已连接
    private boolean isEdrConnected;

    public int getPairedFlag() {
        return pairedFlag;
    }

    public void setPairedFlag(int pairedFlag) {
        this.pairedFlag = pairedFlag;
    }

    /**
     * Returns the stored array itself, so writing into it changes this message too.
     */
    public byte[] getPhoneVirtualAddress() {
        return phoneVirtualAddress;
    }

    /**
     * Keeps the caller's array, not a copy; later changes by the caller show up here and in
     * toString.
     */
    public void setPhoneVirtualAddress(byte[] phoneVirtualAddress) {
        this.phoneVirtualAddress = phoneVirtualAddress;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    public void seteDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.deviceVirtualAddress = deviceVirtualAddress;
    }

    public byte[] getDeviceEdrAddress() {
        return deviceEdrAddress;
    }

    public void setDeviceEdrAddress(byte[] deviceEdrAddress) {
        this.deviceEdrAddress = deviceEdrAddress;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public int getTwsMaster2Slave() {
        return twsMaster2Slave;
    }

    public void setTwsMaster2Slave(int twsMaster2Slave) {
        this.twsMaster2Slave = twsMaster2Slave;
    }

    /**
     * twsBoxStatus starts at 1, unlike versionNum and twsMaster2Slave, which start at 0.
     */
    public void setTwsBoxStatus(int twsBoxStatus) {
        this.twsBoxStatus = twsBoxStatus;
    }

    public int getTwsBoxStatus() {
        return twsBoxStatus;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isEdrConnected() {
        return isEdrConnected;
    }

    public void setEdrConnected(boolean edrConnected) {
        isEdrConnected = edrConnected;
    }

    /**
     * Declared among the accessors; it starts at 0 and appears as count in toString.
     */
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public String toString() {
        // Null byte arrays and a null name print as the text null, so CHexConver.byte2HexStr is
        // only called with a real array and its full length; for example, vendorID 0x2717 prints
        // as vendorID=0x2717.
        return "BleScanMessage{" +
                "pairedFlag=" + pairedFlag +
                ", phoneVirtualAddress=" + (phoneVirtualAddress == null ? "null" : CHexConver.byte2HexStr(phoneVirtualAddress, phoneVirtualAddress.length)) +
                ", deviceEdrAddress=" + (deviceEdrAddress == null ? "null" : CHexConver.byte2HexStr(deviceEdrAddress, deviceEdrAddress.length)) +
                ", vendorID=0x" + Integer.toHexString(vendorID) +
                ", productID=0x" + Integer.toHexString(productID) +
                ", deviceName=" + (deviceName == null ? "null" : deviceName) + '\'' +
                ", versionNum=" + versionNum +
                ", twsMaster2Slave=" + twsMaster2Slave +
                ", twsBoxStatus=" + twsBoxStatus +
                ", color=" + color +
                ", isEdrConnected=" + isEdrConnected +
                ", count=" + mCount +
                '}';
    }
}
