/*
 * Keeps the list of connected BluetoothDeviceInfo objects behind a read-write lock. Adds, removes
 * and clear take the write lock, while address lookups and isConnecting take the read lock.
 * Duplicate checks in add and remove go through BluetoothDeviceInfo.equals, so two entries count
 * as the same when vendor ID, product ID and addresses match. Lookups compare the BLE or EDR
 * address according to channel type and return the first match in list order.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothDeviceManager {

    private static final String TAG = "BluetoothDeviceManager";
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    /*
     *  两件事：
     *  1. 读写互斥
     *  2. 读读共享 
     */


    private List mConnectedList = new ArrayList<BluetoothDeviceInfo>();

    /*
     * 通道类型为0时按Ble地址匹配；通道类型为1或-1时按Edr地址匹配
     */
    private BluetoothDeviceInfo getBluetoothDeviceInfoByAddress(String address) {
        // Each stored entry's own channel type decides which of its addresses is compared. Entries
        // with any other channel type never match, a null address matches nothing, and the
        // earliest matching entry wins.
        lock.readLock().lock();
        try {
            for (Iterator iterator = mConnectedList.iterator(); iterator.hasNext(); ) {
                BluetoothDeviceInfo deviceInfo = (BluetoothDeviceInfo) iterator.next();
                if ((deviceInfo.getChannelType() == 0
                    && deviceInfo.getBleAddress() != null && deviceInfo.getBleAddress().equals(address))
                    || (deviceInfo.getChannelType() == 1
                    || deviceInfo.getChannelType() == -1)
                    && deviceInfo.getEdrAddress() != null && deviceInfo.getEdrAddress().equals(address)) {
                    return deviceInfo;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    public int addBluetoothDeviceInfo(BluetoothDeviceInfo bluetoothDevice) {
        lock.writeLock().lock();
        try {
            // contains uses BluetoothDeviceInfo.equals, so a distinct object with the same VID,
            // PID and addresses is not added and is only logged; the result is 0 either way.
            if (!mConnectedList.contains(bluetoothDevice)) {
                mConnectedList.add(bluetoothDevice);
            } else {
                XLog.e(TAG, "DeviceInfo:" + bluetoothDevice + " already on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    public int removeBluetoothDeviceInfo(BluetoothDeviceInfo bluetoothDevice) {
        lock.writeLock().lock();
        try {
            if (mConnectedList.contains(bluetoothDevice)) {
                // remove also goes by equals, so it drops the first entry equal to the argument,
                // which need not be the same object.
                mConnectedList.remove(bluetoothDevice);
            } else {
                XLog.e(TAG, "DeviceInfo:" + bluetoothDevice + " not on the list");
            }
        } finally {
            lock.writeLock().unlock();
        }
        return 0;
    }

    public void removeAllBluetoothDeviceInfo() {
        XLog.d(TAG, "removeAllBluetoothDeviceInfo");
        lock.writeLock().lock();
        try {
            mConnectedList.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo(BluetoothDevice device) {
        BluetoothDeviceInfo deviceInfo = null;

        // The platform address is matched against each entry's BLE or EDR address as that entry's
        // channel type dictates; a null device returns null without taking the lock.
        if (device != null) {
            deviceInfo = getBluetoothDeviceInfoByAddress(device.getAddress());
        }

        return deviceInfo;
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo(BluetoothDeviceExt deviceExt) {
        BluetoothDeviceInfo deviceInfo = null;
        // The ext's own channel type picks which of its addresses to search for; channel types
        // other than 0, 1 and -1 skip both lookups and end in the error log with null.
        if (deviceExt != null && deviceExt.getChannelType() == 0) {
            deviceInfo = getBluetoothDeviceInfoByAddress(deviceExt.getBleAddress());
        }
        if (deviceExt != null && (deviceExt.getChannelType() == 1
            || deviceExt.getChannelType() == -1)) {
            deviceInfo = getBluetoothDeviceInfoByAddress(deviceExt.getEdrAddress());
        }
        if (deviceInfo == null) {
            XLog.e(TAG, "get device info error " + deviceExt);
        }
        return deviceInfo;
    }

    public List getConnectedDevices() {
        // Returns the guarded list object itself, not a copy, and without taking the lock.
        return mConnectedList;
    }

    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Serializes this manager's fields with a default Gson instance.
        return gson.toJson(this);
    }

    public boolean isConnecting() {
        lock.readLock().lock();
        try {
            for (Iterator iterator    = mConnectedList.iterator();
                 iterator.hasNext();) {
                BluetoothDeviceInfo deviceInfo = (BluetoothDeviceInfo) iterator.next();
                // One entry whose channel status is 1 is enough to return true.
                if (deviceInfo.getChannelStatus() == 1) {
                    return true;
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return false;
    }
}
