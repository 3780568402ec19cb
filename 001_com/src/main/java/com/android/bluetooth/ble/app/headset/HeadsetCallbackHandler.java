package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * Persists the status reported for a codec call, keyed per device address. Errors are only logged
 * and nothing is saved.
 */
class HeadsetCallbackHandler implements codec.FunctionCallback {
    final BluetoothHeadsetHandler handler;

    HeadsetCallbackHandler(BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.handler = bluetoothHeadsetHandler;
    }

    @Override
    public void onFunctionError(BluetoothDevice bluetoothDevice, int i, int i2) {
        Log.d("FragmentHandler", "functionError , codec: " + i + ", errorCode: " + i2);
    }

    @Override
    public void onFunctionSuccess(BluetoothDevice bluetoothDevice, int i, int i2) {
        Log.d("FragmentHandler", "functionSuccess codec: " + i + ", status: " + i2);
        // Stores the status under "hd_audio" plus the device address. The codec value itself is
        // not saved.
        this.handler.saveDeviceSetting("hd_audio" + bluetoothDevice.getAddress(), i2 + "");
    }
}
