/*
 * Client-side proxy that turns each callback into a one-way binder transaction to the remote
 * object. Each method writes the interface token first and then its arguments in a fixed order,
 * which the receiving side must read back in the same order. Codes 1, 2 and 3 select status, data
 * and error.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MmaServiceEventCallbackProxy implements MmaServiceEventCallback {

    private IBinder remote;

    MmaServiceEventCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onData(BluetoothDevice device, byte[] data) throws RemoteException {
        // Flag 1 makes the call one-way, so no reply parcel is needed and the caller does not wait
        // for the client to handle it. The parcel is recycled in finally even if transact throws.
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceEventCallback");
            // writeTypedObject writes a presence marker ahead of the device, so a null device can
            // be sent.
            _data.writeTypedObject(device, 0);
            _data.writeByteArray(data);
            this.remote.transact(2, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onStatusChanged(BluetoothDevice device, int state) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceEventCallback");
            _data.writeTypedObject(device, 0);
            _data.writeInt(state);
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onError(int code, int subCode, String message) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceEventCallback");
            _data.writeInt(code);
            _data.writeInt(subCode);
            _data.writeString(message);
            this.remote.transact(3, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
