/*
 * No-op IPlatformService: register and unRegister do nothing, and the other calls return false,
 * null or 0. asBinder returns null, so an instance is not backed by any binder.
 */
package com.xiaomi.bluetooth.nearby;

public class IPlatformService$Default implements IPlatformService {
    @Override
    public void register(String identifier, IPlatformServiceEventCallback callback) throws android.os.RemoteException{
    }

    @Override
    public void unRegister(String serviceName) throws android.os.RemoteException{
    }

    @Override
    public boolean bindInternalService(String serviceName, IPlatformServiceEventCallback callback)
            throws android.os.RemoteException{
        return false;
    }

    @Override
    public android.os.IBinder getBinder() throws android.os.RemoteException{
        return null;
    }

    @Override
    public int getVersion() throws android.os.RemoteException{
        return 0;
    }

    @Override
    public android.os.IBinder asBinder(){
        return null;
    }
}
