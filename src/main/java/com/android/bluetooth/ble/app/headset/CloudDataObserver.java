/*
 * Logs whether headset cloud data is enabled each time the watched content changes, keeping the
 * BluetoothHeadsetHandler only to reach its context.
 */
package com.android.bluetooth.ble.app.headset;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class CloudDataObserver extends ContentObserver {
    final BluetoothHeadsetHandler handler;

    CloudDataObserver(BluetoothHeadsetHandler bluetoothHeadsetHandler, Handler handler2) {
        // onChange is delivered on this Handler's thread.
        super(handler2);
        this.handler = bluetoothHeadsetHandler;
    }

    /**
     * Only logs the current cloud-sync state. No data is reloaded on change.
     */
    public void onChange(boolean selfChange) {
        Log.d("FragmentHandler", "Receive changed headset cloud data done, cloud stitch is " + storage.CloudSwitchUtils.isCloudDataEnabled(handler.context));
    }
}
