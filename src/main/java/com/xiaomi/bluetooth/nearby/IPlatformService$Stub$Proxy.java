/*
 * Client-side proxy that turns each IPlatformService call into a synchronous binder transaction on
 * the wrapped remote object. Each method obtains request and reply parcels and writes the
 * interface token and then the arguments, in the order the stub's onTransact reads them. It
 * transacts with the matching TRANSACTION_ code and rethrows any remote exception before reading a
 * result. Both parcels are recycled in a finally block, so they return to the pool even when the
 * transaction throws.
 */
package com.xiaomi.bluetooth.nearby;

class IPlatformService$Stub$Proxy implements IPlatformService {
    /**
     * Remote binder supplied by IPlatformService$Stub.asInterface; every call transacts on it.
     */
    private android.os.IBinder mRemote;

    IPlatformService$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder(){
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }


    @Override
    public void register(String identifier, IPlatformServiceEventCallback callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            // The token lets the stub's enforceInterface reject parcels meant for another
            // interface.
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(identifier);
            // Sent as a strong binder so the remote side can call back into this process; the stub
            // rebuilds it with IPlatformServiceEventCallback$Stub.asInterface.
            _data.writeStrongInterface(callback);
            // Flags 0 make the call synchronous: transact blocks until the reply parcel is filled.
            mRemote.transact(IPlatformService$Stub.TRANSACTION_register, _data, _reply, 0);
            // Rethrows an exception written by the remote implementation; otherwise it consumes
            // the no-exception marker so that later reads line up.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unRegister(String serviceName) throws android.os.RemoteException{
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(serviceName);
            mRemote.transact(IPlatformService$Stub.TRANSACTION_unRegister, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean bindInternalService(String serviceName, IPlatformServiceEventCallback callback)
        throws android.os.RemoteException{
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(serviceName);
            _data.writeStrongInterface(callback);
            mRemote.transact(IPlatformService$Stub.TRANSACTION_bindInternalService, _data, _reply, 0);
            _reply.readException();
            // The result is read only after readException, matching the stub's writeNoException
            // followed by writeBoolean.
            _result = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public android.os.IBinder getBinder() throws android.os.RemoteException{
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.IBinder _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IPlatformService$Stub.TRANSACTION_getBinder, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readStrongBinder();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getVersion() throws android.os.RemoteException{
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IPlatformService$Stub.TRANSACTION_getVersion, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
