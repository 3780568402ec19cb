/*
 * Mutable result object for the private-data query: it is built empty, filled field by field
 * through setters, then read back through getters or toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response;

public class DevicePrivateDataResponse extends CustomCommonResponse {

    /**
     * The addresses stay null until their setters run, and toString then prints them as the text
     * null.
     */
    private String edrAddr;
    private String bleAddr;
    /**
     * The explicit zero matches the int default; edrStatus and powerMode likewise start at zero
     * until set.
     */
    private int protocolMtu = 0;
    private int edrStatus;
    private int powerMode;

    public DevicePrivateDataResponse() {

    }

    public String getBleAddr() {
        return bleAddr;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public int getEdrStatus() {
        return edrStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public int getProtocolMtu() {
        return protocolMtu;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public void setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    public void setProtocolMtu(int protocolMtu) {
        this.protocolMtu = protocolMtu;
    }


    @Override
    public String toString() {
        return "DevicePrivateDataResponse{" +
                "edrAddr='" + edrAddr + '\'' +
                ", bleAddr='" + bleAddr + '\'' +
                ", protocolMtu=" + protocolMtu +
                ", edrStatus=" + edrStatus +
                ", powerMode=" + powerMode +
                '}';
    }
}
