/*
 * Binder callback contract for scan start, scan stop and each found ScanResult; DESCRIPTOR must
 * equal the token the proxy writes and the stub enforces.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiNearbyScanCallbackParaV2 extends IInterface {
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2";

    void onDeviceFound(ScanResult scanResult) throws RemoteException;

    void onScanStart() throws RemoteException;

    void onScanStop() throws RemoteException;
}
