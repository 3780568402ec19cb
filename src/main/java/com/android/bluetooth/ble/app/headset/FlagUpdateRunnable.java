/*
 * When run, updates the service's phone capability from one bit of a received byte array.
 */
package com.android.bluetooth.ble.app.headset;

class FlagUpdateRunnable implements Runnable {
    final byte[] data;
    final BluetoothHeadsetService service;

    FlagUpdateRunnable(BluetoothHeadsetService service2, byte[] data2) {
        this.service = service2;
        this.data = data2;
    }

    public void run() {
        try {
            // Bit 3 (mask 8) of the first byte sets the flag, so 0x0C gives true and 0x04 gives
            // false; an empty or null array throws, and the catch below absorbs it.
            BluetoothHeadsetService.getPhoneCapability(this.service).updateCapability(this.service.getApplicationContext(), (this.data[0] & 8) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
