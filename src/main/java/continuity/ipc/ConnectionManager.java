/*
 * Declares the channel operations of the connection service, as called across the binder. The
 * proxy numbers them in declaration order, from offset 0 for confirmChannel to 14 for sendBytes,
 * so inserting or reordering a method here shifts the transaction code of every later one. The
 * four connect and open calls differ in only two ways. They address the peer either by LinkAddress
 * or by device id, and they take either the first or the V2 options class. Each of the four also
 * passes a listener binder and returns the int from the reply.
 */
package continuity.ipc;

import android.os.Bundle;
import android.os.IInterface;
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
 * Operations of the "continuity_connection" service that ContinuityConnectionManager calls; each
 * throws RemoteException when the binder call fails. ConnectionManagerProxy fixes the transaction
 * codes.
 */
public interface ConnectionManager extends IInterface {
    /**
     * The proxy writes this token at the head of every request, and the stub attaches itself under
     * it. Both sides must use the same text.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.channel.IConnectionManager";

    void confirmChannel(int channelId, int confirm, ChannelConfirmOptions options) throws RemoteException;

    void sendData(int channelId, int confirm, String userData) throws RemoteException;

    void sendMessage(int channelId, int confirm) throws RemoteException;

    /**
     * Offset 3. It addresses the peer by LinkAddress, where openClient uses a device id string.
     */
    int connectWithAddress(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException;

    int connectWithAddressV2(String packageName, LinkAddress address, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException;

    int openClient(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptions options, IChannelInnerListener listener) throws RemoteException;

    int openClientV2(String packageName, String deviceId, ServiceName serviceName,
            ClientChannelOptionsV2 options, IChannelInnerListener listener) throws RemoteException;

    void destroyChannel(int channelId) throws RemoteException;

    String getConnectionInfo() throws RemoteException;

    Bundle getExtras(int channelId, int type) throws RemoteException;

    void setServicePriority(ServiceName serviceName, int priority) throws RemoteException;

    void updateChannel(int channelId, int port) throws RemoteException;

    /**
     * Writes the same layout as the connect calls but without the address or device id slot.
     */
    int startServer(String packageName, ServiceName serviceName, ServerChannelOptions options,
            IChannelInnerListener listener) throws RemoteException;

    int getServiceState(ServiceName serviceName) throws RemoteException;

    /**
     * A null callback is sent as a null binder. The int result is read straight from the reply.
     */
    int sendBytes(int channelId, byte[] data, Bundle extras, ISendResultCallback callback) throws RemoteException;
}
