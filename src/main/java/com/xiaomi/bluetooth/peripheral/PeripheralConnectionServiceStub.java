/*
 * Server-side binder base that turns incoming transactions into calls on the
 * IPeripheralConnectionService methods, which subclasses implement. For each code from 1 to 14 it
 * reads the arguments in a fixed order and rejects trailing bytes. It then calls the matching
 * method and writes a no-exception header, followed by a boolean when the method returns one.
 * Callers must write the interface descriptor first and then the arguments in the same order. It
 * also maps codes to method names for transaction tracing.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PeripheralConnectionServiceStub extends Binder implements IPeripheralConnectionService {
    /**
     * Maps codes 1 to 14 to method names in declaration order. Any other code, such as 0 or 15,
     * yields null.
     */
    public static String getDefaultTransactionName(int transactionCode) {
        switch(transactionCode) {
            case 1:
                return "registerPCService";
            case 2:
                return "setCallback";
            case 3:
                return "isRegisted";
            case 4:
                return "unRegisterPCService";
            case 5:
                return "sendData";
            case 6:
                return "writeCharacteristic";
            case 7:
                return "readCharacteristic";
            case 8:
                return "writeDescriptor";
            case 9:
                return "readDescriptor";
            case 10:
                return "requestMTU";
            case 11:
                return "setCharacteristicNotification";
            case 12:
                return "discoverServices";
            case 13:
                return "readRemoteRssi";
            case 14:
                return "refresh";
            default:
                return null;
        }
    }

    public PeripheralConnectionServiceStub() {
        // Registering this object under the descriptor lets a same-process queryLocalInterface
        // return this object directly instead of a proxy.
        this.attachInterface(this, "com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }


    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user-transaction range must begin with the interface token.
        // enforceInterface throws SecurityException on a mismatch, so a mismatched descriptor
        // never reaches a method.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService");
        }

        switch(code) {
            // This code is outside the checked range, so it is answered without a token check. The
            // reply carries only the descriptor string.
            case 1598968902:
                reply.writeString("com.xiaomi.bluetooth.peripheral.IPeripheralConnectionService");
                return true;
            case 1: {
                // readTypedObject reads a presence flag before the device, so the implementation
                // can receive a null device.
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                int perType = data.readInt();
                String addr = data.readString();
                String name = data.readString();
                IPCServiceEventCallback callback = IPCServiceEventCallback.Stub.asInterface(data.readStrongBinder());
                // enforceNoDataAvail throws if unread bytes remain, which catches a caller that
                // wrote more or differently ordered arguments.
                data.enforceNoDataAvail();
                boolean result = this.registerPCService(device, perType, addr, name, callback);
                // The exception header must precede the result because the caller reads it first
                // and only then reads the boolean.
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 2: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                IPCServiceEventCallback callback = IPCServiceEventCallback.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                // setCallback returns nothing, so the reply holds only the exception header.
                this.setCallback(device, callback);
                reply.writeNoException();
                return true;
            }
            case 3: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                int perType = data.readInt();
                data.enforceNoDataAvail();
                boolean result = this.isRegisted(device, perType);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 4: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                int perType = data.readInt();
                data.enforceNoDataAvail();
                this.unRegisterPCService(device, perType);
                reply.writeNoException();
                return true;
            }
            case 5: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                // createByteArray returns null when the sender wrote a null array.
                byte[] payload = data.createByteArray();
                data.enforceNoDataAvail();
                boolean result = this.sendData(device, payload);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 6: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                String uuid = data.readString();
                String serviceString = data.readString();
                // The byte array is read after the two strings, matching the order of the
                // writeCharacteristic parameters.
                byte[] value = data.createByteArray();
                data.enforceNoDataAvail();
                boolean result = this.writeCharacteristic(device, uuid, serviceString, value);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 7: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                String serviceUuid = data.readString();
                String characteristicUuid = data.readString();
                data.enforceNoDataAvail();
                boolean result = this.readCharacteristic(device, serviceUuid, characteristicUuid);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 8: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                String serviceUuid = data.readString();
                String characteristicUuid = data.readString();
                String descriptorUuid = data.readString();
                byte[] value = data.createByteArray();
                // extra is read after the value array. Swapping these reads would misparse the
                // parcel.
                int extra = data.readInt();
                data.enforceNoDataAvail();
                boolean result = this.writeDescriptor(device, serviceUuid, characteristicUuid, descriptorUuid, value, extra);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 9: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                String serviceUuid = data.readString();
                String characteristicUuid = data.readString();
                String descriptorUuid = data.readString();
                // Unlike code 8, no byte array precedes extra here.
                int extra = data.readInt();
                data.enforceNoDataAvail();
                boolean result = this.readDescriptor(device, serviceUuid, characteristicUuid, descriptorUuid, extra);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 10: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                int mtu = data.readInt();
                data.enforceNoDataAvail();
                boolean result = this.requestMTU(device, mtu);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 11: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                String serviceUuid = data.readString();
                String characteristicUuid = data.readString();
                // readBoolean treats any nonzero int as true.
                boolean enable = data.readBoolean();
                data.enforceNoDataAvail();
                boolean result = this.setCharacteristicNotification(device, serviceUuid, characteristicUuid, enable);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 12: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                data.enforceNoDataAvail();
                // discoverServices is void, so no result follows the header.
                this.discoverServices(device);
                reply.writeNoException();
                return true;
            }
            case 13: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                data.enforceNoDataAvail();
                boolean result = this.readRemoteRssi(device);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            case 14: {
                BluetoothDevice device = data.readTypedObject(BluetoothDevice.CREATOR);
                data.enforceNoDataAvail();
                boolean result = this.refresh(device);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
            default:
                // Unknown codes fall through to Binder.onTransact, which handles standard system
                // transactions and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public int getMaxTransactionId() {
        return 13;
    }

    @Override
    public String getTransactionName(int transactionCode) {
        // Delegates to the static table, so it also returns null outside codes 1 to 14.
        return getDefaultTransactionName(transactionCode);
    }
}
