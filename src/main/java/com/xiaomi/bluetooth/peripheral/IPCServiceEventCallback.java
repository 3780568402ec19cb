/*
 * Declares a one-way binder callback for peripheral connection events and GATT results, together
 * with its Stub and Proxy. Both halves share one device-first layout: the Proxy's begin writes the
 * token and the device for every call except onError. The Stub's onTransact reads that device once
 * up front and then switches on the code. Transaction codes run in a row from
 * FIRST_CALL_TRANSACTION, which lets onTransact reject anything outside that range with one
 * comparison. A new method's code must go on the end, and the range bound and the default branch
 * must be updated with it.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The callback a client app registers with the peripheral connection service: connection state,
 * received data, GATT results and errors of its peripheral, delivered across processes.
 */
public interface IPCServiceEventCallback extends IInterface {
    /**
     * Checked on every incoming call and written by begin and by onError.
     */
    String DESCRIPTOR = "com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback";

    void onPCServiceStatus(BluetoothDevice device, int type, int status, long lastConnectTime) throws RemoteException;

    void onPCServiceData(BluetoothDevice device, byte[] data) throws RemoteException;

    void onError(int type, int subCode, String message) throws RemoteException;

    void onCharacteristicRead(BluetoothDevice device, String service, String characteristic, int status, byte[] value) throws RemoteException;

    void onCharacteristicWrite(BluetoothDevice device, String service, String characteristic, int status) throws RemoteException;

    void onDescriptorRead(BluetoothDevice device, String service, String characteristic, String descriptor, int status) throws RemoteException;

    void onDescriptorWrite(BluetoothDevice device, String service, String characteristic, String descriptor, int status) throws RemoteException;

    void onMtuChanged(BluetoothDevice device, int mtu, int status) throws RemoteException;

