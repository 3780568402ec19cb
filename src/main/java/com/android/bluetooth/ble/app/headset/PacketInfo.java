/*
 * Holds a packet's size, id and payload; the constructor takes them in that order and keeps the
 * array by reference.
 */
package com.android.bluetooth.ble.app.headset;

class PacketInfo {
    public int id;
    public byte[] payload;
    public int size;

    public PacketInfo(int size2, int id2, byte[] payload2) {
        this.id = id2;
        this.size = size2;
        this.payload = payload2;
    }
}
