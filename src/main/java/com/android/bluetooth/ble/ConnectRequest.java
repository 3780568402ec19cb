/*
 * Records a device address with the time a connection was requested, so the request can be logged
 * in readable form through toString.
 */
package com.android.bluetooth.ble;

import java.text.SimpleDateFormat;
import java.util.Date;

class ConnectRequest {
    long timestamp;
    String deviceAddress = null;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    public ConnectRequest(long timestamp, String deviceAddress) {
        this.timestamp = timestamp;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String toString() {
        // The timestamp is read as epoch milliseconds and shown in the default time zone with its
        // offset, such as +0000.
        return String.format("Request connect device: %s at %s", this.deviceAddress, DATE_FORMAT.format(new Date(this.timestamp)));
    }
}
