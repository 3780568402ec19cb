/*
 * Hooks the host app supplies to steer device handling: a communication way per vendor and product
 * ID, version matching, which device to disconnect or activate, and bonding without a dialog.
 */
package com.xiaomi.aivsbluetoothsdkplugin.interfaces;

import android.bluetooth.BluetoothDevice;

public interface ICustomizeCommWay {
    int getCustomizeCommWay(int VendorID, int ProductID);

    boolean judgeDeviceMatchAppVersion(int VendorID, int ProductID);
    BluetoothDevice getDeviceToDisconnect(BluetoothDevice device);
    BluetoothDevice getDeviceToActive();
    boolean createBondWithoutDialog(String BtMacAddr, int bondStatus);
}
