/*
 * Receives classic Bluetooth discovery broadcasts and passes each found device, and each scan
 * start and finish, to the static handlers of the BluetoothDiscovery it was built with.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class BluetoothEdrDiscoveryReceiver extends BroadcastReceiver {
    final BluetoothDiscovery discovery;

    BluetoothEdrDiscoveryReceiver(BluetoothDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // A null intent or an empty action is dropped, and so is any action other than the
            // three matched below.
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // The RSSI extra is a short. When it is missing it defaults to
                        // Short.MIN_VALUE (-32768) and is widened to int unchanged. The name extra
                        // can be null.
                        int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                        String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                        BluetoothDiscovery.handleDeviceFound(this.discovery, bluetoothDevice, name, rssi);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        BluetoothDiscovery.handleDiscoveryStarted(this.discovery);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        BluetoothDiscovery.handleDiscoveryFinished(this.discovery);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
