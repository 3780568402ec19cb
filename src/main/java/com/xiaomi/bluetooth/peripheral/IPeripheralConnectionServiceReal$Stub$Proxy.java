/*
 * Client side of the remote service: each interface method packs its arguments into a Parcel,
 * sends them to the binder held in mRemote under the stub's transaction code for that method, and
 * unpacks the reply. Every method uses the same sequence. It obtains data and reply parcels,
 * writes the interface token first and then the arguments in parameter order, and calls transact
 * synchronously. It then rethrows any exception the remote side recorded, reads the boolean result
 * if the method has one, and recycles both parcels in a finally block. Each method's write order
 * must match the read order in the stub's onTransact case for the same code, or the server reads
 * the wrong fields.
 */
package com.xiaomi.bluetooth.peripheral;

class IPeripheralConnectionServiceReal$Stub$Proxy implements com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal {

    /**
     * The endpoint every transaction goes to. It is set once in the constructor and never
     * reassigned in this class.
     */
    private android.os.IBinder mRemote;

    /**
     * Reached from the stub's asInterface only when the binder yields no matching local interface,
     * so every call through this object goes through transact.
     */
    IPeripheralConnectionServiceReal$Stub$Proxy(android.os.IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Returns the same token each method writes first, which the receiving stub checks with
     * enforceInterface.
     */
    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    public boolean registerPCService(android.bluetooth.BluetoothDevice device, int type, String uuid, String name, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException {
        // The data parcel is obtained for this binder and the reply parcel is a plain pooled one.
        // Both go back to the pool in the finally block, even when transact or readException
        // throws.
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            // The token must come before every argument because the stub calls enforceInterface on
            // it before reading anything else and rejects a call whose token is not DESCRIPTOR.
            data.writeInterfaceToken(DESCRIPTOR);
            // writeTypedObject writes a presence marker before the device, so a null device
            // travels as a zero marker and comes out of the stub's readTypedObject as null. A
            // flags value of 0 requests no special write behaviour.
            data.writeTypedObject(device, 0);
            data.writeInt(type);
            data.writeString(uuid);
            data.writeString(name);
            // Sends the callback as a binder reference rather than by value. The stub turns it
            // back into an interface with the callback type's Stub.asInterface.
            data.writeStrongInterface(callback);
            // A flags value of 0 makes this a blocking two-way call, so the thread waits until the
            // remote onTransact has filled the reply.
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_registerPCService, data, reply, 0);
            // Must run before readBoolean. It consumes the status the stub wrote with
            // writeNoException, or rethrows the recorded remote exception, in which case status is
            // never read.
            reply.readException();
            // The value the remote registerPCService returned, which sits right after the
            // no-exception status.
            status = reply.readBoolean();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return status;
    }

    /**
     * Same layout as registerPCService without type, uuid and name. No result is read, but the
     * reply is still awaited and checked for an exception.
     */
    @Override
    public void setCallback(android.bluetooth.BluetoothDevice device, com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            data.writeStrongInterface(callback);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_setCallback, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the device and then the type, and returns the remote boolean. If the remote call
     * raised an exception, it surfaces here from readException instead of a result.
     */
    @Override
    public boolean isRegisted(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            data.writeInt(type);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_isRegisted, data, reply, 0);
            reply.readException();
            status = reply.readBoolean();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return status;
    }

    /**
     * Takes the same arguments as isRegisted but returns nothing, so the caller learns of failure
     * only through a thrown exception.
     */
    @Override
    public void unRegisterPCService(android.bluetooth.BluetoothDevice device, int type) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            data.writeInt(type);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_unRegisterPCService, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The parameter called data is the payload, so the parcels here are named _data and _reply to
     * avoid shadowing it.
     */
    @Override
    public boolean sendData(android.bluetooth.BluetoothDevice device, byte[] data) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            // writeByteArray records the length before the bytes and writes a null array as length
            // -1, which the stub's createByteArray turns back into null. An empty array stays
            // empty.
            _data.writeByteArray(data);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_sendData, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Sends the device, service id, characteristic id and value in that order, matching the four
     * reads in the stub's writeCharacteristic case.
     */
    @Override
    public boolean writeCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, byte[] value) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeString(serviceUUID);
            _data.writeString(charsUUID);
            _data.writeByteArray(value);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_writeCharacteristic, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Same as writeCharacteristic without the value. Only a boolean comes back in this reply, so
     * any bytes read from the device are not returned by this call.
     */
    @Override
    public boolean readCharacteristic(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeString(serviceUUID);
            _data.writeString(charsUUID);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_readCharacteristic, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Six values go out: the device, three id strings, the value and an int. The int is called
     * type here and writeType in the interface and the stub, and only its position ties the two
     * together.
     */
    @Override
    public boolean writeDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, byte[] value, int type) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeString(serviceUUID);
            _data.writeString(charsUUID);
            _data.writeString(descUUID);
            _data.writeByteArray(value);
            _data.writeInt(type);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_writeDescriptor, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Same layout as writeDescriptor with the byte array left out, so the int comes directly after
     * the descriptor id.
     */
    @Override
    public boolean readDescriptor(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, String descUUID, int type) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeString(serviceUUID);
            _data.writeString(charsUUID);
            _data.writeString(descUUID);
            _data.writeInt(type);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_readDescriptor, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Sends the device and the requested mtu exactly as given, with no range check on this side.
     */
    @Override
    public boolean requestMTU(android.bluetooth.BluetoothDevice device, int mtu) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeInt(mtu);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_requestMTU, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    @Override
    public boolean setCharacteristicNotification(android.bluetooth.BluetoothDevice device, String serviceUUID, String charsUUID, boolean enable) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel _reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(device, 0);
            _data.writeString(serviceUUID);
            _data.writeString(charsUUID);
            // The flag is written last, after the two id strings, because the stub reads it with
            // readBoolean in that position.
            _data.writeBoolean(enable);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_setCharacteristicNotification, _data, _reply, 0);
            _reply.readException();
            status = _reply.readBoolean();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return status;
    }

    /**
     * Sends only the device and returns nothing, but the call still blocks until the remote side
     * replies.
     */
    @Override
    public void discoverServices(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_discoverServices, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The reply carries only whether the remote call accepted the request, and no RSSI value is
     * read from it.
     */
    @Override
    public boolean readRemoteRssi(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_readRemoteRssi, data, reply, 0);
            reply.readException();
            status = reply.readBoolean();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return status;
    }

    /**
     * Same one-argument layout as readRemoteRssi, sent under its own transaction code.
     */
    @Override
    public boolean refresh(android.bluetooth.BluetoothDevice device) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        final boolean status;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedObject(device, 0);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_refresh, data, reply, 0);
            reply.readException();
            status = reply.readBoolean();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return status;
    }

    /**
     * Sends nothing beyond the interface token, so the stub's case for this code reads no
     * arguments.
     */
    @Override
    public void notifyBluetoothOn() throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_notifyBluetoothOn, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Counterpart of notifyBluetoothOn that uses the last transaction code. Like
     * notifyBluetoothOn, it writes only the token.
     */
    @Override
    public void notifyBluetoothOff() throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain(this.asBinder());
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IPeripheralConnectionServiceReal$Stub.TRANSACTION_notifyBluetoothOff, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
