// Stand-in for settingslib's com.android.settingslib.bluetooth.CachedBluetoothDeviceManager (not served by any
// registry): the cache of remote devices, one CachedBluetoothDevice per address.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CachedBluetoothDeviceManager {
    private final LocalBluetoothProfileManager mProfileManager;
    private final Map<String, CachedBluetoothDevice> mDevices = new LinkedHashMap<>();

    CachedBluetoothDeviceManager(LocalBluetoothProfileManager profileManager) {
        mProfileManager = profileManager;
    }

    public synchronized CachedBluetoothDevice findDevice(BluetoothDevice device) {
        return device == null ? null : mDevices.get(device.getAddress());
    }

    /**
     * No onDeviceAdded callback fires here, unlike settingslib's addDevice; in this stub only
     * BluetoothEventManager.findOrAdd sends one.
     */
    public synchronized CachedBluetoothDevice addDevice(BluetoothDevice device) {
        CachedBluetoothDevice cached = mDevices.get(device.getAddress());
        if (cached == null) {
            cached = new CachedBluetoothDevice(mProfileManager, device);
            mDevices.put(device.getAddress(), cached);
        }
        return cached;
    }

    public synchronized Collection<CachedBluetoothDevice> getCachedDevicesCopy() {
        return new ArrayList<>(mDevices.values());
    }
}
