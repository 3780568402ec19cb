// Stand-in: MIUI framework's binder interface of the Mi BLE service (miui.bluetooth.ble.IBluetoothMiBle); the app's MiBleServiceBinder implements it.
package miui.bluetooth.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface whose calls mostly take an address string and a ParcelUuid, with a Stub that
 * serves incoming calls and a Proxy that sends outgoing ones. asInterface returns the local object
 * when the binder lives in this process under DESCRIPTOR, and otherwise wraps it in a Proxy. Each
 * Proxy method writes the interface token and its arguments, a UUID as a 1 or 0 flag followed by
 * the UUID only when present, then sends them under a fixed code from 1 to 18. onTransact reads
 * the same fields in the same order for that code, so argument order and codes must change on both
 * sides together.
 */
public interface IBluetoothMiBle extends IInterface {
    boolean authenticate(String address, ParcelUuid uuid) throws RemoteException;

    boolean authorize(String address, ParcelUuid uuid, String knock) throws RemoteException;

    void connect(String address, ParcelUuid uuid) throws RemoteException;

    void disconnect(String address, ParcelUuid uuid) throws RemoteException;

    byte[] encrypt(String address, ParcelUuid uuid, byte[] data) throws RemoteException;

    List getConnectedDevices() throws RemoteException;

    byte[] getProperty(String address, ParcelUuid uuid, int property) throws RemoteException;

    int getRssi(String address, ParcelUuid uuid) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    boolean isConnected(String address) throws RemoteException;

    void registerClient(IBinder binder, String address, ParcelUuid serviceId, IBluetoothMiBleCallback callback) throws RemoteException;

    boolean registerPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException;

    boolean setEncryptionKey(String address, ParcelUuid uuid, byte[] key) throws RemoteException;

    boolean setProperty(String address, ParcelUuid uuid, int property, byte[] data) throws RemoteException;

    boolean setRssiThreshold(String address, ParcelUuid uuid, int rssi) throws RemoteException;

    boolean supportProperty(String address, int property) throws RemoteException;

    void unregisterClient(IBinder binder, String address, ParcelUuid uuid) throws RemoteException;

    boolean unregisterPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBluetoothMiBle {
        public static final String DESCRIPTOR = "miui.bluetooth.ble.IBluetoothMiBle";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluetoothMiBle asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluetoothMiBle) {
                return (IBluetoothMiBle) iin;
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
                    boolean _result = authenticate(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = authorize(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    connect(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnect(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = encrypt(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    List _result = getConnectedDevices();
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = getProperty(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getRssi(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getServiceVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isConnected(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    registerClient(data.readStrongBinder(), data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), IBluetoothMiBleCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = registerPropertyCallback(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt(), IBluetoothMiBlePropertyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = setEncryptionKey(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = setProperty(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = setRssiThreshold(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = supportProperty(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterClient(data.readStrongBinder(), data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = unregisterPropertyCallback(data.readString(), (data.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(data) : null), data.readInt(), IBluetoothMiBlePropertyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBluetoothMiBle {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean authenticate(String address, ParcelUuid uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean authorize(String address, ParcelUuid uuid, String knock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(knock);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(String address, ParcelUuid uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect(String address, ParcelUuid uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] encrypt(String address, ParcelUuid uuid, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeByteArray(data);
                    mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List getConnectedDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readArrayList(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getProperty(String address, ParcelUuid uuid, int property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(property);
                    mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRssi(String address, ParcelUuid uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getServiceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerClient(IBinder binder, String address, ParcelUuid serviceId, IBluetoothMiBleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    _data.writeString(address);
                    if (serviceId != null) { _data.writeInt(1); serviceId.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(property);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setEncryptionKey(String address, ParcelUuid uuid, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeByteArray(key);
                    mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setProperty(String address, ParcelUuid uuid, int property, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(property);
                    _data.writeByteArray(data);
                    mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setRssiThreshold(String address, ParcelUuid uuid, int rssi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(rssi);
                    mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean supportProperty(String address, int property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    _data.writeInt(property);
                    mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterClient(IBinder binder, String address, ParcelUuid uuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    if (uuid != null) { _data.writeInt(1); uuid.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(property);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
