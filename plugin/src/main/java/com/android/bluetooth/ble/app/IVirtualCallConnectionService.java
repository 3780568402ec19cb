/*
 * Declares the binder service that drives a virtual call over Bluetooth LE: scanning and
 * advertising, connecting to a found device, answering, requesting and rejecting calls, and
 * sending recorded audio, with event and device-found listeners registered on it. Only the
 * receiving Stub is shown, and it dispatches by the numeric code. Listener binders arrive as
 * strong binders and are wrapped through each listener's asInterface. A listener in the same
 * process is therefore called directly, and a remote one through its proxy.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.bluetooth.ble.app.virtualCall.VirtualCallDevice;

/**
 * Binder interface of the virtual call service. Transaction codes follow the declaration order
 * (enable is 1 ... cleanUp is 17), as the base app's VirtualCallConnectionProxy sends them.
 */
public interface IVirtualCallConnectionService extends IInterface {
    String DESCRIPTOR = "com.android.bluetooth.ble.app.IVirtualCallConnectionService";

    boolean enable() throws RemoteException;

    void registerEventListener(IVirtualCallEventListener listener) throws RemoteException;

    void unregisterEventListener(IVirtualCallEventListener listener) throws RemoteException;

    void registerDeviceFoundListener(IVirtualCallDeviceFoundListener listener) throws RemoteException;

    void unregisterDeviceFoundListener(IVirtualCallDeviceFoundListener listener) throws RemoteException;

    boolean setScanMode(int scanMode) throws RemoteException;

    boolean startScan() throws RemoteException;

    boolean stopScan() throws RemoteException;

    boolean startAdv(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) throws RemoteException;

    boolean stopAdv() throws RemoteException;

    boolean connect(VirtualCallDevice device) throws RemoteException;

    boolean disConnect() throws RemoteException;

    boolean answerTheCall() throws RemoteException;

    boolean sendRecordData(byte[] audioData) throws RemoteException;

    boolean requestTheCall(byte[] phoneNum1Bytes, byte[] phoneNum2Bytes) throws RemoteException;

    boolean rejectTheCall(byte[] phoneNum0Bytes) throws RemoteException;

    boolean cleanUp() throws RemoteException;

    abstract class Stub extends Binder implements IVirtualCallConnectionService {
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
            // The bound 17 is hard-coded. Adding a method means widening it and adding a case;
            // otherwise the new code falls through to Binder's default handling.
            if (code < 1 || code > 17) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Set by every boolean-returning case. The void register and unregister cases return
            // early instead, because their reply holds only the no-exception header and no value.
            boolean result;
            switch (code) {
                case 1:
                    result = enable();
                    break;
                case 2:
                    // A null binder in the parcel gives a null listener from asInterface, and that
                    // null is passed to the implementation unchanged.
                    registerEventListener(IVirtualCallEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    unregisterEventListener(IVirtualCallEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    registerDeviceFoundListener(
                            IVirtualCallDeviceFoundListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    unregisterDeviceFoundListener(
                            IVirtualCallDeviceFoundListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 6:
                    result = setScanMode(data.readInt());
                    break;
                case 7:
                    result = startScan();
                    break;
                case 8:
                    result = stopScan();
                    break;
                case 9:
                    // Each createByteArray reads one length-prefixed array, so the two phone
                    // number arrays must be read in the order the caller wrote them. A written
                    // null comes back as null.
                    result = startAdv(data.createByteArray(), data.createByteArray());
                    break;
                case 10:
                    result = stopAdv();
                    break;
                case 11:
                    // readTypedObject returns null when the caller wrote a null marker, so connect
                    // may receive a null device.
                    result = connect(data.readTypedObject(VirtualCallDevice.CREATOR));
                    break;
                case 12:
                    result = disConnect();
                    break;
                case 13:
                    result = answerTheCall();
                    break;
                case 14:
                    result = sendRecordData(data.createByteArray());
                    break;
                case 15:
                    result = requestTheCall(data.createByteArray(), data.createByteArray());
                    break;
                case 16:
                    result = rejectTheCall(data.createByteArray());
                    break;
                // Only code 17 reaches the default case, because the range check excluded every
                // other code.
                default:
                    result = cleanUp();
                    break;
            }
            // All boolean results share one reply layout: the no-exception header, then the
            // boolean.
            reply.writeNoException();
            reply.writeBoolean(result);
            return true;
        }
    }
}
