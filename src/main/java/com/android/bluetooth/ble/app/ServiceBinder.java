/*
 * Routes a remote client's calls to the BleDevice registered for a Bluetooth address in the app
 * service's notifier map. Every method first finds the device by address. A missing device makes
 * the call return false or do nothing. Otherwise the call goes to that device unchanged. A
 * successful system notification registration also ties the listener's binder to a death recipient
 * for that address.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.ISystemNotificationCallback;

/**
 * MiuiBleAppService's binder: MiBleDeviceManagerService hands event and system notification callbacks
 * to the connected device of the given address through it.
 */
class ServiceBinder extends Binder implements IBleCallbackManager {
    private final MiuiBleAppService service;

    ServiceBinder(MiuiBleAppService service) {
        this.service = service;
    }

    private BleDevice getDevice(String address) {
        // The map value is cast to BleDevice. An unknown address gives null, and every method
        // below treats null as "not registered".
        return (BleDevice) MiuiBleAppService.getNotifiers(service).get(address);
    }

    @Override
    public boolean isRegisted(String address) {
        BleDevice device = getDevice(address);
        // Finding the device is not enough: the device must also accept the address as its bonded
        // one.
        return device != null && device.isBondAddress(address);
    }

    @Override
    public boolean registerBleEventCallback(String address, int type, IBleEventCallback listener) {
        BleDevice device = getDevice(address);
        return device != null && device.registerEventCallback(type, listener);
    }

    @Override
    public boolean unregisterBleEventCallback(String address, int type, IBleEventCallback listener) {
        BleDevice device = getDevice(address);
        return device != null && device.unregisterEventCallback(type, listener);
    }

    @Override
    public boolean registerSysNotificationService(String address, String action, ISystemNotificationCallback listener) {
        BleDevice device = getDevice(address);
        // The death link is made only after the device has accepted the registration. A rejected
        // call leaves nothing behind to clean up.
        if (device == null || !device.registerSysNotificationService(address, action, listener)) {
            return false;
        }
        // A null listener is still a successful registration, just without a death link.
        if (listener != null) {
            try {
                listener.asBinder().linkToDeath(new BinderDeathRecipient(service, address), 0);
            } catch (RemoteException e) {
                // A failed death link is only logged, and the call still returns true because the
                // device already holds the registration.
                Log.e(MiuiBleAppService.getTag(), "linkToDeath", e);
            }
        }
        return true;
    }

    @Override
    public void setSysNotificationCallback(String address, ISystemNotificationCallback listener) {
        BleDevice device = getDevice(address);
        if (device != null) {
            device.setSysNotificationCallback(address, listener);
        }
    }

    @Override
    public boolean unRegisterSysNotificationService(String address) {
        BleDevice device = getDevice(address);
        return device != null && device.unregisterSysNotificationService(address);
    }
}
