package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

class EasyTetherFrameworkListener implements EasyTetherFrameworkManager2.ServiceStateListener {
    final EasyTetherManager manager;

    EasyTetherFrameworkListener(EasyTetherManager easyTetherManager) {
        this.manager = easyTetherManager;
    }

    @Override
    public void onServiceOffline2(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reason) {
        Log.d("EasyTetherFrameworkManager", "onServiceOffline(): deviceId " + trustedDeviceInfo.a() + " deviceType " + trustedDeviceInfo.c() + " mediumType " + trustedDeviceInfo.d() + " deviceName " + trustedDeviceInfo.b());
        if (trustedDeviceInfo.a().equals(EasyTetherManager.getCurrentDeviceId(this.manager)) && this.manager.isTethering()) {
            Log.d("EasyTetherFrameworkManager", "current device offline, removed...");
            if (EasyTetherManager.isApMode(this.manager)) {
                this.manager.reconnectActiveDevices();
            }
            EasyTetherManager.notifySystemUi(this.manager, false, new DeviceIconMessage(trustedDeviceInfo.a(), trustedDeviceInfo.b(), trustedDeviceInfo.c(), 0));
            EasyTetherManager.stopMonitoring(this.manager);
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).mHandler.removeMessages(130);
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).setCelluarSharedEnabled(false);
            this.manager.setDeviceState(EasyTetherManager.getCurrentDeviceId(this.manager), EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE);
            EasyTetherManager.setCurrentDeviceId(this.manager, null);
        }
        EasyTetherManager.getDeviceMap(this.manager).remove(trustedDeviceInfo.a());
        if (trustedDeviceInfo.c() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            EasyTetherManager.getConnectionListeners(this.manager).remove(trustedDeviceInfo.a());
        }
        if (EasyTetherManager.getCoreServiceRef(this.manager) == null || EasyTetherManager.getCoreServiceRef(this.manager).get() == null) {
            return;
        }
        ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendRemoveAccessPoint(trustedDeviceInfo.a(), trustedDeviceInfo.b());
    }

    @Override
    public void onServiceChanged2(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceChanged(): deviceId " + trustedDeviceInfo.a() + " deviceType " + trustedDeviceInfo.c() + " mediumType " + trustedDeviceInfo.d());
        if (EasyTetherManager.getCoreServiceRef(this.manager) == null || EasyTetherManager.getCoreServiceRef(this.manager).get() == null) {
            return;
        }
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendRemoveAccessPoint(trustedDeviceInfo.a(), trustedDeviceInfo.b());
        } else {
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendConnectedDeviceInfo(trustedDeviceInfo.a(), trustedDeviceInfo.b(), false, -1, true);
        }
    }

    @Override
    public void onDeviceChanged2(TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onDeviceChanged(): deviceId " + trustedDeviceInfo.a() + " deviceType " + trustedDeviceInfo.c() + " mediumType " + trustedDeviceInfo.d());
        String deviceId = trustedDeviceInfo.a();
        CelluarTetherDeviceInfo celluarTetherDeviceInfo = (CelluarTetherDeviceInfo) EasyTetherManager.getDeviceMap(this.manager).get(deviceId);
        celluarTetherDeviceInfo.setDeviceName(trustedDeviceInfo.b());
        if (EasyTetherManager.getCoreServiceRef(this.manager) == null || EasyTetherManager.getCoreServiceRef(this.manager).get() == null) {
            return;
        }
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).updateConnectedDeviceName(trustedDeviceInfo.a(), trustedDeviceInfo.b());
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendRemoveAccessPoint(trustedDeviceInfo.a(), trustedDeviceInfo.b());
        } else {
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendConnectedDeviceInfo(trustedDeviceInfo.a(), trustedDeviceInfo.b(), false, -1, false);
        }
    }

    @Override
    public void onServiceOnline2(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Log.d("EasyTetherFrameworkManager", "onServiceOnline(): deviceId " + trustedDeviceInfo.a() + " deviceType " + trustedDeviceInfo.c() + " mediumType " + trustedDeviceInfo.d());
        String deviceId = trustedDeviceInfo.a();
        CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(trustedDeviceInfo.a(), trustedDeviceInfo.b());
        EasyTetherManager.getDeviceMap(this.manager).put(deviceId, celluarTetherDeviceInfo);
        if (trustedDeviceInfo.c() == DeviceType.MI_AUTOMOTIVE.ordinal()) {
            EasyTetherManager.getConnectionListeners(this.manager).add(trustedDeviceInfo.a());
        }
        if (!this.manager.checkServiceCompatibility(trustedDeviceInfo)) {
            Log.d("EasyTetherFrameworkManager", "onServiceOnline(): BackendService Service Enable failed");
            return;
        }
        if (EasyTetherManager.getCoreServiceRef(this.manager) == null || EasyTetherManager.getCoreServiceRef(this.manager).get() == null) {
            return;
        }
        EasyTetherManager.handleServiceInfo(this.manager, trustedDeviceInfo);
        ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.manager).get()).sendConnectedDeviceInfo(trustedDeviceInfo.a(), trustedDeviceInfo.b(), false, -1, true);
    }
}
