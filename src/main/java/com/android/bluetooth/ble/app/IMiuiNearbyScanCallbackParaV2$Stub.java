/*
 * Receiving side of the scan callback binder interface. Incoming transactions are checked against
 * the descriptor and dispatched to the abstract onScanStart, onScanStop and onDeviceFound methods
 * that a subclass implements. asInterface hands callers this object directly when the binder is
 * local, or otherwise a proxy that marshals calls into transactions.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMiuiNearbyScanCallbackParaV2$Stub extends Binder implements IMiuiNearbyScanCallbackParaV2 {
    static final int TRANSACTION_onDeviceFound = 3;
    static final int TRANSACTION_onScanStart = 1;
    static final int TRANSACTION_onScanStop = 2;

    public IMiuiNearbyScanCallbackParaV2$Stub() {
        // Registering the descriptor makes queryLocalInterface on this binder return the object
        // itself, which lets asInterface skip the proxy in the same process.
        attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
    }

    public static IMiuiNearbyScanCallbackParaV2 asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
        // A local object that doesn't implement the interface is treated like a remote binder and
        // wrapped in a proxy.
        return (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IMiuiNearbyScanCallbackParaV2)) ? new IMiuiNearbyScanCallbackParaV2$Stub$Proxy(iBinder) : (IMiuiNearbyScanCallbackParaV2) iInterfaceQueryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes 1 through 16777215 must carry the interface token; enforceInterface throws when
        // the caller wrote a different descriptor.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
        }
        // Code 1598968902 is answered by writing the descriptor into the reply parcel instead of
        // dispatching to a callback.
        if (i != 1598968902) {
            if (i == 1) {
                onScanStart();
                return true;
            }
            if (i == 2) {
                onScanStop();
                return true;
            }
            if (i == 3) {
                ScanResult scanResult = parcel.readTypedObject(ScanResult.CREATOR);
                // Throws if bytes remain after the ScanResult, so a transaction carrying extra
                // data is refused before onDeviceFound runs.
                parcel.enforceNoDataAvail();
                onDeviceFound(scanResult);
                return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackParaV2");
        return true;
    }

    @Override
    public int getMaxTransactionId() {
        return 2;
    }

    @Override
    public String getTransactionName(int i) {
        return getDefaultTransactionName(i);
    }

    /**
     * Returns the method name for codes 1 to 3 and null for any other code.
     */
    public static String getDefaultTransactionName(int i) {
        if (i == 1) {
            return "onScanStart";
        }
        if (i == 2) {
            return "onScanStop";
        }
        if (i != 3) {
            return null;
        }
        return "onDeviceFound";
    }
}
