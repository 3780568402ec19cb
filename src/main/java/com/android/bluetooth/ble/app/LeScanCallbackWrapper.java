/*
 * Ties one client scan session to a scan ID and relays each LE scan hit to that client's remote
 * callback, tagged with the ID so the client can tell sessions apart.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.RemoteException;

import miui.bluetooth.ble.IScanDeviceCallback;

class LeScanCallbackWrapper extends ScanDeviceSession {
    final MiBleDeviceManagerService service;
    final int scanId;

    LeScanCallbackWrapper(MiBleDeviceManagerService miBleDeviceManagerService, IScanDeviceCallback iScanDeviceCallback, IBinder iBinder, IBinder.DeathRecipient deathRecipient, int i) {
        super(iScanDeviceCallback, iBinder, deathRecipient);
        this.service = miBleDeviceManagerService;
        this.scanId = i;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
        try {
            this.callback.onScanDevice(this.scanId, bluetoothDevice, i, bArr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
