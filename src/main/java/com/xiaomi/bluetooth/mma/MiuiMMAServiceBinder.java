/*
 * Forwards MMA client requests that arrive over the binder, either to a plugin helper or to the
 * owning MiuiMMAService. Each method first gets the service and fails early without one, by
 * returning false or null or by calling the callback with an error. When the service reports
 * plugin support, the plugin helper is fetched from BluetoothPluginHelperService on first use,
 * stored in MiuiMMAService's static field and reused by every later call. Otherwise the matching
 * local service method handles the request. Exceptions on the plugin path are logged and become a
 * failure value instead of propagating.
 */
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;
import android.util.Log;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;

import bluetooth.mma.MmaCallback;
import bluetooth.mma.MmaPlugin;
import bluetooth.mma.MmaServiceEventCallback;
import bluetooth.mma.MmaServiceStub;

// Binder of MiuiMMAService: calls go to the plugin helper service when the plugin is in use, otherwise to the service itself.
class MiuiMMAServiceBinder extends MmaServiceStub {
    /**
     * Owning service, set once by the constructor; every request is routed through it or through
     * the plugin helper it holds.
     */
    private MiuiMMAService service;
    private MmaPlugin callback;

    MiuiMMAServiceBinder(MiuiMMAService service) {
        this.service = service;
    }

    public MiuiMMAService getService() {
        if (service != null) {
            return service;
        }
        return null;
    }

    @Override
    public void sendRequest(BluetoothDevice device, String key, String value, MmaCallback callback) {
        Log.d("MiuiMMAService", "Binder setFunctionStatus");
        MiuiMMAService service = getService();
        // This method returns nothing, so with no service the caller learns of the failure only
        // through onFunctionResult with status 3; an exception thrown by that callback is only
        // printed.
        if (service == null) {
            try {
                callback.onFunctionResult(device, key, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (service.isPluginSupported()) {
            try {
                // The lookup runs only while the shared helper is unset, so the first binder
                // method to reach this point fills it for all the others. Any exception from the
                // lookup or the helper call is only logged, so the callback may never be invoked.
                if (MiuiMMAService.getPluginHelper() == null) {
                    MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                }
                MiuiMMAService.getPluginHelper().setFunctionStatus(device, key, value, callback);
            } catch (Exception e) {
                Log.e("MiuiMMAService", "setFunctionStatus RemoteException: "+e.toString());
            }
        } else {
            // Local path: the same callback is handed to the service, which is then responsible
            // for answering it.
            service.setFunctionStatus2(device, key, value, callback);
        }
    }


    @Override
    public boolean sendData(BluetoothDevice device, byte[] data, int length) {
        MiuiMMAService service = getService();
        if (service == null) {
            return false;
        }
        // Plugin path returns the helper's result directly and turns any exception into false;
        // without plugin support, control falls through to the service's own sendData.
        if (service.isPluginSupported()) {
            try {
                if (MiuiMMAService.getPluginHelper() == null) {
                    MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                }
                return MiuiMMAService.getPluginHelper().sendMMAServiceData(device, data, length);
            } catch (Exception e) {
                Log.e("MiuiMMAService", "sendMMAServiceData RemoteException: "+e.toString());
                return false;
            }
        }
        return service.sendData(device, data, length);

    }

    public void setCallback(MmaPlugin callback) {
        this.callback = callback;
    }

    @Override
    public boolean activate(BluetoothDevice device, int trotype) {
        MiuiMMAService service = getService();
        if (service == null) {
            return false;
        }

        if (service.isPluginSupported()) {
            try {
                if (MiuiMMAService.getPluginHelper() == null) {
                    MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                }
                return MiuiMMAService.getPluginHelper().setActiveDevice(device, trotype);
            } catch (Exception e) {
                Log.e("MiuiMMAService", "setActiveDevice RemoteException: "+e.toString());
                return false;
            }
        } else {
            // Without plugin support, activation is served by queryDeviceFeature with the same
            // device and trotype.
            return service.queryDeviceFeature(device, trotype);
        }
    }

    @Override
    public boolean deactivate(BluetoothDevice device, int trotype, boolean isactivate) {
        MiuiMMAService service = getService();
        if (service == null) {
            return false;
        }

        if (service.isPluginSupported()) {
            try {
                if (MiuiMMAService.getPluginHelper() == null) {
                    MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                }
                return MiuiMMAService.getPluginHelper().setDeactiveDevice(device, trotype, isactivate);
            } catch (Exception e) {
                Log.e("MiuiMMAService", "setDeactiveDevice RemoteException: "+e.toString());
                return false;
            }
        } else {
            // Without plugin support, deactivation maps to setDeviceFeature, with isactivate
            // passed through unchanged.
            return service.setDeviceFeature(device, trotype, isactivate);
        }
    }

    @Override
    public String queryProperty(BluetoothDevice device, String property) {
        Log.d("MiuiMMAService", "Binder getFunctionStatus");
        MiuiMMAService service = getService();
        // Returns null when the service, device or property is missing, but an empty string when
        // the plugin call throws, so a caller can tell the two failures apart.
        if (service != null && device != null && property != null) {
            if (service.isPluginSupported()) {
                try {
                    if (MiuiMMAService.getPluginHelper() == null) {
                        MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                    }
                    return MiuiMMAService.getPluginHelper().getFunctionStatus(device, property);
                } catch (Exception e) {
                    Log.e("MiuiMMAService", "getFunctionStatus RemoteException: "+e.toString());
                    return "";
                }
            } else {
                return service.getCodecValue(device, property);
            }
        }
        return null;
    }

    @Override
    public void registerService(BluetoothDevice device, int eventMask, int deviceAttribute, int featureId, MmaServiceEventCallback callback) {
        // The required permission depends on the service's own targetSdkVersion: up to 30 it needs
        // the legacy BLUETOOTH and BLUETOOTH_ADMIN, above that BLUETOOTH_CONNECT.
        // enforceCallingOrSelfPermission throws SecurityException when the binder caller lacks it,
        // so nothing is registered.
        if (this.service.getApplicationInfo().targetSdkVersion <= 30) {
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH", "Need BLUETOOTH permission");
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN", "Need BLUETOOTH_ADMIN permission");
        } else {
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_CONNECT", "Need BLUETOOTH_CONNECT permission");
        }

        MiuiMMAService service = getService();
        if (service == null) {
            try {
                // Because the method is void, a missing service is reported through onError with
                // these codes; a RemoteException from a dead callback is only logged.
                callback.onError(5, 4112, "MMAService is null");
            } catch (RemoteException e) {
                Log.e("MiuiMMAService", "registerMMAService RemoteException: " + e.toString());
            }
            return;
        }

        if (service.isPluginSupported()) {
            Log.d("MiuiMMAService", "registerMMAService: plugin service");
            try {
                if (MiuiMMAService.getPluginHelper() == null) {
                    MiuiMMAService.setPluginHelper(BluetoothPluginHelperService.getPluginHelperService());
                }
                MiuiMMAService.getPluginHelper().registerMMAService(device, eventMask, deviceAttribute, featureId, callback);
            } catch (Exception e) {
                Log.e("MiuiMMAService", "registerMMAService RemoteException: "+e.toString());
            }
        } else {
            service.registerFeatureListener(device, eventMask, deviceAttribute, featureId, callback);
        }
    }
}
