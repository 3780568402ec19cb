/*
 * No-op implementation of the scan callback: each callback ignores its input, and asBinder returns
 * null, so no binder backs this object.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.IBinder;
import android.os.RemoteException;

public class IMiuiNearbyScanCallbackParaV2$Default implements IMiuiNearbyScanCallbackParaV2 {
    @Override
    public void onScanStart() throws RemoteException {
    }

    @Override
    public void onScanStop() throws RemoteException {
    }

    @Override
    public void onDeviceFound(ScanResult scanResult) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
