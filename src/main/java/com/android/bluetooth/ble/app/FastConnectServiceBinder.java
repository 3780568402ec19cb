/*
 * Server-side binder for the fast-connect service. Each incoming call looks up the service through
 * a weak reference and forwards to a static helper on it, doing nothing once the reference is
 * cleared. getDeviceConnectState chooses between a per-device query under protocol version 2 and a
 * check against the service's current device.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

class FastConnectServiceBinder extends FastConnectServiceStub {
    final MiuiFastConnectService outerService;
    /**
     * A raw WeakReference, cast back on every call; a cleared reference turns the void calls into
     * no-ops and makes the state query return 0.
     */
    private WeakReference serviceRef;

    public FastConnectServiceBinder(MiuiFastConnectService outer, MiuiFastConnectService service) {
        this.outerService = outer;
        this.serviceRef = new WeakReference(service);
    }

    @Override
    public void register(FastConnectClientCallback callback) throws RemoteException {
        Log.d("MiuiFastConnectService", "register callback: " + callback);
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            MiuiFastConnectService.register(service, callback);
        }
    }

    @Override
    public void unregister(FastConnectClientCallback callback) throws RemoteException {
        Log.d("MiuiFastConnectService", "unregister callback: " + callback);
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            MiuiFastConnectService.runOnUnregister(service, callback);
        }
    }

    @Override
    public void startPairAndConnect(String mac, boolean isAuto, boolean isNeedController) throws RemoteException {
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            MiuiFastConnectService.runStartPairAndConnect(service, mac, isAuto, isNeedController);
        }
    }

    @Override
    public void notifyActivityIsFront(boolean val) {
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            MiuiFastConnectService.notifyActivityIsFront(service, val);
        }
    }

    @Override
    public void syncCloudResourceByDeviceId(String deviceId, int version) {
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            MiuiFastConnectService.runSyncCloudResourceByDeviceId(service, deviceId, version);
        }
    }

    @Override
    public int getDeviceConnectState(String mac, boolean isNeedController) {
        MiuiFastConnectService service = (MiuiFastConnectService) this.serviceRef.get();
        if (service != null) {
            try {
                // Under protocol version 2 any device can be queried; an invalid MAC makes
                // getRemoteDevice throw, and that or any other exception returns 0.
                if (MiuiFastConnectService.getProtocolVersion(service) == 2) {
                    return service.getDeviceConnectState(MiuiFastConnectService.getBluetoothAdapter(service).getRemoteDevice(mac));
                }
            } catch (Exception e) {
                return 0;
            }
            // Otherwise only the device the service is currently handling can be answered: a null
            // current device or a different address logs and returns 0, while an exact match
            // returns the stored state. The address comparison is case-sensitive.
            BluetoothDevice bluetoothDevice = MiuiFastConnectService.getCurrentDevice(service);
            if (bluetoothDevice == null || !bluetoothDevice.getAddress().equals(mac)) {
                Log.e("MiuiFastConnectService", "getDeviceConnectState: current device changed");
            } else {
                return MiuiFastConnectService.getDeviceConnectStateOf(service, isNeedController);
            }
        }
        return 0;
    }
}
