/*
 * Server-side Binder base for an OTA service interface: subclasses supply the methods, and
 * onTransact() maps each incoming call code to one of them. Each call reads its arguments from the
 * parcel, rejects extra data where it reads any, invokes the method, and replies with no exception
 * followed by a boolean. methodNameOf() supplies names for codes 1 to 7 through
 * getTransactionName().
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OtaServiceStub extends Binder implements OtaService {
    public OtaServiceStub() {
        // Registers the descriptor, so a same-process queryLocalInterface() with it returns this
        // object rather than a proxy.
        attachInterface(this, "com.android.bluetooth.ble.app.IMiuiBleOTAService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns null for any code outside 1 to 7.
     */
    public static String methodNameOf(int code) {
        switch (code) {
            case 1:
                return "checkSupport";
            case 2:
                return "checkDeviceFirmware";
            case 3:
                return "startOta";
            case 4:
                return "checkDFUMode";
            case 5:
                return "checkUsbDeviceUpdate";
            case 6:
                return "startUsbDeviceOTA";
            case 7:
                return "checkUsbDeviceUpdateById";
        }
        return null;
    }

    @Override
    public String getTransactionName(int code) {
        return methodNameOf(code);
    }

    @Override
    public int getMaxTransactionId() {
        return 6;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        String _arg0;
        int intArg;
        // Only user call codes must carry the interface token; system codes such as
        // INTERFACE_TRANSACTION skip the check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.android.bluetooth.ble.app.IMiuiBleOTAService");
        }
        switch (code) {
            // Lets a client confirm which descriptor this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.android.bluetooth.ble.app.IMiuiBleOTAService");
                return true;
            case 1:
                _arg0 = data.readString();
                // enforceNoDataAvail throws if the caller wrote anything after the string, so
                // extra arguments cause an error instead of being ignored.
                data.enforceNoDataAvail();
                result = isDeviceConnected(_arg0);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 2:
                _arg0 = data.readString();
                data.enforceNoDataAvail();
                result = removeDevice(_arg0);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 3:
                _arg0 = data.readString();
                data.enforceNoDataAvail();
                result = addDevice(_arg0);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 4:
                _arg0 = data.readString();
                data.enforceNoDataAvail();
                result = isAllowedDevice(_arg0);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 5:
                // Codes 5 and 6 take no arguments, so nothing is read from the parcel or checked.
                result = isEnabled();
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 6:
                result = isReady();
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            case 7:
                // This is the only call that reads an int, and the same no-extra-data rule follows
                // it.
                intArg = data.readInt();
                data.enforceNoDataAvail();
                result = setConnectionState(intArg);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            default:
                // Unknown codes fall to Binder's default handling, which returns false for codes
                // it does not recognise.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
