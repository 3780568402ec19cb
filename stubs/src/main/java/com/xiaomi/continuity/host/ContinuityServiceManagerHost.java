package com.xiaomi.continuity.host;

import android.os.IBinder;

import continuity.ipc.ServiceManagerStub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the continuity service manager of the host program "com.xiaomi.mi_connect_service"
 * (component com.xiaomi.continuity.ContinuityServiceManagerService), which is not part of this
 * app: hands out the binder of each continuity service added to it by name.
 */
public class ContinuityServiceManagerHost extends ServiceManagerStub {
    private final Map<String, IBinder> services = new HashMap<>();

    public synchronized void addService(String name, IBinder service) {
        services.put(name, service);
    }

    @Override
    public synchronized IBinder getService(String name) {
        return services.get(name);
    }
}
