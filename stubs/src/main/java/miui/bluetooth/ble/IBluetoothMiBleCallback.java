// Stand-in: MIUI framework's client callback of the Mi BLE service (miui.bluetooth.ble.IBluetoothMiBleCallback): connection state per client.
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;
import java.util.List;

public interface IBluetoothMiBleCallback extends IInterface {
    void onConnectionState(ParcelUuid clientId, int state) throws RemoteException;

    abstract class Stub extends Binder implements IBluetoothMiBleCallback {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IBluetoothMiBleCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothMiBleCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluetoothMiBleCallback) {
                return (IBluetoothMiBleCallback) iin;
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
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnectionState((data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBluetoothMiBleCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnectionState(ParcelUuid clientId, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (clientId != null) { _data.writeInt(1); clientId.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(state);
                    mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
