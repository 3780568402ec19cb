/*
 * When run, asks the weakly held BluetoothHeadsetHandler to request a cooler update for the stored
 * address and name with the value text 0; if the handler has been collected, the run does nothing.
 */
package com.android.bluetooth.ble.app.headset;

import java.lang.ref.WeakReference;

class WeakCallbackRunnable implements Runnable {
    final String address;
    final WeakReference callbackRef;
    final String name;
    final LeAudioStateManager outer;

    WeakCallbackRunnable(LeAudioStateManager outer2, WeakReference callbackRef2, String address2, String name2) {
        this.outer = outer2;
        this.callbackRef = callbackRef2;
        this.address = address2;
        this.name = name2;
    }

    public void run() {
        BluetoothHeadsetHandler handler = (BluetoothHeadsetHandler) this.callbackRef.get();
        if (handler == null) {
            return;
        }
        handler.requestCoolerUpdate(this.address, this.name, Integer.toString(0));
    }
}