    void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services, int status) throws RemoteException;

    void onCharacteristicChanged(BluetoothDevice device, String service, String characteristic, byte[] value) throws RemoteException;

    void onReadRemoteRssi(BluetoothDevice device, int rssi) throws RemoteException;

    void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) throws RemoteException;

    /**
     * Service-side base: unpacks each one-way call in the order the Proxy writes it.
     */
    abstract class Stub extends Binder implements IPCServiceEventCallback {
        /**
         * The codes are consecutive; onTransact's range check assumes
         * TRANSACTION_onPCServiceStatus is the lowest and TRANSACTION_onConnectionUpdated the
         * highest.
         */
        static final int TRANSACTION_onPCServiceStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPCServiceData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCharacteristicRead = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCharacteristicWrite = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDescriptorRead = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDescriptorWrite = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onMtuChanged = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onServicesDiscovered = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onCharacteristicChanged = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onReadRemoteRssi = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onConnectionUpdated = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation within this process, and a
         * Proxy otherwise.
         */
        public static IPCServiceEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCServiceEventCallback) {
                return (IPCServiceEventCallback) local;
            }
            return new Proxy(obj);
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
            // Codes outside the range, for example one above onConnectionUpdated, go to Binder's
            // default handling without the parcel being read.
            if (code < TRANSACTION_onPCServiceStatus || code > TRANSACTION_onConnectionUpdated) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call except onError starts with a typed device written by begin, so it is read
            // here once. onError's parcel has no device field, and reading one would shift all of
            // its arguments. A null device sent by the Proxy arrives as null.
            BluetoothDevice device = code == TRANSACTION_onError ? null : data.readTypedObject(BluetoothDevice.CREATOR);
            switch (code) {
                case TRANSACTION_onPCServiceStatus:
                    // Reads type, status, then the long lastConnectTime, in the Proxy's order.
                    onPCServiceStatus(device, data.readInt(), data.readInt(), data.readLong());
                    break;
                case TRANSACTION_onPCServiceData:
                    onPCServiceData(device, data.createByteArray());
                    break;
                case TRANSACTION_onError:
                    onError(data.readInt(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_onCharacteristicRead:
                    onCharacteristicRead(device, data.readString(), data.readString(), data.readInt(), data.createByteArray());
                    break;
                case TRANSACTION_onCharacteristicWrite:
                    onCharacteristicWrite(device, data.readString(), data.readString(), data.readInt());
                    break;
                case TRANSACTION_onDescriptorRead:
                    onDescriptorRead(device, data.readString(), data.readString(), data.readString(), data.readInt());
                    break;
                case TRANSACTION_onDescriptorWrite:
                    onDescriptorWrite(device, data.readString(), data.readString(), data.readString(), data.readInt());
                    break;
                case TRANSACTION_onMtuChanged:
                    onMtuChanged(device, data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onServicesDiscovered:
                    // createTypedArrayList rebuilds the service list; a null list comes back as
                    // null.
                    onServicesDiscovered(device, data.createTypedArrayList(BluetoothGattService.CREATOR), data.readInt());
                    break;
                case TRANSACTION_onCharacteristicChanged:
                    onCharacteristicChanged(device, data.readString(), data.readString(), data.createByteArray());
                    break;
                case TRANSACTION_onReadRemoteRssi:
                    onReadRemoteRssi(device, data.readInt());
                    break;
                // Only onConnectionUpdated reaches the default, because the range check has
                // already excluded every code outside the table.
                default:
                    onConnectionUpdated(device, data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    break;
            }
            // One-way calls write no reply, so true is returned right after dispatch.
            return true;
        }

        /**
         * Client-side proxy: each call is one-way, the device first (except onError).
         */
        static class Proxy implements IPCServiceEventCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Common start of every call that carries a device: the token, then the device with a
             * null marker. The caller appends its own fields and must then hand the parcel to
             * send.
             */
            private Parcel begin(BluetoothDevice device) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(device, 0);
                return data;
            }

            /**
             * Sends one-way with no reply parcel and recycles the parcel in finally, so a parcel
             * from begin must not be used after this call.
             */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPCServiceStatus(BluetoothDevice device, int type, int status, long lastConnectTime) throws RemoteException {
                Parcel data = begin(device);
                data.writeInt(type);
                data.writeInt(status);
                data.writeLong(lastConnectTime);
                send(TRANSACTION_onPCServiceStatus, data);
            }

            @Override
            public void onPCServiceData(BluetoothDevice device, byte[] value) throws RemoteException {
                Parcel data = begin(device);
                data.writeByteArray(value);
                send(TRANSACTION_onPCServiceData, data);
            }

            @Override
            public void onError(int type, int subCode, String message) throws RemoteException {
                // Builds its parcel without begin because onError carries no device; the Stub
                // skips the device read for this code only.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(type);
                data.writeInt(subCode);
                data.writeString(message);
                send(TRANSACTION_onError, data);
            }

            @Override
            public void onCharacteristicRead(BluetoothDevice device, String service, String characteristic, int status, byte[] value) throws RemoteException {
                Parcel data = begin(device);
                data.writeString(service);
                data.writeString(characteristic);
                // Status comes before value, matching the Stub's readInt and then createByteArray.
                data.writeInt(status);
                data.writeByteArray(value);
                send(TRANSACTION_onCharacteristicRead, data);
            }

            @Override
            public void onCharacteristicWrite(BluetoothDevice device, String service, String characteristic, int status) throws RemoteException {
                Parcel data = begin(device);
                data.writeString(service);
                data.writeString(characteristic);
                data.writeInt(status);
                send(TRANSACTION_onCharacteristicWrite, data);
            }

            @Override
            public void onDescriptorRead(BluetoothDevice device, String service, String characteristic, String descriptor, int status) throws RemoteException {
                Parcel data = begin(device);
                data.writeString(service);
                data.writeString(characteristic);
                data.writeString(descriptor);
                data.writeInt(status);
                send(TRANSACTION_onDescriptorRead, data);
            }

            @Override
            public void onDescriptorWrite(BluetoothDevice device, String service, String characteristic, String descriptor, int status) throws RemoteException {
                Parcel data = begin(device);
                data.writeString(service);
                data.writeString(characteristic);
                data.writeString(descriptor);
                data.writeInt(status);
                send(TRANSACTION_onDescriptorWrite, data);
            }

            @Override
            public void onMtuChanged(BluetoothDevice device, int mtu, int status) throws RemoteException {
                Parcel data = begin(device);
                data.writeInt(mtu);
                data.writeInt(status);
                send(TRANSACTION_onMtuChanged, data);
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services, int status) throws RemoteException {
                Parcel data = begin(device);
                // writeTypedList accepts a null list, which the Stub reads back as null.
                data.writeTypedList(services);
                data.writeInt(status);
                send(TRANSACTION_onServicesDiscovered, data);
            }

            @Override
            public void onCharacteristicChanged(BluetoothDevice device, String service, String characteristic, byte[] value) throws RemoteException {
                Parcel data = begin(device);
                data.writeString(service);
                data.writeString(characteristic);
                // Service and characteristic strings come before the value bytes, in the order the
                // Stub's case for this code reads them.
                data.writeByteArray(value);
                send(TRANSACTION_onCharacteristicChanged, data);
            }

            @Override
            public void onReadRemoteRssi(BluetoothDevice device, int rssi) throws RemoteException {
                Parcel data = begin(device);
                data.writeInt(rssi);
                send(TRANSACTION_onReadRemoteRssi, data);
            }

            @Override
            public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) throws RemoteException {
                Parcel data = begin(device);
                data.writeInt(interval);
                data.writeInt(latency);
                data.writeInt(timeout);
                // Four ints in the order interval, latency, timeout, status; the Stub's default
                // branch reads them in the same order.
                data.writeInt(status);
                send(TRANSACTION_onConnectionUpdated, data);
            }
        }
    }
}
