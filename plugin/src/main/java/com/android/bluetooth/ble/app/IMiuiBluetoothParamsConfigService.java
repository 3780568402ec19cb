/*
 * Declares a binder service that stores car data infos keyed by company and car id, clears them
 * singly or per company, and reports a version. Only the receiving Stub is shown. It checks the
 * interface token, reads the arguments in the order each method declares them, calls the abstract
 * method, and writes the no-exception header followed by the result. A client therefore has to
 * write the arguments in exactly that order, so reordering the parameters of a method breaks
 * callers in other processes.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.android.bluetooth.ble.app.minearby.MiuiCarDataInfo;

/**
 * Binder interface of the params config service: car data infos stored per company and car.
 * Transaction codes follow the declaration order, starting at FIRST_CALL_TRANSACTION.
 */
public interface IMiuiBluetoothParamsConfigService extends IInterface {
    String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiBluetoothParamsConfigService";

    MiuiCarDataInfo getCarDataInfo(String companyId, String carId) throws RemoteException;

    int setCarDataInfo(MiuiCarDataInfo info, String bleAddress) throws RemoteException;

    boolean clearCarDataInfo(String companyId, String carId) throws RemoteException;

    boolean clearAllCarDataInfo(String companyId) throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IMiuiBluetoothParamsConfigService {
        /**
         * The range check in onTransact assumes these codes have no gaps. A new method has to take
         * the next number after getVersion and become the new upper bound.
         */
        static final int TRANSACTION_getCarDataInfo = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setCarDataInfo = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clearCarDataInfo = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearAllCarDataInfo = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling. Only the codes inside the
            // range must carry the interface token that is checked next.
            if (code < TRANSACTION_getCarDataInfo || code > TRANSACTION_getVersion) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws a SecurityException when the caller's token differs from
            // DESCRIPTOR, so no argument is read for a foreign interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getCarDataInfo: {
                    MiuiCarDataInfo info = getCarDataInfo(data.readString(), data.readString());
                    reply.writeNoException();
                    // writeTypedObject writes a null marker for a null info, so a lookup of an
                    // unknown company and car pair can return null to the caller.
                    reply.writeTypedObject(info, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setCarDataInfo: {
                    int result = setCarDataInfo(data.readTypedObject(MiuiCarDataInfo.CREATOR), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_clearCarDataInfo: {
                    boolean result = clearCarDataInfo(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_clearAllCarDataInfo: {
                    boolean result = clearAllCarDataInfo(data.readString());
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                // Only TRANSACTION_getVersion reaches the default case, because the range check
                // already sent every other code elsewhere.
                default: {
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
            }
        }
    }
}
