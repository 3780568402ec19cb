/*
 * Holds a name and a byte value in two public, mutable fields.
 */
package com.android.bluetooth.ble.app;

class NamedByte {
    public String name;
    public byte value;

    NamedByte(String n, byte v) {
        this.name = n;
        this.value = v;
    }
}
