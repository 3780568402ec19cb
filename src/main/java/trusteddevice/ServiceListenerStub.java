/*
 * Receiving end of the listener interface: a Binder object that the remote calls back through.
 * Each incoming transaction is decoded into one of the four IServiceListener methods, which a
 * subclass implements. Codes 1 to 4 map to online, offline, device changed and service changed,
 * and any other code goes to Binder's default handling.
 */
package trusteddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

public abstract class ServiceListenerStub extends Binder implements IServiceListener {
    public ServiceListenerStub() {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it directly instead of a proxy.
        attachInterface(this, "com.xiaomi.continuity.networking.IServiceListener");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 1598968902 is the interface descriptor query transaction
        if (code == 1598968902) {
            reply.writeString("com.xiaomi.continuity.networking.IServiceListener");
            return true;
        }
        if (code != 1) {
            if (code == 2) {
                data.enforceInterface("com.xiaomi.continuity.networking.IServiceListener");
                // Arguments are read in the writer's order: a flagged service info, then a flagged
                // device info, then the int reason. Only this code carries a reason.
                onServiceOffline(data.readInt() != 0 ? (BusinessServiceInfo) BusinessServiceInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(data) : null, data.readInt());
                return true;
            }
            if (code == 3) {
                data.enforceInterface("com.xiaomi.continuity.networking.IServiceListener");
                onDeviceChanged(data.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(data) : null);
                return true;
            }
            if (code == 4) {
                data.enforceInterface("com.xiaomi.continuity.networking.IServiceListener");
                onServiceChanged(data.readInt() != 0 ? (BusinessServiceInfo) BusinessServiceInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(data) : null);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.xiaomi.continuity.networking.IServiceListener");
        // Code 1 reads the same flagged service info and device info pair as code 4, then reports
        // the service as online.
        onServiceOnline(data.readInt() != 0 ? (BusinessServiceInfo) BusinessServiceInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? (TrustedDeviceInfo) TrustedDeviceInfo.CREATOR.createFromParcel(data) : null);
        return true;
    }
}
