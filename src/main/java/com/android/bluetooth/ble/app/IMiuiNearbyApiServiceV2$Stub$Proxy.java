/*
 * Client side of the binder interface. Each method writes the interface token and then its
 * arguments into a Parcel, sends them under a numbered transaction over the wrapped IBinder,
 * rethrows any exception the service reported and reads the result. The transaction numbers and
 * the order of writes must match the cases in IMiuiNearbyApiServiceV2$Stub.onTransact, which reads
 * the fields back in the same order. Every call passes flag 0, so it blocks until the service
 * replies. Both parcels are recycled in a finally block even when transact or readException
 * throws.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMiuiNearbyApiServiceV2$Stub$Proxy implements IMiuiNearbyApiServiceV2 {
   /**
    * This is the binder of the service. It is set once in the constructor and used by every
    * transact call.
    */
   private IBinder mRemote;

   IMiuiNearbyApiServiceV2$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }

   /**
    * This string must equal the token written by each method below and checked by the Stub's
    * enforceInterface, or the service refuses the call.
    */
   public String getInterfaceDescriptor() {
      return "com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2";
   }

   @Override
   public int setMiuiNearbyScanConfig(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] rawData, byte[] rawMaskData) throws RemoteException {
      // The data parcel is obtained for use with mRemote, while the reply parcel is a plain one
      // from the pool.
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         // Sends the binder of cb so the service can call back into this process; a null cb is
         // written as a null binder.
         data.writeStrongInterface(cb);
         data.writeString(key);
         data.writeString(packageName);
         data.writeInt(millisecond);
         // A null array is written with length -1, and the Stub's createByteArray turns that back
         // into null, so null and empty arrays stay distinct.
         data.writeByteArray(serviceUUID);
         data.writeByteArray(hashMask);
         data.writeString(scanModel);
         data.writeString(protocol);
         data.writeString(token);
         data.writeString(touchAction);
         data.writeByteArray(rawData);
         data.writeByteArray(rawMaskData);
         // Code 1 selects setMiuiNearbyScanConfig in the Stub, and flag 0 makes this a two-way
         // call that waits for the reply.
         this.mRemote.transact(1, data, reply, 0);
         // If the service threw, the exception it wrote into the reply is rethrown here before any
         // result is read.
         reply.readException();
         result = reply.readInt();
      } finally {
         // Both parcels return to the pool even when transact throws a RemoteException, because
         // this runs in finally.
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int setMiuiNearbyConnectionListenerConfig(String key, String packageName, String dev) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeString(key);
         data.writeString(packageName);
         data.writeString(dev);
         this.mRemote.transact(2, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean clearScanConfig(String devieceName, String packageName) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeString(devieceName);
         data.writeString(packageName);
         this.mRemote.transact(3, data, reply, 0);
         reply.readException();
         // The Stub writes this value with writeBoolean, so it must be read with readBoolean to
         // stay aligned.
         result = reply.readBoolean();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public boolean clearNearbyConnectionConfig(String connectConfigName) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      boolean result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeString(connectConfigName);
         this.mRemote.transact(4, data, reply, 0);
         reply.readException();
         result = reply.readBoolean();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public void notifyConnectionStatus(String mac, int status, String pkgName) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeString(mac);
         data.writeInt(status);
         data.writeString(pkgName);
         // Even with no result, the call waits for the reply, so exceptions from the service still
         // reach the caller through readException.
         this.mRemote.transact(5, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public int setMiuiNearbyScanConfigWithPara(IMiuiNearbyScanCallbackParaV2 cb, String key, String scanModel, String protocol, String value) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeStrongInterface(cb);
         data.writeString(key);
         data.writeString(scanModel);
         data.writeString(protocol);
         data.writeString(value);
         this.mRemote.transact(6, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int getVersionCode() throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         // Only the token is sent, and the reply carries just the version int after the exception
         // marker.
         this.mRemote.transact(7, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int setXiaoAiScanConfig(NearbyScanCallback cb, int disType, byte[] masks) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeStrongInterface(cb);
         data.writeInt(disType);
         data.writeByteArray(masks);
         this.mRemote.transact(8, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int setMiuiNearbyScanConfigIRK(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] rawData, byte[] rawMaskData, int irkType, byte[] irk) throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         data.writeStrongInterface(cb);
         data.writeString(key);
         data.writeString(packageName);
         data.writeInt(millisecond);
         data.writeByteArray(serviceUUID);
         data.writeByteArray(hashMask);
         data.writeString(scanModel);
         data.writeString(protocol);
         data.writeString(token);
         data.writeString(touchAction);
         data.writeByteArray(rawData);
         data.writeByteArray(rawMaskData);
         // This call uses the same twelve fields and order as setMiuiNearbyScanConfig, with
         // irkType and irk appended last. The Stub's case 9 reads them in exactly this order.
         data.writeInt(irkType);
         data.writeByteArray(irk);
         this.mRemote.transact(9, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }

   @Override
   public int getXiaoAiScanVersionCode() throws RemoteException {
      Parcel data = Parcel.obtain(this.asBinder());
      Parcel reply = Parcel.obtain();

      int result;
      try {
         data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         // Code 10 maps to getXiaoAiScanVersionCode in the Stub, and like code 7 it sends no
         // arguments.
         this.mRemote.transact(10, data, reply, 0);
         reply.readException();
         result = reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }

      return result;
   }
}
