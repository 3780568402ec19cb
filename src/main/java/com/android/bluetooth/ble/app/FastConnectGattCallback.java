/*
 * GATT callback that reacts only to link state: a disconnect closes the BluetoothGatt, a connect
 * is logged, and any other state is reported as unknown.
 */
package com.android.bluetooth.ble.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

class FastConnectGattCallback extends BluetoothGattCallback {
    final FastConnectByLeManager service;

    FastConnectGattCallback(FastConnectByLeManager manager) {
        this.service = manager;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int i, int i2) {
        Log.d("FastConnectByLeSocket", "Client ConnState, status=" + i + ", newState=" + i2);
        bluetoothGatt.getDevice().getAddress();
        // newState 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; the status
        // argument is only logged and does not change which branch runs.
        if (i2 != 2) {
            if (i2 != 0) {
                Log.e("FastConnectByLeSocket", "Unknown connection state");
                return;
            }
            Log.d("FastConnectByLeSocket", "Connection State is Disconnected");
            try {
                // Closing releases the GATT client, so this BluetoothGatt must not be reused after
                // a disconnect.
                bluetoothGatt.close();
                return;
            } catch (Exception e) {
                Log.e("FastConnectByLeSocket", "gatt close exception:" + e);
                return;
            }
        }
        Log.d("FastConnectByLeSocket", "Connection State is Connected");
    }
}
