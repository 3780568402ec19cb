/*
 * Holds a device address and the status text after a settings click; handleMessage casts msg.obj
 * to this type for code 122 and passes it to the click tracking.
 */
package com.android.bluetooth.ble.app.headset;

public class TrackData {
    public String afterClickStatus;
    public String deviceAddress;

    public TrackData(String afterClickStatus, String deviceAddress) {
        this.afterClickStatus = afterClickStatus;
        this.deviceAddress = deviceAddress;
    }
}
