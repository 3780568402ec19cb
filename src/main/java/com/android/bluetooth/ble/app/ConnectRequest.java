/*
 * Plain data holder with public mutable fields, built either from its eight values or as a
 * field-by-field copy of another request.
 */
package com.android.bluetooth.ble.app;

/** An easy tether request to join a peer's hotspot: the device, its SSID, password, security, BSSID, frequency and band. */
public class ConnectRequest {
    public String deviceId;
    public String ssid;
    public String password;
    public byte encryptType;
    public String bssid;
    public int freq;
    public int wifiBand;
    public boolean hasPreSharedKey;

    ConnectRequest(String deviceId, String ssid, String password, byte encryptType, String bssid, int freq, int wifiBand, boolean hasPreSharedKey) {
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.password = password;
        this.encryptType = encryptType;
        this.bssid = bssid;
        this.freq = freq;
        this.wifiBand = wifiBand;
        this.hasPreSharedKey = hasPreSharedKey;
    }

    /**
     * Copies every field, so either request can be edited without changing the other; the strings
     * are shared but immutable. A null req throws NullPointerException.
     */
    ConnectRequest(ConnectRequest req) {
        this.deviceId = req.deviceId;
        this.ssid = req.ssid;
        this.password = req.password;
        this.encryptType = req.encryptType;
        this.bssid = req.bssid;
        this.freq = req.freq;
        this.wifiBand = req.wifiBand;
        this.hasPreSharedKey = req.hasPreSharedKey;
    }
}
