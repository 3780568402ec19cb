/*
 * Server-side base class that unpacks incoming binder transactions and calls the abstract
 * MmaService methods that a subclass implements. onTransact checks the interface token, reads each
 * argument in the order the caller wrote it, and writes results back, with booleans sent as 1 or
 * 0.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MmaServiceStub extends Binder implements MmaService {
    public MmaServiceStub() {
        // Attaching the object under the descriptor lets a same-process queryLocalInterface lookup
        // get this object directly instead of a proxy.
        attachInterface(this, "com.xiaomi.bluetooth.mma.IMMAService");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user transaction range carry an interface token to check. A mismatched
        // token makes enforceInterface throw before any argument is read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.xiaomi.bluetooth.mma.IMMAService");
        }
        // This code asks for the interface descriptor and is answered without reading data.
        if (code == 1598968902) {
            reply.writeString("com.xiaomi.bluetooth.mma.IMMAService");
            return true;
        }
        switch (code) {
            case 1:
                // Arguments are read in call order: device, vid, pid, role, then the callback
                // binder. asInterface turns that binder into null when the client sent none.
                registerService(data.readTypedObject(BluetoothDevice.CREATOR), data.readInt(), data.readInt(), data.readInt(), MmaServiceEventCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                boolean sendData = sendData(data.readTypedObject(BluetoothDevice.CREATOR), data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(sendData ? 1 : 0);
                return true;
            case 3:
                boolean activate = activate(data.readTypedObject(BluetoothDevice.CREATOR), data.readInt());
                reply.writeNoException();
                reply.writeInt(activate ? 1 : 0);
                return true;
            case 4:
                // The disconnect flag arrives as an int, so any non-zero value means true.
                boolean deactivate = deactivate(data.readTypedObject(BluetoothDevice.CREATOR), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(deactivate ? 1 : 0);
                return true;
            case 5:
                String queryProperty = queryProperty(data.readTypedObject(BluetoothDevice.CREATOR), data.readString());
                reply.writeNoException();
                reply.writeString(queryProperty);
                return true;
            case 6:
                sendRequest(data.readTypedObject(BluetoothDevice.CREATOR), data.readString(), data.readString(), MmaCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Unknown codes go to Binder, which handles its own system transactions or returns
            // false.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
