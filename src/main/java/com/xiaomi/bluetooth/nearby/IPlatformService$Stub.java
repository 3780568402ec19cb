/*
 * Server-side base for IPlatformService: a concrete subclass implements the five methods, and this
 * class dispatches incoming binder transactions to them. The constructor registers the object
 * under DESCRIPTOR. That lets asInterface hand the object itself to callers in the same process,
 * while remote callers get an IPlatformService$Stub$Proxy. onTransact checks the interface token
 * and reads the arguments in the order the proxy wrote them. It then calls the implementation and
 * writes a no-exception marker followed by any result.
 */
package com.xiaomi.bluetooth.nearby;

import android.os.Binder;
import android.os.IBinder;

public abstract class IPlatformService$Stub extends Binder implements IPlatformService {
/**
 * Codes are offsets from FIRST_CALL_TRANSACTION (1), so bindInternalService is 1, register 2,
 * unRegister 3, getBinder 4 and getVersion 5. The proxy uses the same constants, and changing one
 * side alone would route calls to the wrong method.
 */
static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_unRegister = (IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_bindInternalService = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_getBinder = (IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 4);

/**
 * Construct the stub and attach it to the interface.
 */
public IPlatformService$Stub() {
    // Needed so that queryLocalInterface finds this object in asInterface.
    this.attachInterface(this, DESCRIPTOR);
}

/**
 * Cast an IBinder object into an com.xiaomi.bluetooth.nearby.IPlatformService interface,
 * generating a proxy if needed.
 */
public static IPlatformService asInterface(android.os.IBinder obj) {
    if ((obj == null)) {
        return null;
    }
    // For an in-process binder the local object is returned and calls skip parceling; otherwise
    // the binder is wrapped in a proxy.
    android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    if (((iin != null) && (iin instanceof IPlatformService))) {
        return ((IPlatformService) iin);
    }
    return new IPlatformService$Stub$Proxy(obj);
}

@Override
public android.os.IBinder asBinder() {
    return this;
}

/**
 * Get Transaction name
 */
public static String getDefaultTransactionName(int id) {
    // Maps a code back to its method name; unknown codes give null.
    switch (id) {
        case TRANSACTION_bindInternalService:
            return "bindInternalService";
        case TRANSACTION_register:
            return "register";
        case TRANSACTION_unRegister:
            return "unRegister";
        case TRANSACTION_getBinder:
            return "getBinder";
        case TRANSACTION_getVersion:
            return "getVersion";
        default:
            return null;
    }
}

public String getTransactionName(int id) {
    return getDefaultTransactionName(id);
}

public int getMaxTransactionId() {
    return TRANSACTION_getBinder;
}

@Override
public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException {
    String descriptor = DESCRIPTOR;
    // Only user call codes carry an interface token; system codes such as INTERFACE_TRANSACTION
    // are not checked.
    if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
    }
    switch (code) {
        // Answers a descriptor query with the interface name.
        case INTERFACE_TRANSACTION: {
            reply.writeString(descriptor);
            return true;
        }
        case TRANSACTION_bindInternalService: {
            String _arg0;
            _arg0 = data.readString();
            IPlatformServiceEventCallback _arg1;
            _arg1 = IPlatformServiceEventCallback$Stub.asInterface(data.readStrongBinder());
            // Fails the call if the parcel holds bytes beyond the expected arguments.
            data.enforceNoDataAvail();
            boolean _result = this.bindInternalService(_arg0, _arg1);
            reply.writeNoException();
            reply.writeBoolean(_result);
            return true;
        }
        case TRANSACTION_register: {
            String _arg0;
            _arg0 = data.readString();
            IPlatformServiceEventCallback _arg1;
            _arg1 = IPlatformServiceEventCallback$Stub.asInterface(data.readStrongBinder());
            data.enforceNoDataAvail();
            this.register(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unRegister: {
            String _arg0;
            _arg0 = data.readString();
            data.enforceNoDataAvail();
            this.unRegister(_arg0);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getBinder: {

            android.os.IBinder _result = this.getBinder();
            reply.writeNoException();
            reply.writeStrongBinder(_result);
            return true;
        }
        case TRANSACTION_getVersion: {
            int _result = this.getVersion();
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        default: {
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
}
