/*
 * Server-side Binder base for the connection service: a subclass implements the service methods,
 * and onTransact decodes each incoming call, reads its arguments in a fixed order and dispatches
 * to them. The constructor attaches this object under the interface descriptor. That lets
 * asInterface hand same-process callers the object itself, while remote callers get a proxy. Among
 * the handled calls, only the connection-state query writes a reply value.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FastConnectServiceStub extends Binder implements FastConnectService {
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int getMaxTransactionId() {
        return 5;
    }

    @Override
    public java.lang.String getTransactionName(int transactionCode) {
        return getTransactionNameById(transactionCode);
    }

    /**
     * Maps transaction codes 1 to 6 to method names for tracing; any other code gives null.
     */
    public static java.lang.String getTransactionNameById(int i) {
        switch (i) {
            case 1: {
                return "register";
            }
            case 2: {
                return "unregister";
            }
            case 3: {
                return "notifyActivityIsFront";
            }
            case 4: {
                return "startPairAndConnect";
            }
            case 5: {
                return "getDeviceConnectState";
            }
            case 6: {
                return "syncCloudResourceByDeviceId";
            }
        }
        return null;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes 1 through 16777215 must begin with the interface descriptor token, so a caller
        // that wrote another descriptor is rejected before any argument is read.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.android.bluetooth.ble.app.IFastConnectService");
        }
        // This code only asks for the descriptor, so it is answered without reading any arguments.
        if (i == 1598968902) {
            parcel2.writeString("com.android.bluetooth.ble.app.IFastConnectService");
            return true;
        }
        switch (i) {
            case 1: {
                FastConnectClientCallback callback = FastConnectClientCallbackStub.asInterface(parcel.readStrongBinder());
                // enforceNoDataAvail throws when unread bytes remain, so the caller must write
                // exactly these arguments in this order.
                parcel.enforceNoDataAvail();
                register(callback);
                break;
            }
            case 2: {
                FastConnectClientCallback callback = FastConnectClientCallbackStub.asInterface(parcel.readStrongBinder());
                parcel.enforceNoDataAvail();
                unregister(callback);
                break;
            }
            case 3: {
                boolean front = parcel.readBoolean();
                parcel.enforceNoDataAvail();
                notifyActivityIsFront(front);
                break;
            }
            case 4: {
                // Argument order is deviceId, hideToast, sync; a writer that swapped the two
                // booleans would not be caught here because both are read as booleans.
                String deviceId = parcel.readString();
                boolean hideToast = parcel.readBoolean();
                boolean sync = parcel.readBoolean();
                parcel.enforceNoDataAvail();
                startPairAndConnect(deviceId, hideToast, sync);
                break;
            }
            case 5: {
                String deviceId = parcel.readString();
                boolean reverse = parcel.readBoolean();
                parcel.enforceNoDataAvail();
                int deviceConnectState = getDeviceConnectState(deviceId, reverse);
                // The no-exception header goes before the int so the reading side can check it
                // first; this is the only case that fills the reply.
                parcel2.writeNoException();
                parcel2.writeInt(deviceConnectState);
                break;
            }
            case 6: {
                String resourcePath = parcel.readString();
                int cloudVersion = parcel.readInt();
                parcel.enforceNoDataAvail();
                syncCloudResourceByDeviceId(resourcePath, cloudVersion);
                break;
            }
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(i, parcel, parcel2, i2);
        }
        return true;
    }

    public static FastConnectService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.android.bluetooth.ble.app.IFastConnectService");
        // A local interface that is not a FastConnectService is treated like a remote binder and
        // wrapped in a proxy.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof FastConnectService)) {
            return new FastConnectServiceProxy(binder);
        }
        return (FastConnectService) queryLocalInterface;
    }

    public FastConnectServiceStub() {
        attachInterface(this, "com.android.bluetooth.ble.app.IFastConnectService");
    }
}
