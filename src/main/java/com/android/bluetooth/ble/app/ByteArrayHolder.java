/*
 * Mutable holder with one public byte array field, which the constructor sets to the passed
 * reference as is.
 */
package com.android.bluetooth.ble.app;

public class ByteArrayHolder {
    public byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
