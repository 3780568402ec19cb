/*
 * Watches a client's binder. When that client's process dies, it removes the client from the
 * service's client set under the service lock. If a device was attached through setDevice, it also
 * unregisters the client's uuid from that device.
 */
package com.android.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

final class ClientDeathRecipient implements IBinder.DeathRecipient {
    private GattPeripheral device;
    final IBinder binder;
    /**
     * Captured when the object is built, so it holds the caller's pid only if construction happens
     * while an incoming binder call is being handled.
     */
    final int pid = Binder.getCallingPid();
    final BluetoothMiBleService service;
    final String appTag;
    final ParcelUuid uuid;

    ClientDeathRecipient(BluetoothMiBleService bluetoothMiBleService, IBinder iBinder, ParcelUuid parcelUuid, String str) {
        this.service = bluetoothMiBleService;
        this.binder = iBinder;
        this.uuid = parcelUuid;
        this.appTag = str;
    }

    public GattPeripheral getDevice() {
        return this.device;
    }

    @Override // android.os.IBinder.DeathRecipient
    public void binderDied() {
        Log.w("BluetoothMiBleService", "binderDied() client=" + this.uuid);
        synchronized (BluetoothMiBleService.getLock(this.service)) {
            // Unregistering only when the removal succeeds keeps a recipient that was already
            // removed from unregistering a second time.
            if (BluetoothMiBleService.getClients(this.service).remove(this)) {
                GattPeripheral gattPeripheral = this.device;
                if (gattPeripheral != null) {
                    gattPeripheral.unregisterClient(this.uuid);
                }
            }
        }
    }

    public void setDevice(GattPeripheral gattPeripheral) {
        this.device = gattPeripheral;
    }
}
