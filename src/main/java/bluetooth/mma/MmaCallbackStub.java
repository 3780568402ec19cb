/*
 * Receives binder calls for the function-status callback interface and turns each into a call on
 * the abstract callback methods. asInterface picks either the local object or a proxy for a given
 * binder.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MmaCallbackStub extends Binder implements MmaCallback {
    public MmaCallbackStub() {
        attachInterface(this, "com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
    }

    public static MmaCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            // A binder in the same process returns its local object, which is called directly.
            // Otherwise a proxy wraps the remote binder.
            IInterface iInterface = binder.queryLocalInterface("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
            return (iInterface != null && iInterface instanceof MmaCallback) ? (MmaCallback) iInterface : new MmaCallbackProxy(binder);
        }
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 16777215 (IBinder.FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION) are user
        // calls, so their parcel must begin with this interface token, or enforceInterface throws.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
        }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION; the descriptor is written back so callers
        // can query the interface name.
        if (code == 1598968902) {
            reply.writeString("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
            return true;
        }
        // One-way calls from MmaCallbackProxy: no reply is written.
        switch (code) {
            case 1:
                // Arguments are read in the sender's write order: device, then two strings.
                // Changing the order on one side only misreads the parcel.
                onFunctionStatus(data.readTypedObject(BluetoothDevice.CREATOR), data.readString(), data.readString());
                return true;
            case 2:
                onFunctionResult(data.readTypedObject(BluetoothDevice.CREATOR), data.readString(), data.readInt());
                return true;
            default:
                // Other codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
