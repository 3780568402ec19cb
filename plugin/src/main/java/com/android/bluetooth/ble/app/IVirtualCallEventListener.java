/*
 * Defines the binder callback for call events, with the receiving Stub and the sending Proxy both
 * present. Every proxy method builds a parcel with start(), appends its arguments, and hands the
 * parcel to send(). send() transacts with FLAG_ONEWAY and no reply parcel, then recycles the
 * parcel. The sender therefore never waits and never sees an exception thrown by the receiver. The
 * Stub reads arguments in the order the proxy writes them and writes nothing back.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.bluetooth.ble.app.virtualCall.VirtualCallDevice;

/**
 * Binder callback of the virtual call service for the events of a call: device found, link state,
 * call request, answer and reject, and received audio. One-way calls in declaration order.
 */
public interface IVirtualCallEventListener extends IInterface {
    String DESCRIPTOR = "com.android.bluetooth.ble.app.IVirtualCallEventListener";

    void onDeviceFound(VirtualCallDevice device) throws RemoteException;

    void onConnectStateChanged(String address, int state, int role) throws RemoteException;

    void onCallRequest(byte[] phoneNum1, byte[] phoneNum2) throws RemoteException;

    void onCallReject(byte[] data) throws RemoteException;

    void onCallAnswer(byte[] data) throws RemoteException;

    void onAuidioPlayerData(byte[] audioData) throws RemoteException;

    abstract class Stub extends Binder implements IVirtualCallEventListener {
        /**
         * The range check in onTransact and the codes the proxy sends both depend on this
         * consecutive numbering. A new event must take the next number after
         * TRANSACTION_onAuidioPlayerData.
         */
        static final int TRANSACTION_onDeviceFound = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onConnectStateChanged = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCallRequest = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCallReject = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCallAnswer = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onAuidioPlayerData = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCallEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVirtualCallEventListener) {
                return (IVirtualCallEventListener) local;
            }
            return new Proxy(binder);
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
            // Unknown codes, including system codes, get Binder's default handling before any
            // interface token is checked.
            if (code < TRANSACTION_onDeviceFound || code > TRANSACTION_onAuidioPlayerData) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onDeviceFound:
                    onDeviceFound(data.readTypedObject(VirtualCallDevice.CREATOR));
                    break;
                case TRANSACTION_onConnectStateChanged:
                    // The arguments are read as address, state and role, matching the write order
                    // in the proxy's onConnectStateChanged. The meaning of the state and role
                    // values is left to the implementation.
                    onConnectStateChanged(data.readString(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onCallRequest:
                    onCallRequest(data.createByteArray(), data.createByteArray());
                    break;
                case TRANSACTION_onCallReject:
                    onCallReject(data.createByteArray());
                    break;
                case TRANSACTION_onCallAnswer:
                    onCallAnswer(data.createByteArray());
                    break;
                // Only TRANSACTION_onAuidioPlayerData reaches the default case after the range
                // check.
                default:
                    onAuidioPlayerData(data.createByteArray());
                    break;
            }
            // No reply is written because one-way transactions carry no reply parcel.
            return true;
        }

        private static class Proxy implements IVirtualCallEventListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * With FLAG_ONEWAY, transact does not wait for the receiver, which is why a null reply
             * parcel is allowed. The parcel is recycled in finally even when transact throws.
             */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every outgoing parcel must begin with the interface token, because the receiving
             * Stub calls enforceInterface before reading any argument.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onDeviceFound(VirtualCallDevice device) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(device, 0);
                send(TRANSACTION_onDeviceFound, data);
            }

            @Override
            public void onConnectStateChanged(String address, int state, int role) throws RemoteException {
                Parcel data = start();
                data.writeString(address);
                data.writeInt(state);
                data.writeInt(role);
                send(TRANSACTION_onConnectStateChanged, data);
            }

            @Override
            public void onCallRequest(byte[] phoneNum1, byte[] phoneNum2) throws RemoteException {
                Parcel data = start();
                // writeByteArray writes the length first, or -1 for null, which is what
                // createByteArray on the receiving side expects.
                data.writeByteArray(phoneNum1);
                data.writeByteArray(phoneNum2);
                send(TRANSACTION_onCallRequest, data);
            }

            @Override
            public void onCallReject(byte[] bytes) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(bytes);
                send(TRANSACTION_onCallReject, data);
            }

            @Override
            public void onCallAnswer(byte[] bytes) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(bytes);
                send(TRANSACTION_onCallAnswer, data);
            }

            @Override
            public void onAuidioPlayerData(byte[] audioData) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(audioData);
                send(TRANSACTION_onAuidioPlayerData, data);
            }
        }
    }
}
