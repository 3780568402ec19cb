/*
 * Resends one firmware block to the stored device. When run, it asks the controller to send the
 * offset and length that the owning BlockUpdateCallback was built with.
 */
package com.android.bluetooth.ble.app.headset.ota;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

class BlockRetryRunnable implements Runnable {
    final BlockUpdateCallback callback;
    final BluetoothDeviceExt device;

    BlockRetryRunnable(BlockUpdateCallback callback, BluetoothDeviceExt device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void run() {
        // Offset and length are final fields of the callback, so every retry repeats exactly the
        // same block.
        BlockUpdateCallback blockUpdateCallback = this.callback;
        FirmwareUpdateController2.sendFirmwareBlockFrom(blockUpdateCallback.controller, device,
                blockUpdateCallback.offset, blockUpdateCallback.length);
    }
}
