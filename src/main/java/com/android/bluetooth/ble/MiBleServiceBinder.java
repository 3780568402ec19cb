/*
 * Implements the IBluetoothMiBle binder interface that other apps call to query and control BLE
 * peripherals held by BluetoothMiBleService. Nearly every call first goes through
 * getAuthorizedService, which may require the BLUETOOTH permission and always checks the caller's
 * package signatures, throwing SecurityException when none pass. Calls then look up the
 * GattPeripheral by address and read, write or transform one of its numbered properties through
 * getOrCreateCallback. The signatures of the service's own package are registered with
 * SignatureChecker at construction, so callers signed the same way pass the check.
 */
package com.android.bluetooth.ble;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import miui.bluetooth.ble.IBluetoothMiBle;
import miui.bluetooth.ble.IBluetoothMiBleCallback;
import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

import unlock.BleProperty;
import unlock.SignatureChecker;
import unlock.UnlockProperty;

class MiBleServiceBinder extends IBluetoothMiBle.Stub {
    /**
     * service and serviceInstance are passed separately: service supplies the target SDK level,
     * the application context and the property callback list, while serviceInstance enforces
     * permissions and handles the device calls.
     */
    final BluetoothMiBleService service;
    private BluetoothMiBleService serviceInstance;
    private PackageManager packageManager;

    public MiBleServiceBinder(BluetoothMiBleService service, BluetoothMiBleService miBleService) {
        this.service = service;
        this.serviceInstance = miBleService;
        // The package manager must be set before initTrustedSignatures, which uses it.
        this.packageManager = this.serviceInstance.getApplicationContext().getPackageManager();
        initTrustedSignatures();
    }

