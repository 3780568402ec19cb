/*
 * Mutable record of a device id, its rssi kept as a string, and a package name, set in that order
 * by the constructor.
 */
package com.android.bluetooth.ble.app.confignet;

class NetConfigItem {

    public int deviceId;
    public String rssi;

    public String packageName;

    public NetConfigItem(int i, String str, String str2) {
        this.deviceId = i;
        this.rssi = str;
        this.packageName = str2;
    }
}
