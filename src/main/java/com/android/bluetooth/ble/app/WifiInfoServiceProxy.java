/*
 * Acts as the client side of a Binder interface. Each method obtains a request and a reply Parcel,
 * writes the interface descriptor and then its arguments in a fixed order, and makes a blocking
 * transact with its own transaction code. It then rethrows any exception the remote recorded,
 * reads the result if there is one, and recycles both parcels. The descriptor, the codes and the
 * argument order must all match the remote stub, or the call is rejected or its fields are
 * misread.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class WifiInfoServiceProxy implements IBleAppService {
   /**
    * Target of every transaction; asBinder returns it unchanged.
    */
   private IBinder remote;

   WifiInfoServiceProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public String getPackageName() throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      String result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         // Flags 0 makes this a two-way call, so the thread waits until the reply is filled.
         this.remote.transact(5, data, reply, 0);
         // Must come before readString, because the reply starts with the remote status, and a
         // recorded remote exception is rethrown here.
         reply.readException();
         result = reply.readString();
      } finally {
         // Recycling in finally returns both parcels to the pool even when transact or
         // readException throws.
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int getState() throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         this.remote.transact(2, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public void registerListener(String packageName, int type, ConfigCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         data.writeString(packageName);
         data.writeInt(type);
         // Written as a binder object so the remote side can call back into this process.
         data.writeStrongInterface(callback);
         this.remote.transact(7, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void removeClient(String packageName) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         data.writeString(packageName);
         this.remote.transact(6, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void sendData(String packageName, int type, int code, long timestamp, String payload, boolean flag) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         data.writeString(packageName);
         data.writeInt(type);
         data.writeInt(code);
         // The six values are written as string, int, int, long, string, boolean; the remote must
         // read them in that same order.
         data.writeLong(timestamp);
         data.writeString(payload);
         data.writeBoolean(flag);
         this.remote.transact(4, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void startAdvertising(String packageName, String address, byte type, String payload, boolean enabled, WifiInfoCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         data.writeString(packageName);
         data.writeString(address);
         // type goes over the wire as a single byte.
         data.writeByte(type);
         data.writeString(payload);
         data.writeBoolean(enabled);
         data.writeStrongInterface(callback);
         this.remote.transact(8, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void stopScan(String packageName, int type) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IWifiInfoService");
         data.writeString(packageName);
         data.writeInt(type);
         this.remote.transact(3, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }
}
