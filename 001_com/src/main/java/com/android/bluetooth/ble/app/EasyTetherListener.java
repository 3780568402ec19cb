package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

class EasyTetherListener implements TrustedDeviceListener {
    final EasyTetherManager owner;

    EasyTetherListener(EasyTetherManager manager) {
        this.owner = manager;
    }

    @Override
    public void onServiceOffline3(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason) {
        Log.d("EasyTetherFrameworkManager", "onServiceOffline(): deviceId " + deviceInfo.a() + " deviceType " + deviceInfo.c() + " mediumType " + deviceInfo.d());
        if (EasyTetherManager.getCoreServiceRef(this.owner) == null || EasyTetherManager.getCoreServiceRef(this.owner).get() == null || deviceInfo.c() != DeviceType.MI_AUTOMOTIVE.ordinal()) {
            this.owner.sendServiceInfoUpdate();
            return;
        }
        EasyTetherManager.getConnectionListeners(this.owner).remove(deviceInfo.a());
        ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendRemoveAccessPoint(deviceInfo.a(), deviceInfo.b());
    }

    @Override
    public void onServiceChanged3(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceChanged(): deviceId " + deviceInfo.a() + " deviceType " + deviceInfo.c() + " mediumType " + deviceInfo.d());
        if (EasyTetherManager.getCoreServiceRef(this.owner) != null && EasyTetherManager.getCoreServiceRef(this.owner).get() != null && deviceInfo.c() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            if (!this.owner.checkServiceCompatibility(deviceInfo)) {
                ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendRemoveAccessPoint(deviceInfo.a(), deviceInfo.b());
            } else {
                ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendConnectedDeviceInfo(deviceInfo.a(), deviceInfo.b(), false, -1, true);
            }
        }
    }

    @Override
    public void onDeviceChanged3(TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onDeviceChanged(): deviceId " + deviceInfo.a() + " deviceType " + deviceInfo.c() + " mediumType " + deviceInfo.d());
        if (EasyTetherManager.getCoreServiceRef(this.owner) != null && EasyTetherManager.getCoreServiceRef(this.owner).get() != null && deviceInfo.c() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            if (!this.owner.checkServiceCompatibility(deviceInfo)) {
                ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).updateConnectedDeviceName(deviceInfo.a(), deviceInfo.b());
                ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendRemoveAccessPoint(deviceInfo.a(), deviceInfo.b());
            } else {
                ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendConnectedDeviceInfo(deviceInfo.a(), deviceInfo.b(), false, -1, false);
            }
        }
    }

    @Override
    public void onServiceOnline3(BusinessServiceInfo info, TrustedDeviceInfo deviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceOnline(): deviceId " + deviceInfo.a() + " deviceType " + deviceInfo.c() + " mediumType " + deviceInfo.d());
        if (deviceInfo.c() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(deviceInfo.a(), deviceInfo.b());
            EasyTetherManager.getConnectionListeners(this.owner).add(deviceInfo.a());
            EasyTetherManager.getDeviceMap(this.owner).put(deviceInfo.a(), celluarTetherDeviceInfo);
            if (this.owner.checkServiceCompatibility(deviceInfo)) {
                if (EasyTetherManager.getCoreServiceRef(this.owner) != null && EasyTetherManager.getCoreServiceRef(this.owner).get() != null) {
                    EasyTetherManager.handleServiceInfo(this.owner, deviceInfo);
                    ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.owner).get()).sendConnectedDeviceInfo(deviceInfo.a(), deviceInfo.b(), false, -1, true);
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
