/*
 * Client-side Binder proxy for INetworkingManager. Each method marshals its arguments into a
 * pooled Parcel, sends them through the remote IBinder with a fixed transaction code, and
 * unmarshals the reply. All methods follow the same shape: write the interface token, write the
 * arguments in the order the receiving side reads them, then transact. After that they either
 * delegate to the static default implementation or call readException and read the result. Both
 * parcels are recycled in finally, so every result is fully built from the reply before the method
 * returns.
 */
package trusteddevice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.List;

class NetworkingManagerProxy implements INetworkingManager {
    /**
     * Fallback read through NetworkingManagerStub.getDefaultImpl. Each transacting method hands
     * its call to it only when transact returns false and this field is non-null.
     */
    public static INetworkingManager defaultImpl;
    private IBinder remote;

    public NetworkingManagerProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String queryNetwork(String deviceId, int propertyIndex, String packageName) throws RemoteException {
        Parcel parcel;
        String result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the receiving side's enforceInterface reject parcels meant for
            // another interface, so it must be written before any argument.
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            data.writeString(deviceId);
            data.writeInt(propertyIndex);
            data.writeString(packageName);
            // transact returns false when the remote did not handle code 12; only then, and only
            // with a default implementation, is the call redirected. Otherwise readException first
            // rethrows any exception the remote wrote into the reply, and only then is the string
            // read.
            if (!remote.transact(12, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                result = NetworkingManagerStub.getDefaultImpl().queryNetwork(deviceId, propertyIndex, packageName);
            } else {
                parcel = reply;
                parcel.readException();
                result = parcel.readString();
            }
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int setServiceInfo(BusinessServiceInfo businessServiceInfo, String packageName) throws RemoteException {
        Parcel parcel;
        int value;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            // Nullable parcelable convention: an int 1 followed by the object's fields, or a lone
            // 0 for null. The reader checks that int before building the object.
            if (businessServiceInfo != null) {
                data.writeInt(1);
                businessServiceInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(packageName);
            if (!remote.transact(7, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                value = NetworkingManagerStub.getDefaultImpl().setServiceInfo(businessServiceInfo, packageName);
            } else {
                parcel = reply;
                parcel.readException();
                value = parcel.readInt();
            }
            return value;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List getServices(String deviceId) throws RemoteException {
        Parcel parcel;
        List services;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            data.writeString(deviceId);
            if (!remote.transact(9, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                services = NetworkingManagerStub.getDefaultImpl().getServices(deviceId);
            } else {
                parcel = reply;
                parcel.readException();
                // createTypedArrayList rebuilds each element through BusinessServiceInfo.CREATOR
                // and yields null when the remote wrote a null list.
                services = parcel.createTypedArrayList(BusinessServiceInfo.CREATOR);
            }
            return services;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeServiceListener(IServiceListener iServiceListener) throws RemoteException {
        Parcel parcel;
        IBinder iBinder;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            // The listener crosses the process as its binder, so the remote can match it against
            // the binder given to addServiceListener. A null listener is sent as a null binder.
            if (iServiceListener != null) {
                iBinder = iServiceListener.asBinder();
                parcel = reply;
            } else {
                parcel = reply;
                iBinder = null;
            }
            data.writeStrongBinder(iBinder);
            // Same decision as the other methods with the test inverted: read the reply when the
            // remote handled the call or no default exists, otherwise delegate.
            if (remote.transact(2, data, parcel, 0) || NetworkingManagerStub.getDefaultImpl() == null) {
                parcel.readException();
            } else {
                NetworkingManagerStub.getDefaultImpl().removeServiceListener(iServiceListener);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int addServiceListener(String filterJson, IServiceListener iServiceListener) throws RemoteException {
        Parcel parcel;
        IBinder iBinder;
        int result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            // filterJson goes first and the listener binder second, and the receiving side reads
            // them in that order. A JSON string such as the one DiscoveryFilter.toJson builds fits
            // here.
            data.writeString(filterJson);
            if (iServiceListener != null) {
                iBinder = iServiceListener.asBinder();
                parcel = reply;
            } else {
                parcel = reply;
                iBinder = null;
            }
            data.writeStrongBinder(iBinder);
            if (remote.transact(1, data, parcel, 0) || NetworkingManagerStub.getDefaultImpl() == null) {
                parcel.readException();
                result = parcel.readInt();
            } else {
                result = NetworkingManagerStub.getDefaultImpl().addServiceListener(filterJson, iServiceListener);
            }
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public BusinessServiceInfo getServiceInfo(String deviceId, ServiceName serviceName) throws RemoteException {
        Parcel parcel;
        BusinessServiceInfo businessServiceInfo;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            data.writeString(deviceId);
            if (serviceName != null) {
                data.writeInt(1);
                serviceName.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!remote.transact(6, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                businessServiceInfo = NetworkingManagerStub.getDefaultImpl().getServiceInfo(deviceId, serviceName);
            } else {
                parcel = reply;
                parcel.readException();
                // Example: a reply int of 0 gives null without reading further, while 1 makes
                // CREATOR read the object's fields that follow it.
                businessServiceInfo = parcel.readInt() != 0 ? (BusinessServiceInfo) BusinessServiceInfo.CREATOR.createFromParcel(parcel) : null;
            }
            return businessServiceInfo;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public TrustedDeviceInfo getTrustedDevice(String deviceId) throws RemoteException {
        Parcel parcel;
        TrustedDeviceInfo trustedDeviceInfo;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            data.writeString(deviceId);
            if (!remote.transact(3, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                trustedDeviceInfo = NetworkingManagerStub.getDefaultImpl().getTrustedDevice(deviceId);
            } else {
                parcel = reply;
                parcel.readException();
                trustedDeviceInfo = parcel.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(parcel) : null;
            }
            return trustedDeviceInfo;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public TrustedDeviceInfo getLocalDevice() throws RemoteException {
        Parcel parcel;
        TrustedDeviceInfo trustedDeviceInfo;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.continuity.networking.INetworkingManager");
            // Code 4 carries no arguments after the token; the reply uses the same flagged-object
            // layout as getTrustedDevice.
            if (!remote.transact(4, data, reply, 0) && NetworkingManagerStub.getDefaultImpl() != null) {
                parcel = reply;
                trustedDeviceInfo = NetworkingManagerStub.getDefaultImpl().getLocalDevice();
            } else {
                parcel = reply;
                parcel.readException();
                trustedDeviceInfo = parcel.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(parcel) : null;
            }
            return trustedDeviceInfo;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
