/*
 * Handles codec-change results for a BluetoothHeadsetHandler: failures are only logged, while an
 * update stores its status.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.bluetooth.util.CodecChangeCallback;

class HeadsetCallbackHandler implements CodecChangeCallback {
    final BluetoothHeadsetHandler handler;

    HeadsetCallbackHandler(BluetoothHeadsetHandler bluetoothHeadsetHandler) {
        this.handler = bluetoothHeadsetHandler;
    }

    @Override
    public void onCodecFailed(BluetoothDevice bluetoothDevice, int codecType, int error) {
        Log.d("FragmentHandler", "functionError , codec: " + codecType + ", errorCode: " + error);
    }

    @Override
    public void onCodecUpdated(BluetoothDevice bluetoothDevice, int codecType, int status) {
        Log.d("FragmentHandler", "functionSuccess codec: " + codecType + ", status: " + status);
        // The setting key is "hd_audio" followed by the device address, and the value is the
        // status as a decimal string, so status 1 stores "1" under "hd_audio<address>".
        this.handler.saveDeviceSetting("hd_audio" + bluetoothDevice.getAddress(), status + "");
    }
}