    /**
     * Returns true as soon as any package sharing the calling UID has a signature SignatureChecker
     * accepts, or is com.android.settings with at least one signature; otherwise it throws
     * SecurityException, so it never returns false.
     */
    private boolean checkCallerSignature() {
        String[] pkInfoArray = this.packageManager.getPackagesForUid(Binder.getCallingUid());
        if (pkInfoArray != null) {
            for (String pkInfo : pkInfoArray) {
                // Anything after a colon in the reported package name is dropped before the
                // lookup.
                String packageName = pkInfo.split(":")[0];
                try {
                    // Flag 64 is PackageManager.GET_SIGNATURES, which fills in the signatures
                    // array.
                    Signature[] signatures = this.packageManager.getPackageInfo(packageName, 64).signatures;
                    for (Signature signature : signatures) {
                        if (SignatureChecker.isTrustedSignature(0, signature)) {
                            return true;
                        }
                        if ("com.android.settings".equals(packageName)) {
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be looked up is logged and the next package is tried.
                    Log.e("BluetoothMiBleService", "checkAuthorised: ", e);
                } catch (Exception e2) {
                    Log.e("BluetoothMiBleService", "checkAuthorised: ", e2);
                }
            }
        }
        throw new SecurityException("Signature authorise failed");
    }

    /**
     * Same lookup as getProperty, but passes data through the property's transform instead of
     * reading its value; uuid is not used, and an unknown address gives null.
     */
    private byte[] encryptProperty(String address, ParcelUuid uuid, int property, byte[] data) throws RemoteException {
        Log.d("BluetoothMiBleService", "getProperty() with params");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            return null;
        }
        return peripheral.getOrCreateCallback(property).transform(data);
    }

    private BluetoothMiBleService getAuthorizedService() {
        // The BLUETOOTH permission is enforced only when the service targets SDK 30 or lower; the
        // signature check below runs at any level.
        if (this.service.getApplicationInfo().targetSdkVersion <= 30) {
            this.serviceInstance.enforceCallingOrSelfPermission("android.permission.BLUETOOTH", "Need BLUETOOTH permission");
        }
        checkCallerSignature();
        return this.serviceInstance;
    }

    /**
     * Registers every signature of the service's own package with SignatureChecker; if the package
     * cannot be found, nothing is added and only the log remains.
     */
    private void initTrustedSignatures() {
        try {
            for (Signature trustedSignatureItem : this.packageManager.getPackageInfo(this.serviceInstance.getPackageName(), 64).signatures) {
                SignatureChecker.addTrustedSignature(trustedSignatureItem);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BluetoothMiBleService", "initTrustSinatures:", e);
        }
    }

    /**
     * Reads property 1 and treats its first byte as a signed flag: 0x01 gives true, while null, an
     * empty array, zero or 0xFF (read as -1) give false.
     */
    public boolean authenticate(String address, ParcelUuid uuid) throws RemoteException {
        Log.d("BluetoothMiBleService", "authenticate()");
        byte[] value = getProperty(address, uuid, 1);
        if (value == null || value.length < 1 || value[0] <= (byte) 0) {
            return false;
        }
        return true;
    }

    /**
     * Writes the knock to property 1: for devices UnlockHelper reports as new-UUID devices the
     * string is parsed as hex, and a null or empty result returns false; otherwise its raw bytes
     * are written. Any exception, including the SecurityException from the caller check, becomes
     * false.
     */
    public boolean authorize(String address, ParcelUuid uuid, String knock) throws RemoteException {
        Log.d("BluetoothMiBleService", "authorize()");
        try {
            if (UnlockHelper.isNewUuidDevice(this.service.getApplicationContext(), address)) {
                byte[] knockBytes = BluetoothMiBleService.hexToBytes(knock);
                if (knockBytes == null || knockBytes.length == 0) {
                    return false;
                }
                return setProperty(address, uuid, 1, knockBytes);
            }
            return setProperty(address, uuid, 1, knock.getBytes());
        } catch (Exception e) {
            Log.e("BluetoothMiBleService", "author failed " + e);
            return false;
        }
    }

    public void connect(String address, ParcelUuid uuid) throws RemoteException {
        Log.d("BluetoothMiBleService", "connect()");
        getAuthorizedService().removeDevice(address, uuid);
    }

    public void disconnect(String address, ParcelUuid uuid) throws RemoteException {
        Log.d("BluetoothMiBleService", "disconnect()");
        getAuthorizedService().ensureDevice(address, uuid);
    }

    /**
     * Passes data through the transform of property 4 for the peripheral at address.
     */
    public byte[] encrypt(String address, ParcelUuid uuid, byte[] data) throws RemoteException {
        Log.d("BluetoothMiBleService", "encrypt()");
        return encryptProperty(address, uuid, 4, data);
    }

    public List getConnectedDevices() throws RemoteException {
        Log.d("BluetoothMiBleService", "disconnect()");
        return getAuthorizedService().getAllPeripherals();
    }

    /**
     * Returns null when no peripheral is known for the address; otherwise the current value of the
     * requested property, created on first use by getOrCreateCallback. uuid is not used here.
     */
    public byte[] getProperty(String address, ParcelUuid uuid, int property) throws RemoteException {
        Log.d("BluetoothMiBleService", "getProperty()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            return null;
        }
        return peripheral.getOrCreateCallback(property).getValue();
    }

    public int getRssi(String address, ParcelUuid uuid) throws RemoteException {
        Log.d("BluetoothMiBleService", "getRssi()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            // Integer.MIN_VALUE is returned in place of a reading when no peripheral is known for
            // the address.
            return Integer.MIN_VALUE;
        }
        return peripheral.readRssi();
    }

    public int getServiceVersion() throws RemoteException {
        // Fixed at 1 and returned without the caller check.
        return 1;
    }

    public boolean isConnected(String address) throws RemoteException {
        Log.d("BluetoothMiBleService", "isConnected()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        // An unknown address counts as not connected.
        return peripheral == null ? false : peripheral.isReady();
    }

    public void registerClient(IBinder binder, String address, ParcelUuid serviceId, IBluetoothMiBleCallback callback) throws RemoteException {
        Log.d("BluetoothMiBleService", "registerClient()");
        getAuthorizedService().registerClient(binder, address, serviceId, callback);
    }

    public boolean registerPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException {
        Log.d("BluetoothMiBleService", "registerPropertyCallback()");
        GattPeripheral device = getAuthorizedService().getPeripheral(address);
        if (device == null) {
            return false;
        }
        // A ClientRecord for this uuid and property is stored on the service before the callback
        // is added to the property itself.
        BluetoothMiBleService.getPropertyCallbacks(this.service).add(new ClientRecord(this.service, uuid, property, address));
        return device.getOrCreateCallback(property).addCallback(uuid, callback);
    }

    /**
     * Stores the key by writing it to property 4, the same property encrypt transforms with.
     */
    public boolean setEncryptionKey(String address, ParcelUuid uuid, byte[] key) throws RemoteException {
        Log.d("BluetoothMiBleService", "setEncryptionKey()");
        return setProperty(address, uuid, 4, key);
    }

    public boolean setProperty(String address, ParcelUuid uuid, int property, byte[] mac) throws RemoteException {
        Log.d("BluetoothMiBleService", "setProperty()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            return false;
        }
        // Returns false for an unknown address, otherwise the property's own write result.
        return peripheral.getOrCreateCallback(property).write(mac);
    }

    public boolean setRssiThreshold(String address, ParcelUuid uuid, int rssi) throws RemoteException {
        Log.d("BluetoothMiBleService", "setRssiThreshold()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            return false;
        }
        // The threshold applies only when property 1 is an UnlockProperty; any other property type
        // returns false.
        BleProperty base = peripheral.getOrCreateCallback(1);
        if (base instanceof UnlockProperty) {
            return ((UnlockProperty) base).setRssiThreshold(rssi);
        }
        return false;
    }

    public boolean supportProperty(String address, int property) throws RemoteException {
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        // Reports whether the property is enabled on this peripheral; an unknown address gives
        // false.
        return peripheral == null ? false : peripheral.getOrCreateCallback(property).isEnabled();
    }

    public void unregisterClient(IBinder binder, String address, ParcelUuid uuid) throws RemoteException {
        Log.d("BluetoothMiBleService", "unregisterClient()");
        getAuthorizedService().unregisterClient(binder, address, uuid);
    }

    public boolean unregisterPropertyCallback(String address, ParcelUuid uuid, int property, IBluetoothMiBlePropertyCallback callback) throws RemoteException {
        Log.d("BluetoothMiBleService", "unregisterPropertyCallback()");
        GattPeripheral peripheral = getAuthorizedService().getPeripheral(address);
        if (peripheral == null) {
            return false;
        }
        // The stored ClientRecord is found by uuid and property only, then removed before the
        // callback itself is removed from the property.
        ClientRecord record = BluetoothMiBleService.findCallback(this.service, uuid, property);
        if (record != null) {
            BluetoothMiBleService.getPropertyCallbacks(this.service).remove(record);
        }
        return peripheral.getOrCreateCallback(property).removeCallback(uuid);
    }
}
