/*
 * Turns each ConnectionManager call into one synchronous binder transaction. start writes the
 * interface token, the method appends its arguments in order, and call sends the request with code
 * FIRST_CALL_TRANSACTION plus the method's offset, then checks the reply for a remote exception.
 * callInt and callVoid read or drop the result and recycle the reply. Parcel ownership is fixed.
 * call always recycles the request. On success it returns the reply to the caller, which must
 * recycle it, and on failure it recycles the reply itself before rethrowing.
 */
package continuity.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.IChannelInnerListener;
import com.xiaomi.continuity.channel.ISendResultCallback;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.netbus.LinkAddress;

/**
 * Client-side proxy of ConnectionManager: writes each call into a Parcel, in argument order, and
 * sends it over the binder. Each Parcelable is preceded by an int flag, 0 meaning null.
 */
class ConnectionManagerProxy implements ConnectionManager {
    /**
     * The remote binder every transaction goes through. asBinder also returns it.
     */
    private final IBinder remote;

    ConnectionManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Every request must start with the descriptor token, so each method builds its Parcel through
     * here.
     */
    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * A null value is written as a single 0. Otherwise a 1 is written, then the object's fields
     * with write flags 0. The reader must use the same flag to know whether fields follow.
     */
    private static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }

    /** Sends the call and returns the reply, with any remote exception rethrown. */
    private Parcel call(int offset, Parcel data) throws RemoteException {
        // Flags 0 make the call wait for the reply. For example, offset 3 sends
        // FIRST_CALL_TRANSACTION + 3, which is connectWithAddress. readException throws when the
        // service wrote an exception header, and the catch then recycles the reply before
        // rethrowing. The finally block recycles the request on every path, so callers must not
        // touch it afterwards.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + offset, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Reads the single int that follows the exception header, and recycles the reply even if that
     * read throws.
     */
    private int callInt(int offset, Parcel data) throws RemoteException {
        Parcel reply = call(offset, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    /**
     * Used for void methods, where only the exception header matters.
     */
    private void callVoid(int offset, Parcel data) throws RemoteException {
        call(offset, data).recycle();
    }

    /**
     * Builds the shared layout of the four connect and open calls. It writes the package name,
     * then either the flagged LinkAddress or the device id string, then the service name, the
     * options and the listener binder. A non-null address always wins, and the device id is then
     * not written. The open calls pass a null address, so they always write the device id string,
     * even when it is null.
     */
    private static Parcel channelCall(String packageName, String deviceId, LinkAddress address, ServiceName serviceName,
            Parcelable options, IChannelInnerListener listener) {
        Parcel data = start();
        data.writeString(packageName);
        if (address != null) {
            writeParcelable(data, address);
        } else {
            data.writeString(deviceId);
        }
        writeParcelable(data, serviceName);
        writeParcelable(data, options);
        // A missing listener is sent as a null binder rather than being skipped, which keeps the
        // layout fixed.
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        return data;
    }

    @Override
    public void confirmChannel(int channelId, int confirm, ChannelConfirmOptions options) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeInt(confirm);
        writeParcelable(data, options);
        callVoid(0, data);
    }

    @Override
    public void sendData(int channelId, int confirm, String userData) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeInt(confirm);
        data.writeString(userData);
        callVoid(1, data);
    }

    @Override
    public void sendMessage(int channelId, int confirm) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeInt(confirm);
        callVoid(2, data);
    }

    @Override
    public int connectWithAddress(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException {
        return callInt(3, channelCall(packageName, null, address, serviceName, options, listener));
    }

    @Override
    public int connectWithAddressV2(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException {
        return callInt(4, channelCall(packageName, null, address, serviceName, options, listener));
    }

    @Override
    public int openClient(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException {
        return callInt(5, channelCall(packageName, deviceId, null, serviceName, options, listener));
    }

    @Override
    public int openClientV2(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException {
        return callInt(6, channelCall(packageName, deviceId, null, serviceName, options, listener));
    }

    @Override
    public void destroyChannel(int channelId) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        callVoid(7, data);
    }

    @Override
    public String getConnectionInfo() throws RemoteException {
        // Sends only the token. The reply holds one string after the exception header.
        Parcel reply = call(8, start());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Bundle getExtras(int channelId, int type) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeInt(type);
        Parcel reply = call(9, data);
        try {
            // The reply marks the Bundle with the same flag that writeParcelable uses: 0 means
            // null, and anything else means Bundle fields follow.
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setServicePriority(ServiceName serviceName, int priority) throws RemoteException {
        Parcel data = start();
        writeParcelable(data, serviceName);
        data.writeInt(priority);
        callVoid(10, data);
    }

    @Override
    public void updateChannel(int channelId, int port) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeInt(port);
        callVoid(11, data);
    }

    @Override
    public int startServer(String packageName, ServiceName serviceName, ServerChannelOptions options,
            IChannelInnerListener listener) throws RemoteException {
        Parcel data = start();
        data.writeString(packageName);
        writeParcelable(data, serviceName);
        writeParcelable(data, options);
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        return callInt(12, data);
    }

    @Override
    public int getServiceState(ServiceName serviceName) throws RemoteException {
        Parcel data = start();
        writeParcelable(data, serviceName);
        return callInt(13, data);
    }

    @Override
    public int sendBytes(int channelId, byte[] bytes, Bundle extras, ISendResultCallback callback) throws RemoteException {
        Parcel data = start();
        data.writeInt(channelId);
        data.writeByteArray(bytes);
        writeParcelable(data, extras);
        // A null callback is written as a null binder, so the slot is always present.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        return callInt(14, data);
    }
}
