/*
 * Keeps the manager's tethering records and the core service's access point list in step with
 * trusted devices as their service goes online, changes or goes offline. Going online records the
 * device in the manager's device map, and also in the device-listener set for automotive types; if
 * the manager's compatibility check passes, the device is then announced as a connected device. A
 * change refreshes the stored name, then either announces the device again or removes its access
 * point, depending on compatibility. Going offline first tears down an active tether when the
 * device is the current one, then drops the device's records and removes its access point.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import trusteddevice.TrustedDeviceListener;

class EasyTetherFrameworkListener implements TrustedDeviceListener {
    /**
     * Every piece of state this listener reads or changes lives in this manager and is reached
     * through its static access helpers.
     */
    final EasyTetherFrameworkManager manager;

    EasyTetherFrameworkListener(EasyTetherFrameworkManager easyTetherManager) {
        this.manager = easyTetherManager;
    }

    @Override
    public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reason) {
        Log.d("EasyTetherFrameworkManager", "onServiceOffline(): deviceId " + trustedDeviceInfo.getDeviceId() + " deviceType " + trustedDeviceInfo.getDeviceType() + " mediumType " + trustedDeviceInfo.getMediumTypes() + " deviceName " + trustedDeviceInfo.getDeviceName());
        // Teardown runs only when the device going offline is the one currently tethered and
        // tethering is still active. Other devices skip straight to the map removal below.
        if (trustedDeviceInfo.getDeviceId().equals(EasyTetherFrameworkManager.accessCurrentDeviceId(this.manager)) && this.manager.isTethering()) {
            Log.d("EasyTetherFrameworkManager", "current device offline, removed...");
            // Active devices are reconnected only in AP mode. Outside it, the teardown goes
            // straight to the UI and service steps.
            if (EasyTetherFrameworkManager.accessApMode(this.manager)) {
                this.manager.reconnectActiveDevices();
            }
            // The icon message carries false and a trailing 0. After it, the Wi-Fi state monitor
            // is stopped, queued handler messages with what 130 are dropped, and cellular sharing
            // is switched off.
            EasyTetherFrameworkManager.accessSendSystemUiMessage(this.manager, false, new DeviceIconMessage(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName(), trustedDeviceInfo.getDeviceType(), 0));
            EasyTetherFrameworkManager.accessStopWifiStateMonitor(this.manager);
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().mHandler.removeMessages(130);
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().setCelluarSharedEnabled(false);
            // The state change must come before the current id is cleared, because its id argument
            // is read back through accessCurrentDeviceId; reversing the two lines would pass null.
            this.manager.setDeviceState(EasyTetherFrameworkManager.accessCurrentDeviceId(this.manager), EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE);
            EasyTetherFrameworkManager.accessSetCurrentDeviceId(this.manager, null);
        }
        // This runs for every offline device, tethered or not, so the map only holds devices whose
        // service has not gone offline since it came online.
        EasyTetherFrameworkManager.accessCelluarDeviceMap(this.manager).remove(trustedDeviceInfo.getDeviceId());
        // This mirrors the add in onServiceOnline, so only automotive-type devices ever enter or
        // leave the listener set.
        if (trustedDeviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            EasyTetherFrameworkManager.accessDeviceListeners(this.manager).remove(trustedDeviceInfo.getDeviceId());
        }
        // The core service is checked only here, after the local records are cleaned up, so those
        // records are dropped even when no service is reachable.
        if (EasyTetherFrameworkManager.accessCoreService(this.manager) == null || EasyTetherFrameworkManager.accessCoreService(this.manager).get() == null) {
            return;
        }
        EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendRemoveAccessPoint(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName());
    }

    @Override
    public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceChanged(): deviceId " + trustedDeviceInfo.getDeviceId() + " deviceType " + trustedDeviceInfo.getDeviceType() + " mediumType " + trustedDeviceInfo.getMediumTypes());
        if (EasyTetherFrameworkManager.accessCoreService(this.manager) == null || EasyTetherFrameworkManager.accessCoreService(this.manager).get() == null) {
            return;
        }
        // An incompatible device loses its access point. A compatible one is announced again, with
        // the last flag true, as in onServiceOnline.
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendRemoveAccessPoint(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName());
        } else {
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendConnectedDeviceInfo(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName(), false, -1, true);
        }
    }

    @Override
    public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onDeviceChanged(): deviceId " + trustedDeviceInfo.getDeviceId() + " deviceType " + trustedDeviceInfo.getDeviceType() + " mediumType " + trustedDeviceInfo.getMediumTypes());
        String deviceId = trustedDeviceInfo.getDeviceId();
        // The lookup is null for a device whose service never came online, or has already gone
        // offline; then only the service-side update below happens.
        CelluarTetherDeviceInfo celluarTetherDeviceInfo = (CelluarTetherDeviceInfo) EasyTetherFrameworkManager.accessCelluarDeviceMap(this.manager).get(deviceId);
        if (celluarTetherDeviceInfo != null) {
            celluarTetherDeviceInfo.setDeviceName(trustedDeviceInfo.getDeviceName());
        }
        if (EasyTetherFrameworkManager.accessCoreService(this.manager) == null || EasyTetherFrameworkManager.accessCoreService(this.manager).get() == null) {
            return;
        }
        // An incompatible device has its name updated on the service before its access point is
        // removed. A compatible one is announced with the last flag false, unlike the two service
        // callbacks.
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().updateConnectedDeviceName(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName());
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendRemoveAccessPoint(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName());
        } else {
            EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendConnectedDeviceInfo(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName(), false, -1, false);
        }
    }

    @Override
    public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceOnline(): deviceId " + trustedDeviceInfo.getDeviceId() + " deviceType " + trustedDeviceInfo.getDeviceType() + " mediumType " + trustedDeviceInfo.getMediumTypes());
        String deviceId = trustedDeviceInfo.getDeviceId();
        // Map.put replaces any earlier entry for the same id, so a repeated online event resets
        // the entry to a fresh one.
        CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName());
        EasyTetherFrameworkManager.accessCelluarDeviceMap(this.manager).put(deviceId, celluarTetherDeviceInfo);
        if (trustedDeviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            EasyTetherFrameworkManager.accessDeviceListeners(this.manager).add(trustedDeviceInfo.getDeviceId());
        }
        // The device is recorded before the compatibility check, so an incompatible device still
        // sits in the map and the listener set, but is never announced.
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            Log.d("EasyTetherFrameworkManager", "onServiceOnline(): BackendService Service Enable failed");
            return;
        }
        if (EasyTetherFrameworkManager.accessCoreService(this.manager) == null || EasyTetherFrameworkManager.accessCoreService(this.manager).get() == null) {
            return;
        }
        // The remote service info is handed to the manager before the device is announced to the
        // core service.
        EasyTetherFrameworkManager.accessOnRemoteServiceInfo(this.manager, trustedDeviceInfo);
        EasyTetherFrameworkManager.accessCoreService(this.manager).get().sendConnectedDeviceInfo(trustedDeviceInfo.getDeviceId(), trustedDeviceInfo.getDeviceName(), false, -1, true);
    }
}
