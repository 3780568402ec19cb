package trusteddevice;

import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.List;

/**
 * Operations of the remote networking manager; each throws RemoteException when the binder call
 * fails. NetworkingManagerProxy fixes each method's transaction code, so reordering methods here
 * does not change the wire protocol.
 */
public interface INetworkingManager extends IInterface {
    int addServiceListener(String str, IServiceListener iServiceListener) throws RemoteException;

    TrustedDeviceInfo getLocalDevice() throws RemoteException;

    List getServices(String str) throws RemoteException;

    BusinessServiceInfo getServiceInfo(String str, ServiceName serviceName) throws RemoteException;

    TrustedDeviceInfo getTrustedDevice(String str) throws RemoteException;

    void removeServiceListener(IServiceListener iServiceListener) throws RemoteException;

    String queryNetwork(String networkResourceName, int networkType, String prop) throws RemoteException;

    int setServiceInfo(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException;
}
