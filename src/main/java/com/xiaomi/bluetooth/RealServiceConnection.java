/*
 * ServiceConnection for the internal service that MiuiBluetoothPlatformService binds. On connect
 * it caches the binder on the service and passes it to every registered callback; on disconnect it
 * clears the cache and notifies the same callbacks. A callback that throws is removed from the
 * map, so a client that has gone away is not called again.
 */
package com.xiaomi.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.xiaomi.bluetooth.nearby.IPlatformServiceEventCallback;

import java.util.Map;
import java.util.Set;

class RealServiceConnection implements  ServiceConnection{

    final MiuiBluetoothPlatformService service;

    RealServiceConnection(MiuiBluetoothPlatformService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("MiuiBluetoothPlatformService", "onRealServiceConnected");
        try {
            // Cached before any callback runs, so later bind requests are answered from this
            // binder instead of binding again.
            this.service.setConfigBinder(service);
            if (this.service.getCallBack() != null) {
                // Removing entries inside this loop is allowed because ConcurrentHashMap iterators
                // are weakly consistent and never throw ConcurrentModificationException.
                for (Map.Entry i : (Set<Map.Entry>) this.service.getCallBack().entrySet()) {
                    Log.d("MiuiBluetoothPlatformService", (String) i.getKey());
                    try {
                        Log.d("MiuiBluetoothPlatformService", (String) i.getKey());
                        ((IPlatformServiceEventCallback)i.getValue()).onServiceConnected(name, service);
                    } catch (Exception exception) {
                        this.service.getCallBack().remove(i.getKey());
                        exception.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("MiuiBluetoothPlatformService", "onRealServiceDisconnected");
        try {
            // Cleared so that the next bind request calls bindService again instead of handing out
            // a binder that is no longer connected.
            this.service.setConfigBinder( null);
            if (this.service.getCallBack() != null) {
                for (Map.Entry i : (Set<Map.Entry>) this.service.getCallBack().entrySet()) {
                    Log.d("MiuiBluetoothPlatformService", (String) i.getKey());

                    try {
                        ((IPlatformServiceEventCallback)i.getValue()).onServiceDisconnected(name);
                    } catch (Exception exception) {
                        this.service.getCallBack().remove(i.getKey());
                        exception.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
