/*
 * Forwards Bluetooth peripheral operations to an IPeripheralConnectionServiceReal that it holds
 * only through a weak reference, so the proxy never keeps that service alive by itself. Each
 * overridden method reads the reference when it is called. If the reference has been cleared, the
 * method logs the fact and gives up; otherwise it delegates with the same arguments in the same
 * order. Any exception from the delegate is caught and logged rather than rethrown, so callers get
 * false from the boolean methods and nothing from the void ones. setServiceRef lets the owner
 * point an existing proxy at a different service instance.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.ref.WeakReference;

class PeripheralConnectionServiceProxy extends PeripheralConnectionServiceStub {
    /**
     * Raw WeakReference, so each call casts get() back to IPeripheralConnectionServiceReal. The
     * referent can be collected once nothing else holds it strongly, after which get() returns
     * null.
     */
    private WeakReference serviceRef;

    /**
     * A null service is accepted here and simply sends every call down the "service is null"
     * branch.
     */
    PeripheralConnectionServiceProxy(IPeripheralConnectionServiceReal service) {
        this.serviceRef = new WeakReference(service);
    }

    /**
     * Swaps in a new WeakReference instead of changing the old one. A call that has already
     * fetched its local instance keeps using that instance, and only later calls see the new
     * service.
     */
    public void setServiceRef(IPeripheralConnectionServiceReal service) {
        this.serviceRef = new WeakReference(service);
    }

    /**
     * Void, so if the service is gone or the delegate throws, the only trace is the log; the
     * caller cannot tell the request was dropped.
     */
    @Override
    public void discoverServices(BluetoothDevice device) {
        // Reading the reference once into a local keeps the null check and the call on the same
        // strong reference. Calling get() a second time could find it cleared in between.
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "discoverServices: service is null");
        } else {
            // Catches any Exception, runtime ones included, so nothing thrown by the delegate
            // reaches the caller.
            try {
                service.discoverServices(device);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "discoverServices RemoteException: " + e.toString());
            }

        }
    }

    /**
     * A false result can mean the delegate answered false, the service was collected, or the
     * delegate threw; the caller cannot tell these cases apart.
     */
    @Override
    public boolean isRegisted(BluetoothDevice device, int serviceId) {
        Log.d("MiuiPeripheralConnectionService", "isRegisted: device = " + device);
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "isRegisted: service is null");
            return false;
        } else {
            try {
                return service.isRegisted(device, serviceId);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "isRegisted RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * The UUIDs travel as strings and the proxy neither parses nor checks them. A malformed UUID
     * reaches the delegate as given, and if the delegate throws on it, this method returns false.
     */
    @Override
    public boolean readCharacteristic(BluetoothDevice device, String serviceUuid, String characteristicUuid) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "readCharacteristic: service is null");
            return false;
        } else {
            try {
                return service.readCharacteristic(device, serviceUuid, characteristicUuid);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "readCharacteristic RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * The instanceId is forwarded untouched after the three UUID strings, in the same order the
     * delegate takes them.
     */
    @Override
    public boolean readDescriptor(BluetoothDevice device, String serviceUuid, String characteristicUuid, String descriptorUuid, int instanceId) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "readDescriptor: service is null");
            return false;
        } else {
            try {
                return service.readDescriptor(device, serviceUuid, characteristicUuid, descriptorUuid, instanceId);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "readDescriptor RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Returns only the delegate's boolean, so the RSSI reading itself is not part of this method's
     * result.
     */
    @Override
    public boolean readRemoteRssi(BluetoothDevice device) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "readRemoteRssi: service is null");
            return false;
        } else {
            try {
                return service.readRemoteRssi(device);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "readRemoteRssi RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Follows the same pattern: false when the service is absent, when the delegate throws, or
     * when the delegate returns false.
     */
    @Override
    public boolean refresh(BluetoothDevice device) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "refresh: service is null");
            return false;
        } else {
            try {
                return service.refresh(device);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "refresh RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * The callback is passed straight through and the proxy keeps no reference to it. Whether it
     * stays registered depends entirely on the delegate.
     */
    @Override
    public boolean registerPCService(BluetoothDevice device, int serviceId, String serviceUuid, String characteristicUuid, IPCServiceEventCallback callback) {
        // This log line comes before the service lookup, so the device is logged even when
        // registration is then skipped.
        Log.d("MiuiPeripheralConnectionService", "registerPCService: device = " + device);
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "registerPCService: service is null");
            return false;
        } else {
            try {
                return service.registerPCService(device, serviceId, serviceUuid, characteristicUuid, callback);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "registerPCService RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * The mtu is forwarded with no range check; for example, 0 or a negative value reaches the
     * delegate exactly as given.
     */
    @Override
    public boolean requestMTU(BluetoothDevice device, int mtu) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "requestMTU: service is null");
            return false;
        } else {
            try {
                return service.requestMTU(device, mtu);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "requestMTU RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * The proxy hands over the caller's own array without copying it, and a null array is
     * forwarded as null.
     */
    @Override
    public boolean sendData(BluetoothDevice device, byte[] data) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "sendData: service is null");
            return false;
        } else {
            try {
                return service.sendData(device, data);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "sendData RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Void, and the proxy stores no callback of its own. If the service has been collected, the
     * callback is never handed on and the caller is not told.
     */
    @Override
    public void setCallback(BluetoothDevice device, IPCServiceEventCallback callback) {
        Log.d("MiuiPeripheralConnectionService", "setCallback: device = " + device);
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "setCallback: service is null");
        } else {
            try {
                service.setCallback(device, callback);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "setCallback RemoteException: " + e.toString());
            }

        }
    }

    /**
     * The same call serves both to turn notification on and to turn it off; the proxy passes the
     * enable flag through unchanged.
     */
    @Override
    public boolean setCharacteristicNotification(BluetoothDevice device, String serviceUuid, String characteristicUuid, boolean enable) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "setCharacteristicNotification: service is null");
            return false;
        } else {
            try {
                return service.setCharacteristicNotification(device, serviceUuid, characteristicUuid, enable);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "setCharacteristicNotification RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Void, so a failed unregistration shows up only in the log and the caller cannot react to it.
     */
    @Override
    public void unRegisterPCService(BluetoothDevice device, int serviceId) {
        // This log line comes before the lookup, so the attempt is recorded even when the service
        // is gone.
        Log.d("MiuiPeripheralConnectionService", "unRegisterPCService: device = " + device);
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "unRegisterPCService: service is null");
        } else {
            try {
                service.unRegisterPCService(device, serviceId);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "unRegisterPCService RemoteException: " + e.toString());
            }

        }
    }

    /**
     * The value array is forwarded as is, with no length or null check in the proxy.
     */
    @Override
    public boolean writeCharacteristic(BluetoothDevice device, String serviceUuid, String characteristicUuid, byte[] value) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "writeCharacteristic: service is null");
            return false;
        } else {
            try {
                return service.writeCharacteristic(device, serviceUuid, characteristicUuid, value);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "writeCharacteristic RemoteException: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Unlike readDescriptor, the value argument comes before instanceId here, and both are
     * forwarded in that order.
     */
    @Override
    public boolean writeDescriptor(BluetoothDevice device, String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] value, int instanceId) {
        IPeripheralConnectionServiceReal service = (IPeripheralConnectionServiceReal) this.serviceRef.get();
        if (service == null) {
            Log.e("MiuiPeripheralConnectionService", "writeDescriptor: service is null");
            return false;
        } else {
            try {
                return service.writeDescriptor(device, serviceUuid, characteristicUuid, descriptorUuid, value, instanceId);
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "writeDescriptor RemoteException: " + e.toString());
                return false;
            }
        }
    }
}
