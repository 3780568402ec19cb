/*
 * Holds scan status, a count, a mode, a timeout and a last-scan time as package-private fields
 * behind getters and setters. No method reads one field to change another, so each setter affects
 * only its own field.
 */
package com.android.bluetooth.ble.app;

/**
 * Plain scan-state holder. Every field starts at zero or false, and setters store values without
 * checks. lastScanTime has a setter but no getter.
 */
public class ScanState {
    /**
     * These fields have no access modifier, so other classes in this package can read or write
     * them directly without going through the setters.
     */
    int scanCount = 0;
    long lastScanTime = 0;
    int mode = 0;
    boolean connected = false;
    boolean enabled = false;
    long timeout = 0;
    boolean scanning = false;

    public boolean isScanning() {
        return this.scanning;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public int getScanCount() {
        return this.scanCount;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * No increment method exists, so callers pass the full new count.
     */
    public void setScanCount(int i) {
        this.scanCount = i;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setLastScanTime(long j) {
        this.lastScanTime = j;
    }
}
