/*
 * Forwards each FastConnectService call to a remote binder by packing its arguments into a Parcel
 * and transacting with a per-method code: 1 register, 2 unregister, 3 notifyActivityIsFront, 4
 * startPairAndConnect, 5 getDeviceConnectState, 6 syncCloudResourceByDeviceId. Only
 * getDeviceConnectState passes a reply parcel and waits for an answer; the rest use flag 1 and
 * return at once. Every method recycles the parcels it obtains in a finally block.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client. Each call writes the same interface token first, then its arguments in the order
 * the service reads them.
 */
class FastConnectServiceProxy implements FastConnectService {
   /**
    * The binder every transaction goes to; asBinder returns it as is.
    */
   private IBinder remote;

   FastConnectServiceProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public int getDeviceConnectState(String address, boolean notify) throws RemoteException {
      Parcel request = Parcel.obtain(this.asBinder());
      Parcel response = Parcel.obtain();

      int result;
      try {
         request.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         request.writeString(address);
         request.writeBoolean(notify);
         // Flag 0 makes the call block until the service has written its reply into response.
         this.remote.transact(5, request, response, 0);
         // If the service threw, readException rethrows it here, so readInt is skipped and the
         // finally block still recycles both parcels.
         response.readException();
         result = response.readInt();
      } finally {
         response.recycle();
         request.recycle();
      }

      return result;
   }

   @Override
   public void notifyActivityIsFront(boolean front) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         data.writeBoolean(front);
         // Flag 1 is FLAG_ONEWAY: no reply parcel, and the call returns without waiting for the
         // service.
         this.remote.transact(3, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public void syncCloudResourceByDeviceId(String deviceId, int status) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         data.writeString(deviceId);
         data.writeInt(status);
         // Sent one-way, so no status result comes back to the caller.
         this.remote.transact(6, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public void startPairAndConnect(String address, boolean skipFlag, boolean isEncrypted) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         data.writeString(address);
         data.writeBoolean(skipFlag);
         data.writeBoolean(isEncrypted);
         this.remote.transact(4, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public void register(FastConnectClientCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         // Passed as a strong binder so the service can call back into this process.
         data.writeStrongInterface(callback);
         this.remote.transact(1, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public void unregister(FastConnectClientCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IFastConnectService");
         // Writes the callback the same way register does.
         data.writeStrongInterface(callback);
         this.remote.transact(2, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }
}
