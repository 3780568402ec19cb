/*
 * Holds the start time of a scan and its duration. The duration stays 0 until a caller assigns it,
 * and both fields are public.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

class LastScanInfo {
    public long duration;
    public long timestamp;

    LastScanInfo(long timestamp) {
        this.duration = 0;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "LastScan{" +
                "duration=" + this.duration +
                ", timestamp=" + this.timestamp +
                '}';
    }
}
