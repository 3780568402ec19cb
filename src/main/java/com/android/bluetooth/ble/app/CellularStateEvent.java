/*
 * Pairs a name with an integer count; both fields stay public and mutable.
 */
package com.android.bluetooth.ble.app;

class CellularStateEvent {
    public String name;
    public int count;

    CellularStateEvent(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
