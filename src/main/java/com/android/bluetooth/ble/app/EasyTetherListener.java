/*
 * Relays trusted-device service events for automotive devices to the owner's core service. Online
 * events record the device and report it as connected. Change events re-report the device or
 * remove its access point, depending on checkServiceCompatibility, and offline events remove it.
 * Events for other device types, and offline events when the core service is gone, only ask the
 * owner to send a service info update. The core service sits behind a holder that can be empty, so
 * every use re-checks both the holder and its target.
 */
package com.android.bluetooth.ble.app;

import trusteddevice.TrustedDeviceListener;

import android.util.Log;

import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

class EasyTetherListener implements TrustedDeviceListener {
    final EasyTetherFrameworkManager owner;

    EasyTetherListener(EasyTetherFrameworkManager manager) {
        this.owner = manager;
    }

    @Override
    public void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason) {
        Log.d("EasyTetherFrameworkManager", "onServiceOffline(): deviceId " + deviceInfo.getDeviceId() + " deviceType " + deviceInfo.getDeviceType() + " mediumType " + deviceInfo.getMediumTypes());
        // The fallback runs when the core service is missing as well as for non-automotive
        // devices, so an automotive device going offline without a core service stays in the
        // listener set.
        if (EasyTetherFrameworkManager.accessCoreService(this.owner) == null || EasyTetherFrameworkManager.accessCoreService(this.owner).get() == null || deviceInfo.getDeviceType() != DeviceType.MI_AUTOMOTIVE.ordinal()) {
            this.owner.sendServiceInfoUpdate();
            return;
        }
        // The id leaves the listener set before the access point removal is sent; its entry in the
        // cellular device map is left in place.
        EasyTetherFrameworkManager.accessDeviceListeners(this.owner).remove(deviceInfo.getDeviceId());
        EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendRemoveAccessPoint(deviceInfo.getDeviceId(), deviceInfo.getDeviceName());
    }

    @Override
    public void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceChanged(): deviceId " + deviceInfo.getDeviceId() + " deviceType " + deviceInfo.getDeviceType() + " mediumType " + deviceInfo.getMediumTypes());
        if (EasyTetherFrameworkManager.accessCoreService(this.owner) != null && EasyTetherFrameworkManager.accessCoreService(this.owner).get() != null && deviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            if (!this.owner.checkServiceCompatibility(deviceInfo)) {
                EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendRemoveAccessPoint(deviceInfo.getDeviceId(), deviceInfo.getDeviceName());
            } else {
                // Compatible devices are re-sent as connected with the final flag true here, while
                // onDeviceChanged passes false.
                EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendConnectedDeviceInfo(deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), false, -1, true);
            }
        }
    }

    @Override
    public void onDeviceChanged(TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onDeviceChanged(): deviceId " + deviceInfo.getDeviceId() + " deviceType " + deviceInfo.getDeviceType() + " mediumType " + deviceInfo.getMediumTypes());
        if (EasyTetherFrameworkManager.accessCoreService(this.owner) != null && EasyTetherFrameworkManager.accessCoreService(this.owner).get() != null && deviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            if (!this.owner.checkServiceCompatibility(deviceInfo)) {
                // On an incompatible change the connected name is updated before the access point
                // is removed, unlike onServiceChanged, which only removes.
                EasyTetherFrameworkManager.accessCoreService(this.owner).get().updateConnectedDeviceName(deviceInfo.getDeviceId(), deviceInfo.getDeviceName());
                EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendRemoveAccessPoint(deviceInfo.getDeviceId(), deviceInfo.getDeviceName());
            } else {
                EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendConnectedDeviceInfo(deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), false, -1, false);
            }
        }
    }

    @Override
    public void onServiceOnline(BusinessServiceInfo info, TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceOnline(): deviceId " + deviceInfo.getDeviceId() + " deviceType " + deviceInfo.getDeviceType() + " mediumType " + deviceInfo.getMediumTypes());
        if (deviceInfo.getDeviceType() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(deviceInfo.getDeviceId(), deviceInfo.getDeviceName());
            // The device is recorded in the listener set and the cellular map before the
            // compatibility check, so incompatible devices are tracked too; without a core service
            // nothing is reported.
            EasyTetherFrameworkManager.accessDeviceListeners(this.owner).add(deviceInfo.getDeviceId());
            EasyTetherFrameworkManager.accessCelluarDeviceMap(this.owner).put(deviceInfo.getDeviceId(), celluarTetherDeviceInfo);
            if (this.owner.checkServiceCompatibility(deviceInfo)) {
                if (EasyTetherFrameworkManager.accessCoreService(this.owner) != null && EasyTetherFrameworkManager.accessCoreService(this.owner).get() != null) {
                    EasyTetherFrameworkManager.accessOnRemoteServiceInfo(this.owner, deviceInfo);
                    EasyTetherFrameworkManager.accessCoreService(this.owner).get().sendConnectedDeviceInfo(deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), false, -1, true);
                    return;
                }
                return;
            }
            Log.d("EasyTetherFrameworkManager", "onServiceOnline(): BackendService Service Enable failed");
            return;
        }
        this.owner.sendServiceInfoUpdate();
    }
}
