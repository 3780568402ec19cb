/*
 * Binder interface of the networking manager. It looks up the local device or a trusted device,
 * lists or fetches a device's business services, publishes service info, queries a network
 * property, and registers or removes a service listener. Every method may throw RemoteException
 * because the call crosses processes.
 */
package trusteddevice;

import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.List;

public interface INetworkingManager extends IInterface {
    int addServiceListener(String filterJson, IServiceListener iServiceListener) throws RemoteException;

    TrustedDeviceInfo getLocalDevice() throws RemoteException;

    List getServices(String deviceId) throws RemoteException;

    BusinessServiceInfo getServiceInfo(String deviceId, ServiceName serviceName) throws RemoteException;

    TrustedDeviceInfo getTrustedDevice(String deviceId) throws RemoteException;

    void removeServiceListener(IServiceListener iServiceListener) throws RemoteException;

    String queryNetwork(String deviceId, int propertyIndex, String packageName) throws RemoteException;

    int setServiceInfo(BusinessServiceInfo serviceInfo, String packageName) throws RemoteException;
}
