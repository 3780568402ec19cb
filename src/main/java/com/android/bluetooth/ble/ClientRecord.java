/*
 * Holds one registered client's identity: the uuid, numeric id and tag passed in, plus the calling
 * process id taken from Binder at construction.
 */
package com.android.bluetooth.ble;

import android.os.Binder;
import android.os.ParcelUuid;

final class ClientRecord {
    final BluetoothMiBleService service;
    final String tag;
    final ParcelUuid uuid;
    final int id;
    final int pid;

    ClientRecord(BluetoothMiBleService bluetoothMiBleService, ParcelUuid parcelUuid, int i, String str) {
        this.service = bluetoothMiBleService;
        this.uuid = parcelUuid;
        this.tag = str;
        this.id = i;
        this.pid = Binder.getCallingPid();
    }
}
