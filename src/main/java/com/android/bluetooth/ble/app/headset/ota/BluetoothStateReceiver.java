/*
 * Watches Bluetooth adapter state broadcasts while a firmware update runs. When the adapter
 * reports off, it posts message code 5 with the text "timeout" to the controller's handler, which
 * is the same code the enter-update-mode callback sends when entry fails.
 */
package com.android.bluetooth.ble.app.headset.ota;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

class BluetoothStateReceiver extends BroadcastReceiver {

    final FirmwareUpdateController2 controller;

    BluetoothStateReceiver(final FirmwareUpdateController2 controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            Log.d("FirmwareUpdateController", "onReceive: action = " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // An intent without the state extra defaults to STATE_OFF, so it is handled as a
                // power-off and fails the update.
                final int mBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                Log.d("FirmwareUpdateController", "onReceive: ACTION_STATE_CHANGED: " + mBluetoothState);
                if (mBluetoothState == BluetoothAdapter.STATE_OFF) {
                    final Message message = new Message();
                    message.what = 5;
                    message.obj = "timeout";
                    FirmwareUpdateController2.getHandler(controller).sendMessage(message);
                    Log.d("FirmwareUpdateController", "Bluetooth is turned off, upgrade failed");
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so a malformed intent cannot crash the receiver.
            Log.e("FirmwareUpdateController", "BroadcastReceiver error: " + e);
        }
    }
}
