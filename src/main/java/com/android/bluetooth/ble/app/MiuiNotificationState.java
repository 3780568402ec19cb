/*
 * Mutable snapshot of a device's wear state, the left, right and box battery levels, connection
 * state, device ID and connected profile type, tied to its owning MiuiFastConnectService. Every
 * numeric field starts at 0 and deviceId starts at an empty string, so a fresh instance never
 * returns null from getDeviceId. The setters store values as given, without range checks, and
 * toString lists all seven fields for logging.
 */
package com.android.bluetooth.ble.app;

public class MiuiNotificationState {
    private int boxBattery;
    private int connectProfileType;
    private int connectState;
    private String deviceId;
    private int leftBattery;
    final MiuiFastConnectService service;
    private int rightBattery;
    private int wearState;

    public MiuiNotificationState(MiuiFastConnectService miuiFastConnectService0) {
        this.service = miuiFastConnectService0;
        this.wearState = 0;
        this.leftBattery = 0;
        this.rightBattery = 0;
        this.boxBattery = 0;
        this.connectState = 0;
        this.deviceId = "";
        this.connectProfileType = 0;
    }

    public int getBoxBattery() {
        return this.boxBattery;
    }

    public int getConnectProfileType() {
        return this.connectProfileType;
    }

    public int getConnectState() {
        return this.connectState;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getLeftBattery() {
        return this.leftBattery;
    }

    public int getRightBattery() {
        return this.rightBattery;
    }

    public int getWearState() {
        return this.wearState;
    }

    public void setBoxBattery(int v) {
        this.boxBattery = v;
    }

    public void setConnectProfileType(int v) {
        this.connectProfileType = v;
    }

    public void setConnectState(int v) {
        this.connectState = v;
    }

    public void setDeviceId(String s) {
        this.deviceId = s;
    }

    public void setLeftBattery(int v) {
        this.leftBattery = v;
    }

    public void setRightBattery(int v) {
        this.rightBattery = v;
    }

    public void setWearState(int v) {
        this.wearState = v;
    }

    @Override
    public String toString() {
        return "MiuiNotificationState{wearState=" + this.wearState + ", leftBattery=" + this.leftBattery + ", rightBattery=" + this.rightBattery + ", boxBattery=" + this.boxBattery + ", connectState=" + this.connectState + ", deviceId=\'" + this.deviceId + '\'' + ", connectProfileType=" + this.connectProfileType + '}';
    }
}
