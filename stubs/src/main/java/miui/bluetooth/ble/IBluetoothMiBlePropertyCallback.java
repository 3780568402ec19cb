// Stand-in: MIUI framework's property callback of the Mi BLE service (miui.bluetooth.ble.IBluetoothMiBlePropertyCallback).
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;
import java.util.List;

public interface IBluetoothMiBlePropertyCallback extends IInterface {
    void notifyProperty(ParcelUuid clientId, int property, byte[] value) throws RemoteException;

    abstract class Stub extends Binder implements IBluetoothMiBlePropertyCallback {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IBluetoothMiBlePropertyCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothMiBlePropertyCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluetoothMiBlePropertyCallback) {
                return (IBluetoothMiBlePropertyCallback) iin;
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
                    notifyProperty((data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt(), data.createByteArray());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBluetoothMiBlePropertyCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyProperty(ParcelUuid clientId, int property, byte[] value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (clientId != null) { _data.writeInt(1); clientId.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(property);
                    _data.writeByteArray(value);
                    mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
