/*
 * Cleans up after a scan client whose binder has died: it looks up the LE scan callback stored
 * under the client's UUID in MiBleDeviceManagerService, stops that scan and removes the entry.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

final class ScanClientDeathRecipient implements IBinder.DeathRecipient {
    final ParcelUuid mClientUuid;
    final MiBleDeviceManagerService mService;

    ScanClientDeathRecipient(MiBleDeviceManagerService service, ParcelUuid parcelUuid) {
        this.mService = service;
        this.mClientUuid = parcelUuid;
    }

    @Override
    public void binderDied() {
        Log.w("MiBleDeviceManagerService", "binderDied() client=" + this.mClientUuid);
        BluetoothAdapter.LeScanCallback leScanCallback = (BluetoothAdapter.LeScanCallback) MiBleDeviceManagerService.getScanCallbacks(this.mService).get(this.mClientUuid);
        // When no callback is stored for the UUID, the death is only logged.
        if (leScanCallback != null) {
            MiBleDeviceManagerService.getBluetoothAdapter(this.mService).stopLeScan(leScanCallback);
            MiBleDeviceManagerService.getScanCallbacks(this.mService).remove(this.mClientUuid);
        }
    }
}
