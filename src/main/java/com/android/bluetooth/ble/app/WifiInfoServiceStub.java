/*
 * Server side of the Binder interface with descriptor
 * com.android.bluetooth.ble.app.IWifiInfoService; the service methods come from IBleAppService and
 * are left to subclasses. asInterface returns the stub itself when the binder is local and
 * otherwise wraps it in WifiInfoServiceProxy, so callers use the same interface either way.
 * onTransact checks the interface token, reads the arguments for each known code, calls the
 * method, and writes a no-exception marker before any result.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WifiInfoServiceStub extends Binder implements IBleAppService {
    public WifiInfoServiceStub() {
        attachInterface(this, "com.android.bluetooth.ble.app.IWifiInfoService");
    }

    public static IBleAppService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.android.bluetooth.ble.app.IWifiInfoService");
        // queryLocalInterface finds the object only in the process that created the stub, so in
        // any other process a proxy is built.
        if (iin == null || !(iin instanceof IBleAppService)) {
            return new WifiInfoServiceProxy(binder);
        }
        return (IBleAppService) iin;
    }

    /**
     * Takes the calls WifiInfoServiceProxy sends, read in the order it writes them. Codes 7 and 8
     * carry a callback binder that the app has no proxy for, so they are left to Binder.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 are the range for user calls. Only those carry the interface
        // token, and enforceInterface checks it before any argument is read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.android.bluetooth.ble.app.IWifiInfoService");
        }
        switch (code) {
            // This code is the standard interface query. The reply is the descriptor alone, with
            // no exception marker.
            case 1598968902:
                reply.writeString("com.android.bluetooth.ble.app.IWifiInfoService");
                return true;
            case 2:
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case 3:
                stopScan(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            case 4:
                sendData(data.readString(), data.readInt(), data.readInt(), data.readLong(), data.readString(), data.readBoolean());
                reply.writeNoException();
                return true;
            case 5:
                String packageName = getPackageName();
                reply.writeNoException();
                reply.writeString(packageName);
                return true;
            case 6:
                removeClient(data.readString());
                reply.writeNoException();
                return true;
            default:
                // Any code not listed above is passed to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
