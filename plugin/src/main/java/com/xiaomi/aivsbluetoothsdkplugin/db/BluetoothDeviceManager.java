/*
 * Keeps an in-memory list of Bluetooth device records guarded by a read-write lock: adds and
 * removes take the write lock, while address lookups and the status scan take the read lock.
 * Lookups by a BluetoothDeviceExt or by an Android BluetoothDevice both go through one private
 * search. That search compares the given address with each record's BLE or EDR address, chosen by
 * that record's channel type. Duplicates are judged by the records' equals method, and add and
 * remove only log when nothing changes.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothDeviceManager {

    private static final String TAG = "BluetoothDeviceManager";


    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private List<BluetoothDeviceInfo> mConnectedList = new ArrayList<>();

    /**
     * Returns the first record whose address for its own channel type equals the given string, or
     * null. The search does not know which kind of address was passed, so an EDR address would
     * also match a type-0 record whose BLE address held the same string.
     */
    private BluetoothDeviceInfo getBluetoothDeviceInfoByAddress(String address) {
        lock.readLock().lock();
        try {
            for (BluetoothDeviceInfo deviceInfo : mConnectedList) {
                // channel type 0 is BLE; 1 and -1 use the EDR address
                if (deviceInfo.getChannelType() == 0 &&
                        deviceInfo.getBleAddress() != null &&
                        deviceInfo.getBleAddress().equals(address)) {
                    return deviceInfo;
                } else if ((deviceInfo.getChannelType() == 1 ||
                        deviceInfo.getChannelType() == -1) &&
                        deviceInfo.getEdrAddress() != null &&
                        deviceInfo.getEdrAddress().equals(address)) {
                    return deviceInfo;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Always returns 0; a record already present, by equals, is logged and not added again.
     */
    public int addBluetoothDeviceInfo(BluetoothDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            if (!mConnectedList.contains(deviceInfo)) {
                mConnectedList.add(deviceInfo);
            } else {
                XLog.e(TAG, "DeviceInfo:" + deviceInfo + " already on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    public List<BluetoothDeviceInfo> getConnectedDevices() {
        return mConnectedList;
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo info = null;
        // Picks the address field from the caller's channel type; any other type, or a null
        // argument, leaves info null and reaches the error log below.
        if (deviceExt != null && deviceExt.getChannelType() == 0) {
            info = getBluetoothDeviceInfoByAddress(deviceExt.getBleAddress());
        }
        if (deviceExt != null && (deviceExt.getChannelType() == 1 || deviceExt.getChannelType() == -1)) {
            info = getBluetoothDeviceInfoByAddress(deviceExt.getEdrAddress());
        }

        if (info == null) {
            XLog.e(TAG, "get device info error " + deviceExt);
        }
        return info;
    }


    public BluetoothDeviceInfo getBluetoothDeviceInfo(BluetoothDevice device) {
        if (device != null) {
            // The platform address is compared against whichever address each stored record uses
            // for its channel type.
            return getBluetoothDeviceInfoByAddress(device.getAddress());
        }
        return null;
    }

    public int removeBluetoothDeviceInfo(BluetoothDeviceInfo deviceInfo) {
        lock.writeLock().lock();
        try {
            if (mConnectedList.contains(deviceInfo)) {
                mConnectedList.remove(deviceInfo);
            } else {
                XLog.e(TAG, "DeviceInfo:" + deviceInfo + " not on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    /**
     * Returns true as soon as any record has channel status 1; an empty list gives false.
     */
    public boolean isConnecting() {
        lock.readLock().lock();
        try {
            for (BluetoothDeviceInfo deviceInfo : mConnectedList) {
                if (deviceInfo.getChannelStatus() == 1) {
                    return true;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return false;
    }


    @Override
    public String toString() {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(this);
        return json;
    }


}
