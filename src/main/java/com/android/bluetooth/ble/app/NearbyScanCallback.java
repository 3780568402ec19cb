/*
 * The Binder interface for scan listeners. A result delivers the ScanResult alongside a
 * MiuiNearbyScanInfoV2, and each call can throw RemoteException.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.IInterface;
import android.os.RemoteException;

public interface NearbyScanCallback extends IInterface {
   void notifyScanResult(ScanResult scanResult, MiuiNearbyScanInfoV2 scanInfo) throws RemoteException;

   void onScanStart() throws RemoteException;

   void onScanStop() throws RemoteException;
}
