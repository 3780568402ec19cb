/*
 * A server-side Binder skeleton for IMiuiUnlockService. It registers itself as the local
 * interface, unpacks each incoming transaction into a call on the abstract configRssi, getVersion
 * or setSpecialWatch, and writes the result back. Subclasses supply those three methods.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UnlockServiceStub extends Binder implements IMiuiUnlockService {
   public UnlockServiceStub() {
      // With this descriptor attached, queryLocalInterface returns this object to in-process
      // callers, so they skip parcels entirely.
      this.attachInterface(this, "com.android.bluetooth.ble.app.IMiuiUnlockService");
   }

   public static String describeTransaction(int code) {
      String name;
      // Codes 1, 2 and 3 name the three methods; any other code gives null.
      if (code != 1) {
         if (code != 2) {
            if (code != 3) {
               name = null;
            } else {
               name = "setSpecialWatch";
            }
         } else {
            name = "getVersion";
         }
      } else {
         name = "configRssi";
      }

      return name;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public int getMaxTransactionId() {
      return 2;
   }

   @Override
   public String getTransactionName(int code) {
      return describeTransaction(code);
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Each code from 1 to 16777215 must start with this interface's token, and enforceInterface
      // throws if another token arrives.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface("com.android.bluetooth.ble.app.IMiuiUnlockService");
      }

      if (code == 1598968902) {
         reply.writeString("com.android.bluetooth.ble.app.IMiuiUnlockService");
         return true;
      } else {
         String address;
         int intValue;
         boolean boolValue;
         switch(code) {
         // Arguments are read in the order the caller must write them, and enforceNoDataAvail then
         // rejects any extra bytes.
         case 1:
            address = data.readString();
            intValue = data.readInt();
            boolValue = data.readBoolean();
            data.enforceNoDataAvail();
            intValue = this.configRssi(address, intValue, boolValue);
            // writeNoException comes before the result so that the client can check for an
            // exception first.
            reply.writeNoException();
            reply.writeInt(intValue);
            return true;
         case 2:
            intValue = this.getVersion();
            reply.writeNoException();
            reply.writeInt(intValue);
            return true;
         case 3:
            address = data.readString();
            boolValue = data.readBoolean();
            data.enforceNoDataAvail();
            boolValue = this.setSpecialWatch(address, boolValue);
            reply.writeNoException();
            reply.writeBoolean(boolValue);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
