/*
 * Orders GattPeripheral objects for BleConnectionManager: fewer reconnect attempts come first, and
 * ties are broken by the device type DeviceUtils2 detects from the address.
 */
package com.android.bluetooth.ble;

import java.util.Comparator;

class DeviceComparator implements Comparator {
    final BleConnectionManager manager;

    DeviceComparator(BleConnectionManager manager) {
        this.manager = manager;
    }

    public int compareDevices(GattPeripheral request1, GattPeripheral request2) {
        int retryDiff = request1.getReconnectCount() - request2.getReconnectCount();
        if (retryDiff == 0) {
            int token1 = DeviceUtils2.detectDeviceTypeByAddress(request1.getAddress());
            int token2 = DeviceUtils2.detectDeviceTypeByAddress(request2.getAddress());
            // Unknown device types sort last
            if (token1 == 0) {
                token1 = Integer.MAX_VALUE;
            }
            if (token2 == 0) {
                token2 = Integer.MAX_VALUE;
            }
            // For example, equal reconnect counts with types 3 and 0 give 3 minus
            // Integer.MAX_VALUE, a negative value, so the type-3 device sorts first.
            retryDiff = token1 - token2;
        }
        return retryDiff;
    }

    public int compare(Object obj1, Object obj2) {
        return compareDevices((GattPeripheral) obj1, (GattPeripheral) obj2);
    }
}
