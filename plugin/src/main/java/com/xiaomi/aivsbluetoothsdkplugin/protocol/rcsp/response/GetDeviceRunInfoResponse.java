/*
 * Holds the device runtime state from a status reply: classic and BLE addresses, autoplay,
 * protocol MTU, classic-link status, power mode, TWS master-to-slave value, ANC status and two raw
 * byte arrays. Every field is filled through setters; nothing here parses raw bytes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

/**
 * 获取设备状态应答
 */
public class GetDeviceRunInfoResponse extends CommonResponse {

    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setAutoPlayStatus(int status) {
        this.autoPlay = status;
    }


    public int getAutoPlayStatus() {
        return autoPlay;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public void setProtocolMtu(int protocolMtu) {
        this.protocolMtu = protocolMtu;
    }

    /**
     * Returns the breStatus field; the getter and setter use the Edr name for it.
     */
    public int getEdrStatus() {
        return breStatus;
    }

    public void setEdrStatus(int breStatus) {
        this.breStatus = breStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(int PowerMode) {
        this.powerMode = PowerMode;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through
     * getVendorData.
     */
    public void setVendorData(byte[] data) {
        this.vendorData = data;
    }

    public byte[] getVendorData() {
        return vendorData;
    }

    public int getTwsMaster2slave() {
        return twsMaster2slave;
    }

    public void setTwsMaster2slave(int twsMaster2slave) {
        this.twsMaster2slave = twsMaster2slave;
    }

    /**
     * Keeps the given array reference as it is, without copying it.
     */
    public void setDeviceVirtualAddress(byte[] addrs) {
        this.deviceVirtualAddress = addrs;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    public int getAncStatus() {
        return ancStatus;
    }

    public void setAncStatus(int ancStatus) {
        this.ancStatus = ancStatus;
    }

    /**
     * These fields are declared after their accessors. All of them stay at their defaults until a
     * setter runs.
     */
    private String edrAddr;
    private String bleAddr;
    private int autoPlay;
    private int protocolMtu;
    private int breStatus;
    private int powerMode;
    /**
     * The explicit 0x00 matches the int default of 0.
     */
    private int twsMaster2slave = 0x00;
    private byte[] vendorData;
    private byte[] deviceVirtualAddress;
    private int ancStatus;

    @Override
    public String toString() {

        // Leaves out autoPlay, vendorData, deviceVirtualAddress and ancStatus, so those do not
        // appear in logs.
        return "GetDeviceRunInfoResponse{" +
                "edrAddr='" + edrAddr + '\'' +
                ", bleAddr='" + bleAddr + '\'' +
                ", protocolMtu=" + protocolMtu +
                ", breStatus=" + breStatus +
                ", powerMode=" + powerMode +
                ", twsMaster2slave=" + twsMaster2slave +
                '}';
    }
}
