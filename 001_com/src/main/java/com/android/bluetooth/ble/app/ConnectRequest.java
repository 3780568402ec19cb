package com.android.bluetooth.ble.app;

public class ConnectRequest {
    public String deviceId;
    public String name;
    public String url;
    public byte type;
    public String md5;
    public int size;
    public int version;
    public boolean forceUpdate;

    ConnectRequest(String deviceId, String name, String url, byte type, String md5, int size, int version, boolean forceUpdate) {
        this.deviceId = deviceId;
        this.name = name;
        this.url = url;
        this.type = type;
        this.md5 = md5;
        this.size = size;
        this.version = version;
        this.forceUpdate = forceUpdate;
    }

    ConnectRequest(ConnectRequest req) {
        this.deviceId = req.deviceId;
        this.name = req.name;
        this.url = req.url;
        this.type = req.type;
        this.md5 = req.md5;
        this.size = req.size;
        this.version = req.version;
        this.forceUpdate = req.forceUpdate;
    }
}
