/*
 * Binder interface for a remote connection service: clients register or unregister a callback,
 * report whether their activity is in front, start pairing and connection, query a device's
 * connection state and sync a cloud resource.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface FastConnectService extends IInterface {
   void notifyActivityIsFront(boolean front) throws RemoteException;

   void register(FastConnectClientCallback paramIFastConnectClientCallback)
      throws RemoteException;

   void unregister(FastConnectClientCallback paramIFastConnectClientCallback)
      throws RemoteException;

   int getDeviceConnectState(String deviceId, boolean reverse)
      throws RemoteException;

   void startPairAndConnect(
      String deviceId,
      boolean hideToast,
      boolean sync) throws RemoteException;

   void syncCloudResourceByDeviceId(String resourcePath, int cloudVersion) throws RemoteException;
}
