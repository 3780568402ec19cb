/*
 * Holds the values a device reports in reply to a run-info query: classic and BLE addresses as
 * strings, a raw virtual address, and int status fields for protocol MTU, power mode, auto-play,
 * ANC and role. Instances are filled through the setters after construction and then read through
 * the matching getters; nothing is validated or derived. Array fields are stored and returned as
 * the same references given, so callers share them.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class GetDeviceRunInfoResponse extends CommonResponse {
    private String edrAddr;
    private String bleAddr;
    private byte[] deviceVirtualAddress;

    private int protocolMtu;
    private int breStatus;
    private int powerMode;
    private int autoPlay;
    private int ancStatus;
    /**
     * Explicitly starts at 0, the same as the Java default, so a reply that never sets it reads
     * back as 0.
     */
    private int twsMaster2slave = 0;
    private byte[] vendorData;


    public GetDeviceRunInfoResponse() {
    }

    public int getAncStatus() {
        return ancStatus;
    }

    public int getAutoPlayStatus() {
        return autoPlay;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public byte[] getDeviceVirtualAddress() {
        return deviceVirtualAddress;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    /**
     * Reads the breStatus field; getEdrStatus and setEdrStatus are the only accessors for it.
     */
    public int getEdrStatus() {
        return breStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public int getTwsMaster2slave() {
        return twsMaster2slave;
    }

    public byte[] getVendorData() {
        return vendorData;
    }

    public void setAncStatus(int ancStatus) {
        this.ancStatus = ancStatus;
    }

    public void setAutoPlayStatus(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public void setDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.deviceVirtualAddress = deviceVirtualAddress;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public void setEdrStatus(int breStatus) {
        this.breStatus = breStatus;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    public void setProtocolMtu(int protocolMtu) {
        this.protocolMtu = protocolMtu;
    }

    public void setTwsMaster2slave(int twsMaster2slave) {
        this.twsMaster2slave = twsMaster2slave;
    }

    public void setVendorData(byte[] vendorData) {
        this.vendorData = vendorData;
    }

    /**
     * Leaves out deviceVirtualAddress, vendorData, autoPlay and ancStatus, so log output does not
     * show those values.
     */
    @Override
    public String toString() {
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
