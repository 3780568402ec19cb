/*
 * Holds device details taken from a response: two address strings, a protocol MTU, a status and a
 * power mode, each with a plain getter and setter. Nothing in the class checks or converts the
 * values. toString prints all five fields.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response;

public class DevicePrivateDataResponse extends CustomCommonResponse {
    public String getEdrAddr() {
        return edrAddr;
    }

    public void setEdrAddr(String edrAddr) {
        this.edrAddr = edrAddr;
    }

    public String getBleAddr() {
        return bleAddr;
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

    public int getEdrStatus() {
        return edrStatus;
    }

    public void setEdrStatus(int edrStatus) {
        this.edrStatus = edrStatus;
    }

    public int getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    private String edrAddr;
    private String bleAddr;
    private int protocolMtu;
    private int edrStatus;
    private int powerMode;

    /**
     * Both addresses are wrapped in single quotes by string concatenation, so a null address
     * prints as 'null' and does not throw.
     */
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
