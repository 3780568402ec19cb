/*
 * Holds the values a Bluetooth GATT exchange can report: device, status and new state, service,
 * characteristic and descriptor UUID strings, discovered services, MTU, RSSI, payload bytes and a
 * time value. The constructor fills them all at once, and package-private getters read them back.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public class BaseData {
    /**
     * The fields are package-private and not final, so other classes in this package can read or
     * overwrite them directly after construction.
     */
    BluetoothDevice device;
    int status;
    int newState;
    String serviceUuid;
    String characterUuid;
    String descriptorUuid;
    List<BluetoothGattService> services;
    int mtu;
    int rssi;
    byte[] data;
    long time;

    /**
     * Every field must be supplied, even for an event that does not use it. The list and array are
     * stored by reference, so later changes made by the caller show through.
     */
    public BaseData(BluetoothDevice device, int status, int newState, String serviceUuid, String characterUuid, String descriptorUuid,
                    List<BluetoothGattService> services, int mtu, int rssi, byte[] data, long time) {
        this.device = device;
        this.status = status;
        this.newState = newState;
        this.serviceUuid = serviceUuid;
        this.characterUuid = characterUuid;
        this.descriptorUuid = descriptorUuid;
        this.services = services;
        this.mtu = mtu;
        this.rssi = rssi;
        this.data = data;
        this.time = time;
    }

    BluetoothDevice getDevice() {
        return device;
    }

    int getStatus() {
        return status;
    }

    int getNewState() {
        return newState;
    }

    String getServiceUuid() {
        return serviceUuid;
    }

    String getCharacterUuid() {
        return characterUuid;
    }

    String getDescriptorUuid() {
        return descriptorUuid;
    }

    List<BluetoothGattService> getServices() {
        return services;
    }

    int getMtu() {
        return mtu;
    }

    int getRssi() {
        return rssi;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's data.
     */
    byte[] getData() {
        return data;
    }

    long getTime() {
        return time;
    }
}
