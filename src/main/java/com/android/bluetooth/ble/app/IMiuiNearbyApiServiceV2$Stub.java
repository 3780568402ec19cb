/*
 * Server side of the binder interface. A subclass supplies the ten service methods. onTransact
 * decodes each incoming numbered call, invokes the matching method on this object and writes the
 * result back. asInterface turns a raw IBinder into an IMiuiNearbyApiServiceV2: it returns the
 * local object when the binder lives in this process and a new Proxy otherwise. The constructor
 * registers this object under the descriptor string, which lets queryLocalInterface find it.
 * Arguments are read in exactly the order the Proxy writes them, and each reply starts with the
 * no-exception marker that the Proxy's readException consumes.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMiuiNearbyApiServiceV2$Stub extends Binder implements IMiuiNearbyApiServiceV2 {
   /**
    * These transaction codes are shared with the Proxy. Each must equal both the number the Proxy
    * passes to transact and the case that handles it in onTransact.
    */
   static final int TRANSACTION_clearNearbyConnectionConfig = 4;
   static final int TRANSACTION_clearScanConfig = 3;
   static final int TRANSACTION_getVersionCode = 7;
   static final int TRANSACTION_getXiaoAiScanVersionCode = 10;
   static final int TRANSACTION_notifyConnectionStatus = 5;
   static final int TRANSACTION_setMiuiNearbyConnectionListenerConfig = 2;
   static final int TRANSACTION_setMiuiNearbyScanConfig = 1;
   static final int TRANSACTION_setMiuiNearbyScanConfigIRK = 9;
   static final int TRANSACTION_setMiuiNearbyScanConfigWithPara = 6;
   static final int TRANSACTION_setXiaoAiScanConfig = 8;

   public IMiuiNearbyApiServiceV2$Stub() {
      // Attaching this object under the descriptor is what lets asInterface on its own binder
      // return it directly instead of a Proxy.
      this.attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
   }

   public static IMiuiNearbyApiServiceV2 asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         // In the service's own process, queryLocalInterface finds the object attached in the
         // constructor, and it is cast and returned. For a binder from another process it yields
         // null, so calls go through a new Proxy. The instanceof check keeps an object of another
         // type, registered under the same string, from being cast.
         return localInterface != null && localInterface instanceof IMiuiNearbyApiServiceV2 ? (IMiuiNearbyApiServiceV2)localInterface : new IMiuiNearbyApiServiceV2$Stub$Proxy(binder);
      }
   }

   @Override
   public IBinder asBinder() {
      // The Stub is itself the Binder, so it returns itself.
      return this;
   }

   @Override
   public int getMaxTransactionId() {
      return 9;
   }

   @Override
   public String getTransactionName(int transactionCode) {
      return getDefaultTransactionName(transactionCode);
   }

   /**
    * Maps a code to its method name, for example 3 to clearScanConfig. Any code outside 1 to 10
    * gives null.
    */
   public static String getDefaultTransactionName(int transactionCode) {
      switch (transactionCode) {
         case 1:
            return "setMiuiNearbyScanConfig";
         case 2:
            return "setMiuiNearbyConnectionListenerConfig";
         case 3:
            return "clearScanConfig";
         case 4:
            return "clearNearbyConnectionConfig";
         case 5:
            return "notifyConnectionStatus";
         case 6:
            return "setMiuiNearbyScanConfigWithPara";
         case 7:
            return "getVersionCode";
         case 8:
            return "setXiaoAiScanConfig";
         case 9:
            return "setMiuiNearbyScanConfigIRK";
         case 10:
            return "getXiaoAiScanVersionCode";
         default:
            return null;
      }
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes 1 to 16777215 are Binder's range of user call codes, and each must begin with this
      // descriptor token. A mismatch makes enforceInterface throw a SecurityException before any
      // argument is read.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
      }

      // 1598968902 is IBinder.INTERFACE_TRANSACTION, the platform's query for a binder's
      // descriptor. It lies above the checked range, so it skips the token check and is answered
      // with the descriptor string alone.
      if (code == 1598968902) {
         reply.writeString("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
         return true;
      } else {
         switch (code) {
            case 1: {
               // Reads must follow the Proxy's write order exactly: callback binder, two strings,
               // an int, two arrays, four strings, two arrays. Any shift would read fields as the
               // wrong type.
               NearbyScanCallback cb = NearbyScanCallbackStub.asInterface(data.readStrongBinder());
               String key = data.readString();
               String packageName = data.readString();
               int millisecond = data.readInt();
               byte[] serviceUUID = data.createByteArray();
               byte[] hashMask = data.createByteArray();
               String scanModel = data.readString();
               String protocol = data.readString();
               String token = data.readString();
               String touchAction = data.readString();
               byte[] rawData = data.createByteArray();
               byte[] rawMaskData = data.createByteArray();
               // Throws if bytes remain after the last expected field. A caller that sends more
               // fields than this version reads is refused rather than half-read.
               data.enforceNoDataAvail();

               // If the subclass throws here, writeNoException below is skipped and the exception
               // leaves onTransact.
               int result = this.setMiuiNearbyScanConfig(cb, key, packageName, millisecond, serviceUUID, hashMask, scanModel, protocol, token, touchAction, rawData, rawMaskData);

               // Writes the marker that the Proxy's readException expects before it reads the int
               // result.
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case 2: {
               String key = data.readString();
               String packageName = data.readString();
               String dev = data.readString();
               data.enforceNoDataAvail();
               int result = this.setMiuiNearbyConnectionListenerConfig(key, packageName, dev);
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case 3: {
               String devieceName = data.readString();
               String packageName = data.readString();
               data.enforceNoDataAvail();
               boolean result = this.clearScanConfig(devieceName, packageName);
               reply.writeNoException();
               // Booleans go out with writeBoolean, matching the Proxy's readBoolean.
               reply.writeBoolean(result);
               return true;
            }
            case 4: {
               String connectConfigName = data.readString();
               data.enforceNoDataAvail();
               boolean result = this.clearNearbyConnectionConfig(connectConfigName);
               reply.writeNoException();
               reply.writeBoolean(result);
               return true;
            }
            case 5: {
               String mac = data.readString();
               int status = data.readInt();
               String pkgName = data.readString();
               data.enforceNoDataAvail();
               this.notifyConnectionStatus(mac, status, pkgName);
               // No result follows, so the reply holds only the no-exception marker.
               reply.writeNoException();
               return true;
            }
            case 6: {
               // This callback has the IMiuiNearbyScanCallbackParaV2 type, so it is converted by
               // that interface's Stub instead of NearbyScanCallbackStub.
               IMiuiNearbyScanCallbackParaV2 cb = IMiuiNearbyScanCallbackParaV2$Stub.asInterface(data.readStrongBinder());
               String key = data.readString();
               String scanModel = data.readString();
               String protocol = data.readString();
               String value = data.readString();
               data.enforceNoDataAvail();
               int result = this.setMiuiNearbyScanConfigWithPara(cb, key, scanModel, protocol, value);
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case 7: {
               // The call takes no arguments, so nothing is read from data after the token check.
               int versionCode = this.getVersionCode();
               reply.writeNoException();
               reply.writeInt(versionCode);
               return true;
            }
            case 8: {
               NearbyScanCallback cb = NearbyScanCallbackStub.asInterface(data.readStrongBinder());
               int disType = data.readInt();
               byte[] masks = data.createByteArray();
               data.enforceNoDataAvail();
               int result = this.setXiaoAiScanConfig(cb, disType, masks);
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case 9: {
               NearbyScanCallback cb = NearbyScanCallbackStub.asInterface(data.readStrongBinder());
               String key = data.readString();
               String packageName = data.readString();
               int millisecond = data.readInt();
               byte[] serviceUUID = data.createByteArray();
               byte[] hashMask = data.createByteArray();
               String scanModel = data.readString();
               String protocol = data.readString();
               String token = data.readString();
               String touchAction = data.readString();
               byte[] rawData = data.createByteArray();
               byte[] rawMaskData = data.createByteArray();
               // These two fields follow the twelve that are shared with case 1, matching where
               // the Proxy appends them.
               int irkType = data.readInt();
               byte[] irk = data.createByteArray();
               data.enforceNoDataAvail();
               int result = this.setMiuiNearbyScanConfigIRK(cb, key, packageName, millisecond, serviceUUID, hashMask, scanModel, protocol, token, touchAction, rawData, rawMaskData, irkType, irk);
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case 10: {
               int xiaoAiScanVersionCode = this.getXiaoAiScanVersionCode();
               reply.writeNoException();
               reply.writeInt(xiaoAiScanVersionCode);
               return true;
            }
            default:
               // Any other code, such as 0 or a standard platform code, is passed to
               // Binder.onTransact, which returns false for codes it does not handle.
               return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
