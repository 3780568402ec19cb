/*
 * Base for an LE scan callback that carries a client's IScanDeviceCallback together with the
 * client's binder and a death recipient to link to it.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.os.IBinder;
import android.os.RemoteException;

import miui.bluetooth.ble.IScanDeviceCallback;

abstract class ScanDeviceSession implements BluetoothAdapter.LeScanCallback {
    IBinder binder;
    IScanDeviceCallback callback;
    IBinder.DeathRecipient deathRecipient;

    public ScanDeviceSession(IScanDeviceCallback iScanDeviceCallback, IBinder iBinder, IBinder.DeathRecipient deathRecipient) {
        this.callback = iScanDeviceCallback;
        this.binder = iBinder;
        this.deathRecipient = deathRecipient;
    }

    public void linkToDeath() {
        try {
            this.binder.linkToDeath(this.deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(IScanDeviceCallback iScanDeviceCallback) {
        this.callback = iScanDeviceCallback;
    }

    public void unlinkToDeath() {
        this.binder.unlinkToDeath(this.deathRecipient, 0);
    }

}
